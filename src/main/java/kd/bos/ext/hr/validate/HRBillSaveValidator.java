/*
 * Rejects saves whose billno is already used by another stored record whose auditstatus is not LD,
 * or by an earlier entity in the same batch. It issues one database query per entity.
 */
package kd.bos.ext.hr.validate;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 要实现编码的唯一性校验,除删除状态外，不允许存在编码重复的数据
 */
public class HRBillSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		Set<String> billnos = new HashSet<>();
		// The operation-key test sits in the loop condition, so non-save operations skip the loop
		// entirely.
		for (int i = 0; "save".equals(operateKey) && i < dataEntities.length; i++) {
			//数据库中或同批单据中是否已经存在编码 除删除状态外，不允许存在编码重复的数据
			DynamicObject obj = dataEntities[i].getDataEntity();
			String billno = obj.getString("billno");
			QFilter billnoFilter = new QFilter("billno", "=", billno);
			QFilter statusFilter = new QFilter("auditstatus", "!=", "LD");//除删除状态外
			billnoFilter.and(statusFilter);
			long id = obj.getLong("id");
			if (id != 0L) {
				QFilter idFilter = new QFilter("id", "!=", id);
				billnoFilter.and(idFilter);
			}
			DynamicObjectCollection objColl = QueryServiceHelper.query(this.entityKey, "id", new QFilter[] { billnoFilter });
			// Set.add returns false for a repeated billno, so in a batch X, X only the second
			// entity is flagged. The first is flagged only if a stored row matches.
			if (objColl.size() > 0 || !billnos.add(billno)) {
				this.addErrorMessage(dataEntities[i], ResManager.loadKDString("编码已存在。", "HRBillSaveValidator_0", "bos-ext-hr"));
			}
		}

	}
}
