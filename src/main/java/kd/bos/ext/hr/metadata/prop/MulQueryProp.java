/*
 * Runtime multi-value property of a MulQueryField: a multi base-data property whose rows (the item
 * type) hold a primary key and a QueryProp reference to the query entity.
 */
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.metadata.prop.MulQueryProp")
public class MulQueryProp extends MulBasedataProp {
	private static final long serialVersionUID = 1L;

	public MulQueryProp(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}
}
