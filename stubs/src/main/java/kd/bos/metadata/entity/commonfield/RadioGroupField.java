// Stand-in for the platform's radio-group field.
package kd.bos.metadata.entity.commonfield;

public class RadioGroupField extends Field<Object> {
}
