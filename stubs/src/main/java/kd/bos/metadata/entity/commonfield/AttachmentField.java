// Stand-in for the platform's attachment field.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField extends Field<Object> {
}
