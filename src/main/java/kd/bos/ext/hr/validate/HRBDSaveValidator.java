/*
 * Rejects saves whose number or name matches another record, whether stored (including logically
 * deleted rows with status LD) or elsewhere in the same batch. A batch of one entity takes the
 * page path, which queries the database once per field. A larger batch takes the import path,
 * which groups the batch by field value and then queries once per field. Both paths end in
 * addErrorMsg, which picks the message by field and by whether the matched status is LD.
 */
package kd.bos.ext.hr.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBDSaveValidator extends AbstractValidator {

	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		// Exactly one of the two checks acts on a non-empty batch, since one needs length 1 and
		// the other a length above 1.
		if ("save".equals(operateKey)) {
			//page save  
			checkPageSave(dataEntities);
			//excel import save  
			checkExcelImport(dataEntities);
		}
	}

	private void checkExcelImport(ExtendedDataEntity[] dataEntities) {
		if (dataEntities.length > 1) {
			// 导入重复数据 number不重复  name不重复 
			List<ExtendedDataEntity> flatList = getExistDataByField(dataEntities,"number");
			if (flatList.size() > 0) {
				for (ExtendedDataEntity extendedDataEntity : flatList) {
					DynamicObject obj = extendedDataEntity.getDataEntity();
					addErrorMsg(obj, extendedDataEntity,"number");
				}
			}
			// Number and name are checked separately, so an entity that clashes on both gets two
			// errors.
			flatList = getExistDataByField(dataEntities,"name");
			if (flatList.size() > 0) {
				for (ExtendedDataEntity extendedDataEntity : flatList) {
					DynamicObject obj = extendedDataEntity.getDataEntity();
					addErrorMsg(obj, extendedDataEntity,"name");
				}
			}
		}
	}

	private void checkPageSave(ExtendedDataEntity[] dataEntities) {
		if(dataEntities.length == 1) {
			//保存校验--编码、名称不重复同时校验逻辑删除数据中是否存在
			DynamicObjectCollection objColl = getExistedObjByField(dataEntities,"number");
			if (objColl.size() > 0) {
				// Only the first matching stored row is used, so its status alone decides whether
				// the logically deleted wording is shown.
				addErrorMsg(objColl.get(0), dataEntities[0],"number");
			} 
			objColl = getExistedObjByField(dataEntities,"name");
			if (objColl.size() > 0) {
				addErrorMsg(objColl.get(0), dataEntities[0],"name");
			}
		}
	}
	/**
	 * 数据库中是否已经存在编码或者名称
	 */
	public DynamicObjectCollection getExistedObjByField(ExtendedDataEntity[] dataEntities, String fieldKey) {
		DynamicObject obj = dataEntities[0].getDataEntity();
		String fieldValue = obj.getString(fieldKey);
		// No status filter is applied, so logically deleted rows also count as clashes.
		QFilter fieldFilter = new QFilter(fieldKey, "=", fieldValue);
		long id = obj.getLong("id");
		//修改时，需要过滤自身
		if (id != 0L) {
			QFilter idFilter = new QFilter("id", "!=", id);
			fieldFilter.and(idFilter);
		}
				
		return QueryServiceHelper.query(this.entityKey, "id" + ","+ "status" + "," + fieldKey, new QFilter[] { fieldFilter });
	}

	/**
	 * 获取导入的重复数据和重复的已经存在数据
	 */
	private List<ExtendedDataEntity> getExistDataByField(ExtendedDataEntity[] dataEntities,String fieldKey) {
		List<ExtendedDataEntity> resultEntities = new ArrayList<>(dataEntities.length);
		//校验导入数据或者新增数据是否重复
		Map<String, List<ExtendedDataEntity>> dataMutiMap = new HashMap<>(16);
		for(ExtendedDataEntity extendedDataEntity : dataEntities) {
			extendedDataEntity.getBillPkId();
			DynamicObject obj = extendedDataEntity.getDataEntity();
			String keyValue = obj.getString(fieldKey);
			// Groups by the exact field value; every member of a group with two or more entries is
			// reported, including the first.
			dataMutiMap.computeIfAbsent(keyValue, key -> new ArrayList<>(16)).add(extendedDataEntity);
		}
		for(Map.Entry<String, List<ExtendedDataEntity>> entry:dataMutiMap.entrySet()) {
			if(entry.getValue().size()>1) {
				resultEntities.addAll(entry.getValue());
			}
		}
		Set<String> fieldValueSet = new HashSet<>(dataEntities.length);
		Set<Long> idSet = new HashSet<>(dataEntities.length);
		for(ExtendedDataEntity dataObj : dataEntities) {
			DynamicObject obj = dataObj.getDataEntity();
			String fieldValue = obj.getString(fieldKey);
			fieldValueSet.add(fieldValue);
			long id = obj.getLong("id");
			if(id != 0L) {
				idSet.add(id);
			}
		}
		//校验数据是否与库里已存在的数据重复
		QFilter fieldFilter = new QFilter(fieldKey,"in",fieldValueSet);
		// Stored rows of the batch's own records are excluded so an edited record is not matched
		// against itself; new records have id 0 and stay out of the set.
		QFilter idFilter = new QFilter("id","not in",idSet);
		fieldFilter.and(idFilter);
		DynamicObjectCollection objColl = QueryServiceHelper.query(this.entityKey, "id" + ","+ "status" + ","+fieldKey, new QFilter[] { fieldFilter });
		for(DynamicObject obj:objColl) {
			String keyValue = obj.getString(fieldKey);
			//已存在的导入不重复的数据，才可以添加到集合中
			if(  !iscontains(keyValue,fieldKey,resultEntities)) {
				// Example: batch numbers A, A, B and a stored B with status LD. Both A entities
				// are already in the result; the B entity gets status LD copied in and is added,
				// so it gets the logically deleted message.
				ExtendedDataEntity dataEntity = getExtendedDataEntityByField(keyValue,fieldKey,dataEntities);
				Optional.ofNullable(dataEntity).ifPresent(matched->{
					// This overwrites the status of the entity being saved, and addErrorMsg later
					// reads that status.
					matched.getDataEntity().set("status", obj.getString("status"));
					resultEntities.add(matched);
				});
			}
		}
		return resultEntities;
	}

	private boolean iscontains(String keyValue, String fieldKey,
			List<ExtendedDataEntity> resultEntities) {
		// Exact, case-sensitive match, unlike the case-insensitive lookup in
		// getExtendedDataEntityByField.
		long count = resultEntities.stream()
								   .map(de -> de.getDataEntity()
								   .getString(fieldKey))
								   .filter(value -> value.equals(keyValue))
								   .count();
		return count > 0;
	}

	private ExtendedDataEntity getExtendedDataEntityByField(String keyValue, String fieldKey,ExtendedDataEntity[] dataEntities) {
		ExtendedDataEntity dataEntity = null;
		for(ExtendedDataEntity entity : dataEntities) {
			DynamicObject obj = entity.getDataEntity();
			// Returns the first entity whose value matches while ignoring case, or null when none
			// does.
			if(obj.getString(fieldKey).equalsIgnoreCase(keyValue)) {
				dataEntity =  entity;
				break;
			}
		}
		return dataEntity;
	}

	private void addErrorMsg(DynamicObject obj, ExtendedDataEntity dataEntity, String fieldName) {
		// The status read here is the stored row's on the page path and the entity's own, possibly
		// overwritten, on the import path.
		if (Objects.equals(obj.getString("status"), "LD")) {
			if("number".equals(fieldName)) {
				this.addErrorMessage(dataEntity,ResManager.loadKDString("编码已存在于逻辑删除数据中，请修改。", "HRBDSaveValidator_0", "bos-ext-hr"));
			}else {
				this.addErrorMessage(dataEntity,ResManager.loadKDString("名称已存在于逻辑删除数据中，请修改。", "HRBDSaveValidator_1", "bos-ext-hr"));
			}
		} else {
			if("number".equals(fieldName))
				this.addErrorMessage(dataEntity,ResManager.loadKDString("“编码”已存在，请修改。", "HRBDSaveValidator_2", "bos-ext-hr"));
			else
				this.addErrorMessage(dataEntity,ResManager.loadKDString("“名称”已存在，请修改。", "HRBDSaveValidator_3", "bos-ext-hr"));
		}
	}
}
