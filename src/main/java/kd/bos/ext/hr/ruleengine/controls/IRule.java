/*
 * Mixin for rule-engine controls that open a base-data selection list and read the user's choice
 * back. openParamF7 resolves a dotted entity path to the list entity and its org settings via
 * getF7Param. It filters the list to enabled, audited records and shows it modally, with a close
 * callback whose action id carries the entity number. getF7CallBack turns the returned rows into
 * parallel id, name and number lists, fetching structure numbers for admin-org entities.
 * Implementors supply clear and clearAll.
 */
package kd.bos.ext.hr.ruleengine.controls;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.ruleengine.constants.RuleConstants;
import kd.bos.ext.hr.ruleengine.helper.RuleEngineHelper;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;

public interface IRule extends RuleConstants {
    /**
     * Interface fields are implicitly static and final, so every implementor shares this one
     * logger.
     */
    Log logger = LogFactory.getLog(IRule.class);

    default F7Param getF7Param(String entityNumber, String field) {
        // An unknown field gives a null prop, which matches no branch and returns an F7Param with
        // every value null.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(field);
        // Org fields are tested first so they keep their org function and view scheme number; the
        // base-data branches carry only the entity id.
        if (prop instanceof OrgProp) {
            OrgProp orgProp = (OrgProp) prop;
            OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
            return new F7Param(orgProp.getBaseEntityId(), orgProp.getOrgFunc(),
                    orgViewScheme == null ? null : orgViewScheme.getNumber());
        } else if (prop instanceof BasedataProp) {
            return new F7Param(((BasedataProp) prop).getBaseEntityId());
        } else if (prop instanceof MulBasedataProp) {
            return new F7Param(((MulBasedataProp) prop).getBaseEntityId());
        } else {
            return new F7Param();
        }
    }

