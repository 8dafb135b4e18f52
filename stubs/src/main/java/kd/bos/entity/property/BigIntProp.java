// Stand-in for the platform's big integer property.
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
}
