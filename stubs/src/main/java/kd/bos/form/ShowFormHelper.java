// Stand-in for the platform's helper that builds the parameters of forms to show (lists here).
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        return createShowListForm(formId, isMultiSelect, 0, false);
    }

    /** A list of the entity formId in the list form; f7Style and showUsed only tune the list's look. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean showUsed) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}
