/*
 * Server editor of a MulQueryField: the F7 of a query entity, with the list or tree form to open,
 * the display and edit-search properties, precise search, the controller plug-ins and the
 * used/frequent item flags the field copies onto it.
 */
package kd.bos.ext.hr.metadata.edit;

import java.util.List;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.Plugin;

public class MulQueryEdit extends FieldEdit {
	private String listModel;
	private String treeFormId;
	private String billFormId;
	private String displayProp;
	private String editSearchProp;
	private boolean preciseSearch;
	private List<Plugin> basedataControllers;
	private boolean showUsed;
	private boolean showFrequent;

	public void setListModel(String listModel) {
		this.listModel = listModel;
	}

	public void setTreeFormId(String treeFormId) {
		this.treeFormId = treeFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	public void setPreciseSearch(boolean preciseSearch) {
		this.preciseSearch = preciseSearch;
	}

	public void setBasedataControllers(List<Plugin> basedataControllers) {
		this.basedataControllers = basedataControllers;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	public void setShowFrequent(boolean showFrequent) {
		this.showFrequent = showFrequent;
	}
}
