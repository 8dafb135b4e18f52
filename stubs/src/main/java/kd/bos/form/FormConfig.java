// Stand-in for the platform's form configuration: model type and entity of a form.
package kd.bos.form;

public class FormConfig {
    private String modelType;
    private String entityTypeId;

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }
}
