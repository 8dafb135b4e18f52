/*
 * Builds the design-time descriptor of a custom report field whose runtime control is a SelectF7.
 * The argsJson map set here is passed to each SelectF7 that createRuntimeControl builds. The
 * custom schema info names the control with a localized string under the key SelectF7Ap_0.
 */
package kd.bos.ext.hr.report.field;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.metadata.form.control.FieldAp;

public class SelectF7Ap extends FieldAp {

	private static final long serialVersionUID = -3484316333253543288L;

	/**
	 * Package-private and null until setArgsJson is called; createRuntimeControl forwards whatever
	 * it holds at that moment, including null.
	 */
	Map<String, Object> argsJson;

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> control = super.createControl();
		return control;
	}

	public Map<String, Object> getArgsJson() {
		return argsJson;
	}

	public void setArgsJson(Map<String, Object> argsJson) {
		this.argsJson = argsJson;
	}

	public SelectF7 createRuntimeControl() {
		SelectF7 selectF7 = new SelectF7();
		selectF7.setArgsJson(argsJson);
		return selectF7;
	}

	protected boolean getIsCustom() {
		return true;
	}

	protected CtlSchemaInfo getCustomCtlSchemaInfo() {
		CtlSchemaInfo schemaInfo = new CtlSchemaInfo();
		schemaInfo.setIsvId("kingdee");
		schemaInfo.setModuleId("hr");
		schemaInfo.setSchemaId("SelectF7");
		schemaInfo.setSchemaName(
				ResManager.loadKDString("报表基础资料下拉列表", "SelectF7Ap_0", "bos-ext-hr", new Object[0]));
		return schemaInfo;
	}
}
