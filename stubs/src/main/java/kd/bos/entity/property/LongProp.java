// Stand-in for the platform's long integer field property (primary keys).
package kd.bos.entity.property;

public class LongProp extends FieldProp {
}
