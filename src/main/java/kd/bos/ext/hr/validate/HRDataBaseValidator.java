/*
 * Blocks deletion of system-preset records. On a delete operation it collects the batch's ids and
 * queries the id and name of those with issyspreset set to 1. It attaches an error to each
 * matching data entity. Each error text is prefixed with the stored record's name, so the message
 * shows which record was refused.
 */
package kd.bos.ext.hr.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRDataBaseValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		if ("delete".equals(operateKey) && dataEntities.length > 0) {
			// 获取Id集合
			List<Long> idList = this.getIdListByDataEntity(dataEntities);
			// 查询系统预置动态数据集合
			DynamicObjectCollection dynObjects = this.queryPresetDynamicObjects(idList);
			// The loop runs once per preset hit, not per entity; records that are not preset
			// produce no error.
			int length = dynObjects.size();
			for (int i = 0; i < length; i++) {
				ExtendedDataEntity dataEntity = this.getExtendedDataEntityById(dynObjects.get(i).getLong("id"));
				// 添加错误信息
				this.addErrorMessage(dataEntity, dynObjects.get(i).getString("name") 
						+ " " + ResManager.loadKDString("不可删除系统预置数据。","HRDataBaseValidator_0", "bos-ext-hr"));
			}
		}
	}

	/**
	 * 获取数据实体id
	 */
	private List<Long> getIdListByDataEntity(ExtendedDataEntity[] dataEntities) {
		List<Long> idList = new ArrayList<>();
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
			Long basedataId = (Long) dynamicObject.get("id");
			idList.add(basedataId);
		}
		return idList;
	}

	/**
	 * 查询系统预置的动态对象
	 */
	private DynamicObjectCollection queryPresetDynamicObjects(List<Long> idList) {
		QFilter idFilter = new QFilter("id", "in", idList);
		QFilter issyspreset = new QFilter("issyspreset", "=", "1");
		QFilter[] dataFilterArray = new QFilter[] { idFilter, issyspreset };
		// Name is selected only to build the error text.
		return QueryServiceHelper.query(this.entityKey, "id" + "," + "name", dataFilterArray);
	}

	/**
	 * 根据id获取扩展数据实体对象
	 */
	private ExtendedDataEntity getExtendedDataEntityById(Long id) {
		// Scans the inherited dataEntities array linearly and returns null when no entity has the
		// id. compareTo compares values, whereas == on boxed Long would compare references.
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
			Long basedataId = dynamicObject.getLong("id");
			if (basedataId.compareTo(id) == 0) {
				return extendedDataEntity;
			}
		}
		return null;
	}

}
