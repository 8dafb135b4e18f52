// Stand-in for the platform's item class property.
package kd.bos.entity.property;

public class ItemClassProp extends FieldProp {
}
