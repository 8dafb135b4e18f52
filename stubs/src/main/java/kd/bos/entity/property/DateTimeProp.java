// Stand-in for the platform's date and time property.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
}
