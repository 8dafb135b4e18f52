// Stand-in for the platform's int property.
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
}
