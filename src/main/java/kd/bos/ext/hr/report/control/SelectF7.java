/*
 * Field editor that pushes a caller-supplied argument map to the client as its value.
 */
package kd.bos.ext.hr.report.control;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.field.FieldEdit;

@DataEntityTypeAttribute(name = "kd.bos.ext.hr.report.control.SelectF7")
public class SelectF7 extends FieldEdit{  
	private Map<String,Object> argsJson;

	public Map<String, Object> getArgsJson() {
		return argsJson;
	}

	public void setArgsJson(Map<String, Object> argsJson) {
		this.argsJson = argsJson;
	}
	@Override
	public void bindData(BindingContext bindingContext) {
		// Nothing binds until a map is set; a fresh "random" timestamp is written into the
		// caller's map each time, so successive pushes differ.
		if (null != argsJson){
			super.bindData(bindingContext);
			argsJson.put("random", System.currentTimeMillis());
			this.clientViewProxy.setFieldProperty(this.getKey(), "v", argsJson);
		}
	}
	
	public void setControlValue(Map<String, Object> argMap){
		// Sends the map as this control's "data" entry property, leaving argsJson unchanged.
		clientViewProxy.setEntryProperty(this.getKey(), "data", argMap);
	}
}