    default F7Param getF7Param(String[] entities) {
        F7Param f7Param;
        // Segment count picks the path. Six use entity [3] and field [4]; five follow field [2] of
        // entity [1] to its base-data entity and read field [3] there. Four use entity [1] and
        // field [2], three take [1] as the entity, and any other count takes [0]. For example,
        // "p.emp.org.x" has four segments and gives getF7Param("emp", "org").
        if (entities.length == 6) {
            f7Param = getF7Param(entities[3], entities[4]);
        } else if (entities.length == 5) {
            String entityNumber = "";
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entities[1]);
            DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(entities[2]);
            if (prop instanceof BasedataProp) {
                entityNumber = ((BasedataProp) prop).getBaseEntityId();
            } else if (prop instanceof MulBasedataProp) {
                entityNumber = ((MulBasedataProp) prop).getBaseEntityId();
            }
            f7Param = getF7Param(entityNumber, entities[3]);
        } else if (entities.length == 4) {
            f7Param = getF7Param(entities[1], entities[2]);
        } else if (entities.length == 3) {
            f7Param = new F7Param(entities[1]);
        } else {
            f7Param = new F7Param(entities[0]);
        }
        return f7Param;
    }

    default List<QFilter> getQFilters(MainEntityType mainEntityType, String filterStr) {
        // The enable and status filters are added only when the entity defines those properties;
        // filterStr, a JSON list of QFilter, is appended after them.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        if (null != mainEntityType.findProperty("enable")) {
            qFilters.add(new QFilter("enable", "=", "1"));//启用
        }
        if (null != mainEntityType.findProperty("status")) {
            qFilters.add(new QFilter("status", "=", "C"));//已审核
        }
        if (StringUtils.isNotEmpty(filterStr)) {
            List<QFilter> qFilterList = SerializationUtils.fromJsonStringToList(filterStr, QFilter.class);
            if (!CollectionUtils.isEmpty(qFilterList)) {
                qFilters.addAll(qFilterList);
            }
        }
        return qFilters;
    }

    void clear();

    void clearAll();

    default void openParamF7(Control control, LinkedHashMap<String, Object> argsJson, String actionId) {
        // 获取列表实体编码及参数
        String entityNumber = argsJson.get("entityNumber").toString();
        // entityNumber, index and isMulti must be present, since toString is called on them;
        // value, a comma-separated id list, may be absent and then becomes an empty string.
        String index = argsJson.get("index").toString();
        boolean isMulti = Boolean.parseBoolean(argsJson.get("isMulti").toString());
        String selectedIdStr = null == argsJson.get("value") ? "" : argsJson.get("value").toString();
        String filterStr = (String) argsJson.get("filters");

        String[] entities = entityNumber.split("\\.");
        F7Param f7Param = getF7Param(entities);
        // From here on entityNumber holds the resolved list entity rather than the dotted path, so
        // the callback id, filters and error messages use it.
        entityNumber = f7Param.getEntityNumber();
        try {
            // 通过创建列表视图的帮助类，创建列表视图
            ListShowParameter fsp = ShowFormHelper.createShowListForm(entityNumber, isMulti);
            // The callback goes to the control's class, and the action id built from key,
            // actionId, index and entity number is what getF7CallBack later splits to recover the
            // entity.
            fsp.setCloseCallBack(new CloseCallBack(control.getClass().getName(), FormatUtil.getActionId(control.getKey(), actionId, index, entityNumber)));
            // 设置列表视图是模态窗口
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setShowTitle(false);
            fsp.setHasRight(true);
            fsp.setCustomParam("orgFuncId", f7Param.getOrgFunId());
            fsp.setCustomParam("orgViewSchemeNumber", f7Param.getOrgViewSchemeNumber());
            // Only for this entity, a fixed structure project id list is sent as JSON and
            // filtering on click is turned on.
            if (entityNumber.equals("haos_adminorghr")) {
                fsp.setCustomParam("struct_project_ids",SerializationUtils.toJsonString(Collections.singletonList("1010")));
                fsp.setF7ClickByFilter(true);
            }

            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            List<QFilter> qFilters = getQFilters(mainEntityType, filterStr);
            fsp.setListFilterParameter(new ListFilterParameter(qFilters, null));
            if (isMulti && StringUtils.isNotEmpty(selectedIdStr)) {
                // Rows are preselected only in multi-select mode with a non-empty value; with a
                // Long primary key, "101,102" becomes {101L, 102L}, otherwise the strings pass as
                // they are.
                String[] selectedIds = selectedIdStr.split(",");
                // 如果主键值为数字类型时，需要将对象类型转为 Long 型
                if (mainEntityType.getPrimaryKey() instanceof LongProp) {
                    fsp.setSelectedRows((Long[]) ConvertUtils.convert(selectedIds, Long.class));
                } else {
                    fsp.setSelectedRows(selectedIds);
                }
            }
            control.getView().showForm(fsp);
        } catch (KDException exc) {
            control.getView().showErrorNotification(ResManager.loadKDString("打开实体%s列表异常", "IRule_0", "bos-ext-hr", new Object[]{entityNumber}));
            logger.error(String.format(Locale.ROOT, "打开实体%s列表异常", entityNumber), exc);
        }
    }

    default Map<String, Object> getF7CallBack(String index, ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection selectedCol = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // Null return data, as when the list closes without a choice, yields null rather than an
        // empty map.
        if (null == selectedCol) {
            return null;
        }

        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(32);

        List<String> idList = Lists.newArrayListWithExpectedSize(32);
        List<String> nameList = Lists.newArrayListWithExpectedSize(32);
        List<String> numberList = Lists.newArrayListWithExpectedSize(32);

        // The three lists fill in step, one entry per row, so index i names the same record in
        // each; a row with an empty name shows its primary key instead.
        for (ListSelectedRow select : selectedCol) {
            idList.add(select.getPrimaryKeyValue().toString());
            nameList.add(StringUtils.isEmpty(select.getName()) ? select.getPrimaryKeyValue().toString() : select.getName());
            numberList.add(select.getNumber());
        }

        // The fourth dot-separated part of the action id is read as the entity number, the
        // position where openParamF7 passed it to FormatUtil.getActionId.
        String entityNumber = closedCallBackEvent.getActionId().split("\\.")[3];
        // For admin-org entities the numbers are replaced by structure numbers looked up by id and
        // refilled in idList order to keep alignment; ids must parse as Long, and an id missing
        // from the result adds null.
        if (ParamsUtil.isAdminOrg(entityNumber)) {
            numberList.clear();
            Map<String, String> result = RuleEngineHelper.getStructNumber(
                    idList.stream().map(Long::parseLong).collect(Collectors.toList())
            );
            for (String id : idList) {
                numberList.add(result.get(id));
            }
        }

        resultMap.put("idList", idList);
        resultMap.put("nameList", nameList);
        resultMap.put("numberList", numberList);
        // Only the first row's key type is checked, telling the caller whether the ids came from
        // String keys.
        resultMap.put("valueIdIsString", selectedCol.get(0).getPrimaryKeyValue() instanceof String);
        resultMap.put("index", index);
        return resultMap;
    }

    default Map<String, List<Map<String, String>>> getInputValueParam(Long sceneId) {
        return ParamsUtil.getInputValueParamMap(sceneId);
    }

    /**
     * Carries the list entity number, plus the org function id and view scheme number for org
     * fields only; values that are not set stay null.
     */
    class F7Param {
        private String entityNumber;
        private String orgFunId;
        private String orgViewSchemeNumber;

        public F7Param() {
        }

        public F7Param(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public F7Param(String entityNumber, String orgFunId, String orgViewSchemeNumber) {
            this.entityNumber = entityNumber;
            this.orgFunId = orgFunId;
            this.orgViewSchemeNumber = orgViewSchemeNumber;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public String getOrgFunId() {
            return orgFunId;
        }

        public void setOrgFunId(String orgFunId) {
            this.orgFunId = orgFunId;
        }

        public String getOrgViewSchemeNumber() {
            return orgViewSchemeNumber;
        }

        public void setOrgViewSchemeNumber(String orgViewSchemeNumber) {
            this.orgViewSchemeNumber = orgViewSchemeNumber;
        }
    }
}
