// Stand-in for the platform's operation validator base: the host sets entity, operate key and rows; errors are collected.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected String entityKey;
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    /** Records the error as "row N: message" ("row -" without a row). */
    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add("row " + (entity == null ? "-" : String.valueOf(entity.getDataEntityIndex())) + ": " + message);
    }

    public List<String> getErrors() {
        return errors;
    }
}
