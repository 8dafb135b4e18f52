/*
 * Renders a rule-engine condition control for HR permission filtering and opens a list of
 * selectable parameters for it. bindData builds the initial client payload and decides the
 * read-only state from the page cache and the form's operation status. It then pushes that payload
 * once and marks the control initialised. The public openViewParamF7 hands off to a private
 * overload, which loads the selected records of the requested entity by id and turns each into a
 * fieldKey/fieldName map. showConditionViewForm then serialises that list into a modal
 * hrcs_conditionview list form.
 */
package kd.bos.ext.hr.filter.control;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.ruleengine.controls.ConditionControl;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

@KSObject
@DataEntityTypeAttribute(
name = "kd.bos.ext.hr.filter.control.PermFilter"
)
public class PermFilter extends ConditionControl {

    @Override
    public void bindData(BindingContext bindingContext) {

        // Keys in this map are the client-side init options; the expected size of 16 only presizes
        // the map and does not limit the number of keys.
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(16);
        data.put("initing", "true");
        data.put("hideButton", this.getHideButton());
        data.put("defaultRows", 0);
        data.put("showDeleteOnlyOneRow", this.getShowDeleteOnlyOneRow());




        //如果是view状态，默认就锁死
        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();
        // The page cache is checked first, so a cached pageStatus of view locks the control
        // whatever status the form was opened with.
        String pageStatus = getView().getPageCache().get("pageStatus");
        if ("view".equals(pageStatus)) {
            data.put("pageState", "VIEW");
        } else {
        // ADDNEW maps to NEW and other statuses keep their enum name, which is lowercased and
        // matched against the lock setting; for example EDIT becomes edit and locks the control
        // when the lock setting contains edit.
        String pageState = operationStatus == OperationStatus.ADDNEW ? "NEW" : operationStatus.name();
            if (getLock() != null && getLock().contains(pageState.toLowerCase())) {
                data.put("pageState", "VIEW");
            }
        }
        
        data.put("showValueType", false);
        
        updateControlDataOnInit(data);
        // The control is flagged as initialised only after the init payload has been handed over.
        setInited(Boolean.TRUE);
    }
    
    /**
     * 获取源对象条件表达式
     * @param updateDisplayName 是否获取最新的条件表达式值
     * @return 条件表达式
     */
    public String getValue(boolean updateDisplayName) {
        String value = super.getValue();
        // RuleUtil conversion runs only when a non-empty value exists and the caller asks for it;
        // otherwise the stored expression is returned unchanged, null or empty included.
        if(!StringUtils.isEmpty(value) && updateDisplayName) {
            return RuleUtil.getNewestConditionValue(value);
        }
        return value;
    }

    /**
     * 打开规则引擎f7
     */
    public void openViewParamF7(LinkedHashMap<String, Object> argsJson) {
        // Passes this control as the rule control and openConditionParamF7CallBack as the callback
        // id to the overload.
        openViewParamF7(this, argsJson, "openConditionParamF7CallBack");
    }

    private void openViewParamF7(RuleControl ruleControl, LinkedHashMap<String, Object> argsJson, String openF7Callback){
        String entityNumber = argsJson.get("entityNumber").toString();
        // A missing value yields an empty string, and splitting that gives one empty element
        // rather than an empty array, so the id filter still receives one entry.
        String selectedIdStr = null == argsJson.get("value") ? "" : argsJson.get("value").toString();
        String selectedIds[] = selectedIdStr.split(",");

        try {
            DynamicObject[] dynaParams;
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Ids arrive as strings, so entities with a long primary key get them converted to
            // Long before the in-filter; other key types are filtered with the strings as given.
            if(mainEntityType.getPrimaryKey() instanceof LongProp){
                dynaParams = BusinessDataServiceHelper.load(entityNumber, "number,name", new QFilter[]{new QFilter("id", "in", ConvertUtils.convert(selectedIds, Long.class))});
            }else{
                dynaParams = BusinessDataServiceHelper.load(entityNumber, "number,name", new QFilter[]{new QFilter("id", "in", selectedIds)});
            }

            ArrayList<Map<String, Object>> params = Lists.newArrayListWithCapacity(16);
            // Each loaded record becomes one row, with its number as fieldKey and its localised
            // name as fieldName.
            for(DynamicObject dynaParam : dynaParams){
                HashMap<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
                fieldMap.put("fieldKey", dynaParam.getString("number"));
                fieldMap.put("fieldName", dynaParam.getLocaleString("name").toString());
                params.add(fieldMap);
            }
            showConditionViewForm(params, mainEntityType.getDisplayName().toString());
        } catch(KDException exc){
            // Only KDException is caught and logged, in which case no form is shown; other runtime
            // exceptions propagate to the caller.
            logger.error("openViewParamF7 error", exc);
        }
    }

    private void showConditionViewForm(ArrayList<Map<String, Object>> param, String captionName){
        // The row list travels as the JSON custom parameter fieldParam, and the entity's display
        // name becomes the caption.
        ListShowParameter fsp = ShowFormHelper.createShowListForm("hrcs_conditionview", false, 0, true);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("fieldParam", SerializationUtils.toJsonString(param));
        fsp.setHasRight(true);
        fsp.setCaption(captionName);
        this.getView().showForm(fsp);
    }

}
