// Stand-in for the platform's time of day property.
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
}
