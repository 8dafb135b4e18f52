// Stand-in for the platform's master-id field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class MasterIdField extends Field<Object> {
}
