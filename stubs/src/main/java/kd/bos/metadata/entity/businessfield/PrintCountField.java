// Stand-in for the platform's print-count field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class PrintCountField extends Field<Object> {
}
