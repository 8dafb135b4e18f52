/*
 * A designer field bound to a query entity. createQueryEditor adds the query entity's settings to
 * the editor map the field sends to the client: the entity number resolved from the metadata id
 * (null when the id is unknown), the display property and the edit-search property.
 */
package kd.bos.ext.hr.metadata.field;

import java.util.Map;

import kd.bos.metadata.dao.MetadataDao;

public interface IQueryField {

	default Map<String, Object> createQueryEditor(String baseEntityId, Map<String, Object> editor, String displayProp,
			String editSearchProp) {
		editor.put("queryEntityId", MetadataDao.getEntityNumberById(baseEntityId));
		editor.put("displayProp", displayProp);
		editor.put("editSearchProp", editSearchProp);
		return editor;
	}
}
