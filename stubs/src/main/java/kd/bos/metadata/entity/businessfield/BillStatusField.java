// Stand-in for the platform's bill-status field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BillStatusField extends Field<Object> {
}
