// Stand-in for the platform's item class type property.
package kd.bos.entity.property;

public class ItemClassTypeProp extends FieldProp {
}
