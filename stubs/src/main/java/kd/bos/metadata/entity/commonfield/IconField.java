// Stand-in for the platform's icon field.
package kd.bos.metadata.entity.commonfield;

public class IconField extends Field<Object> {
}
