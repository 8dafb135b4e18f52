// Stand-in for the platform's modifier field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class ModifierField extends Field<Object> {
}
