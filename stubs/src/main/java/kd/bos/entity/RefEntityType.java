// Stand-in for the platform's reference type of a base-data property: the referenced entity's name and the properties it carries.
package kd.bos.entity;

public class RefEntityType extends BasedataEntityType {

    public RefEntityType(String name) {
        super(name);
    }
}
