// Stand-in for the platform's combo (choice list) property.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
}
