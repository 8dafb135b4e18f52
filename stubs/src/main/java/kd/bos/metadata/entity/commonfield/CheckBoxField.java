// Stand-in for the platform's check-box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field<Object> {
}
