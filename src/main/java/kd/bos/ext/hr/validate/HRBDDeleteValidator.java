/*
 * Blocks deletion of system-preset records. On a delete operation it gathers the ids of the
 * records being deleted and asks the database which of them have issyspreset set to 1. It then
 * maps each hit back to its data entity and attaches an error. Other operation keys and an empty
 * batch are not checked.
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

/**
 * 删除校验规则：系统预置(issyspreset)数据不可删除。
 */
public class HRBDDeleteValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		if ("delete".equals(operateKey) && dataEntities.length > 0) {
			DynamicObjectCollection dynObjects = null;
			// 获取Id集合
			List<Long> idCollections = this.getIdCollections(dataEntities);
			// Only the id column is read, and the rows are limited to this batch's ids that are
			// preset, so the loop below runs once per preset record rather than once per entity.
			dynObjects = this.queryDynamicObjectCollection(idCollections);// 查询系统预置动态数据集合
			for (int i = 0, length = dynObjects.size(); i < length; i++) {
				ExtendedDataEntity extendedDataEntity = this
						.getExtDataEntityById(dynObjects.get(i).getLong("id"));
				// 错误信息提示
				this.addErrorMessage(extendedDataEntity,
						ResManager.loadKDString("不可删除系统预置数据。", "HRBDDeleteValidator_0", "bos-ext-hr"));// 添加错误信息
			}
		}
	}

	/**
	 * 获取数据实体id
	 */
	private List<Long> getIdCollections(ExtendedDataEntity[] extendedDataEntities) {
		List<Long> idList = new ArrayList<Long>();
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dynObject = extendedDataEntity.getDataEntity();
			Long id = (Long) dynObject.get("id");
			idList.add(id);
		}
		return idList;
	}

	/**
	 * 获取动态对象集合 为issyspreset=1的记录
	 */
	private DynamicObjectCollection queryDynamicObjectCollection(List<Long> idList) {
		QFilter issyspreset = new QFilter("issyspreset", "=", "1");
		QFilter idFilter = new QFilter("id", "in", idList);
		QFilter[] dataFilterArray = new QFilter[] { idFilter, issyspreset };
		return QueryServiceHelper.query(this.entityKey, "id",
				dataFilterArray);
	}

	/**
	 * 根据id获取扩展数据实体对象
	 */
	private ExtendedDataEntity getExtDataEntityById(Long id) {
		// Scans the inherited dataEntities array linearly, so validate costs batch size times the
		// number of preset hits. Returns null when no entity carries the id.
		for (ExtendedDataEntity extendedDataEntity : dataEntities) {
			DynamicObject dy = extendedDataEntity.getDataEntity();
			Long entId = dy.getLong("id");
			// compareTo compares the numeric values; == on two Long objects would compare
			// references.
			if (entId.compareTo(id) == 0) {
				return extendedDataEntity;
			}
		}
		return null;
	}

}
