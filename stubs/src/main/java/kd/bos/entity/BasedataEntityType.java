// Stand-in for the platform's base-data entity type: a main entity type with name and number properties.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private String nameProperty;
    private String numberProperty;

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return nameProperty;
    }

    public void setNameProperty(String nameProperty) {
        this.nameProperty = nameProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }
}
