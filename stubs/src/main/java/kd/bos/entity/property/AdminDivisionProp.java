// Stand-in for the platform's administrative division property.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
}
