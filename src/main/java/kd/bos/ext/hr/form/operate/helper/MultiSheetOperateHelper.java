/*
 * Builds the query filter that selects the import/export templates a user may use, and checks a
 * multi-entity import template before an import or export starts. The two static methods are
 * independent: checkTemplatesCondition loads the template by id and scans its associated-entity
 * entry rows for relation properties.
 */
package kd.bos.ext.hr.form.operate.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 多分录相关操作帮助类
 *
 */
public class MultiSheetOperateHelper {

    /**
     * 通过实体编码及导入导出的类型构建过滤条件
     * @param templateType 模板类型
     * @param entityNumber 实体编码
     * @return 参数过滤条件
     */
    public static QFilter constructTemplateQfilter(String templateType, String entityNumber) {
        QFilter qfilter = new QFilter("tmpltype", "=", templateType);
        QFilter qfilterSecond = new QFilter("mainentitytmpl.bizobject.number", "=", entityNumber);
        // Rows with applyscope "0" match with no user condition, while the branch built below adds
        // applyscope "1" rows only when the current user is among the template's users.
        QFilter qFilterThird = new QFilter("applyscope", "=", "0");
        // 模板适用范围为个人，与当前用户id一致
        long currUserId = RequestContext.get().getCurrUserId();
        QFilter qFilterThirdTemp = new QFilter("applyscope", "=", "1");
        qFilterThirdTemp.and("users.fbasedataid.id", "=", currUserId);
        // The OR is folded into qFilterThird before it is ANDed in, so the final filter reads type
        // AND entity number AND (scope "0" OR (scope "1" AND user)).
        qFilterThird.or(qFilterThirdTemp);
        qfilter.and(qfilterSecond);
        qfilter.and(qFilterThird);
        return qfilter;
    }
    
    /**导入导出发起前校验模板配置情况
     * 检验分录是否配置关联条件
     * @return 错误信息，校验通过时为空字符串
     * 
     */
    public static String checkTemplatesCondition(Object[] templatesIds){
    	// An empty string means the check passed; only templatesIds[0] is loaded, so any later ids
    	// are not checked.
    	String errMsg = "";
    	// 获取对应模板
    	DynamicObject templateData = BusinessDataServiceHelper.loadSingle(templatesIds[0],
                "hrcs_multientityimptmpl");
    	// 获取子实体分录
    	DynamicObjectCollection assocEntityTmplDyoColl = templateData.getDynamicObjectCollection("assocentitytmplentry");
    	for (DynamicObject dynamicObject : assocEntityTmplDyoColl) {
    		// 判断是否配置关联条件
    		if (StringUtils.isBlank(dynamicObject.getString("relationleftprop"))
                    || StringUtils.isBlank(dynamicObject.getString("relationrightprop"))) {
    			errMsg = String.format(
                        ResManager.loadKDString("当[%s]作为模板导出时,请设置分录与其他实体关联条件",
                                "MultiSheetExportByImpt_5", "bos-ext-hr"), templateData.getLocaleString("name").toString());
    			// Scanning stops at the first row missing either relation property, and the
    			// message names the template rather than the row.
    			break;
            }
			}
    	return errMsg;
    }
}
