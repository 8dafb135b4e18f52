// Stand-in for the platform's attachment-count field.
package kd.bos.metadata.entity.commonfield;

public class AttachmentCountField extends Field<Object> {
}
