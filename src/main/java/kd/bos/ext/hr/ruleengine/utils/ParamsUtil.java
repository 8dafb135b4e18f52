/*
 * Turns the input and output parameter rows of a rule-engine scene into string maps that describe
 * each selectable parameter and entity field: its key, display text, type, detail type, enum
 * options, date format and referenced entity. Rows come from RuleEngineHelper and are classified
 * by their parameter-type column. Plain, enum and base-data rows become single entries.
 * Business-object rows are expanded by reading the entity's metadata and form layout and walking
 * its fields, going one level into referenced base data when the optional dynProp selection asks
 * for it. Three result shapes are built: a tree of level-1 groups with JSON-encoded children, a
 * flat list, and a map keyed by type. All state is local to each call, so the static methods may
 * be called in any order.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.helper.RuleEngineHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * Static-only helper. The private constructor blocks instances, and every call builds fresh maps,
 * so nothing is shared between calls.
 */
public class ParamsUtil {

    private static final Log LOGGER = LogFactory.getLog(ParamsUtil.class);

    private ParamsUtil() {}

    /**
     * Keys of the string maps returned to callers. id and number usually hold the same dotted key,
     * and text and name hold the labels. level is the tree depth: 1 for a group, 2 for a parameter
     * or expandable reference, 3 for an entity field.
     */
    private static final String ID = "id";

    private static final String TEXT = "text";

    private static final String CHILDREN = "children";

    private static final String NAME = "name";

    private static final String NUMBER = "number";

    private static final String LEVEL = "level";

    private static final String TYPE = "type";

    private static final String TYPE_DETAIL = "typeDetail";

    private static final String DATE_FORMAT = "dateFormat";

    private static final String ENTITY_NUMBER = "entityNumber";

    private static final String CATEGORY = "category";

    /**
     * Category that getCategory gives the admin-org entity; it switches detail types to ADMINORG
     * or MUL_ADMINORG.
     */
    private static final String CATEGORY_ADMINORG = "adminOrg";
    
    private static final String ENUM_LIST = "enumList";
    
    private static final String PARAM_MULTIPLE = "multiple";
    
    /**
     * Only this exact value of a multiple column counts as multi-valued. An empty value leaves the
     * entry single-valued. Any other non-empty value is still copied into the multiple key but
     * keeps the single-valued detail type.
     */
    private static final String MULTIPLE_TRUE = "1";

    /**
     * Column names read from input-parameter rows. The input getters and getParamIdMap use them so
     * the shared builders read the input side of each row.
     */
    private static final String INPUTOBJECT = "inputobject";

    private static final String INPUT_PARAMNUMBER = "inputnumber";

    private static final String INPUT_NAME = "inputname";

    private static final String INPUT_PARAMSTYPE = "inputparamstype";

    private static final String INPUT_COMBO = "inputcombo";

    private static final String INPUT_MULTIPLE = "inputmultiple";

    private static final String INPUT_DATE_FORMAT = "inputdateformat";

    private static final String INPUT_DYN_PROP = "inputdynprop";

    /**
     * Output-side counterparts of the input column names, passed in the same order by the output
     * getters.
     */
    private static final String OUTPUTOBJECT = "outputobject";

    private static final String OUTPUT_PARAMSTYPE = "outputparamstype";

    private static final String OUTPUT_NAME = "outputname";

    private static final String OUTPUT_PARAMNUMBER = "outputnumber";

    private static final String OUTPUT_COMBO = "outputcombo";

    private static final String OUTPUT_MULTIPLE = "outputmultiple";

    private static final String OUTPUT_DATE_FORMAT = "outputdateformat";

    private static final String OUTPUT_DYN_PROP = "outputdynprop";

    /**
     * 获取输入部分
     *
     * @param sceneId 场景标识
     */
    public static List<Map<String, String>> getInputParam(Long sceneId) {
        // 获取输入参数部分
        DynamicObjectCollection inputParams = RuleEngineHelper.getInputParams(sceneId);
        // Passes the input column names, so getParamIdList reads the input side of each scene row;
        // getOutputParam passes the output names in the same positions.
        return getParamIdList(inputParams, INPUT_PARAMSTYPE, INPUTOBJECT, INPUT_NAME, INPUT_PARAMNUMBER, INPUT_COMBO,
                INPUT_MULTIPLE, INPUT_DATE_FORMAT, INPUT_DYN_PROP);
    }

    /**
     * 获取输出部分
     *
     * @param sceneId 场景标识
     */
    public static List<Map<String, String>> getOutputParam(Long sceneId) {
        // 获取输出参数部分
        DynamicObjectCollection outputParams = RuleEngineHelper.getOutputParams(sceneId);
        return getParamIdList(outputParams, OUTPUT_PARAMSTYPE, OUTPUTOBJECT, OUTPUT_NAME, OUTPUT_PARAMNUMBER,
                OUTPUT_COMBO, OUTPUT_MULTIPLE, OUTPUT_DATE_FORMAT, OUTPUT_DYN_PROP);
    }

    /**
     * Builds the tree. Plain and enum rows go into one basic-attributes group and base-data rows
     * into one base-data group. Each business-object row becomes its own level-1 node whose
     * children are the entity's fields. Groups appear in that fixed order and empty groups are
     * left out, so a scene with no rows yields an empty list.
     */
    public static List<Map<String, String>> getParamIdList(DynamicObjectCollection params, String paramsType,
            String object, String name, String number, String combo, String multiple, String dateFormat,
            String dynProp) {
        List<Map<String, String>> rootList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, String>> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // Plain and enum entries share one list; base data and business objects keep separate
        // lists so the output can group them apart.
        List<Map<String, String>> baseFieldList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, String>> baseDataList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject obj : params) {
            if (ParamTypeEnum.DYNAMICOBJECT.getValue().equals(obj.getString(paramsType))) {
                // A business-object row without its referenced object stops the whole build, with
                // the row's number in the message. A row whose metadata cannot be read is instead
                // skipped below.
                // The referenced object's number is the entity key used to load metadata and,
                // inside initParamAndType, to read the form layout.
                String entityNumber = getBizObjectNumber(obj, object, number);
                MainEntityType mainEntityType = getDataEntityType(entityNumber);
                if (mainEntityType == null) {
                    // 元数据不存在或无法读取即不返回
                    continue;
                }
                Map<String, String> rootMap = Maps.newHashMapWithExpectedSize(2);
                rootMap.put(TEXT, obj.getString(name));
                // Children are stored as a JSON string because every value in these maps is a
                // String, so callers must deserialize them to walk deeper.
                rootMap.put(CHILDREN, SerializationUtils.toJsonString(
                        ParamsUtil.initParamAndType(mainEntityType, obj.getString(name), obj.getString(number), obj.getString(dynProp))));
                rootMap.put(LEVEL, "1");
                dynamicObjectList.add(rootMap);
            } else if (ParamTypeEnum.BASEDATA.getValue().equals(obj.getString(paramsType))) {
                // A base-data row whose object is missing still adds an empty map here (see
                // getBaseDataMap).
                baseDataList.add(getBaseDataMap(obj, object, name, number, multiple));
            } else if (ParamTypeEnum.ENUM.getValue().equals(obj.getString(paramsType))) {
                baseFieldList.add(getEnumMap(obj, name, number, combo, multiple));
            } else {
                // Any type not matched above becomes a plain field carrying its raw type value.
                baseFieldList.add(getParamMap(obj, paramsType, name, number, dateFormat));
            }
        }
        if (!baseFieldList.isEmpty()) {
            rootList.add(getBaseFieldMap(baseFieldList));
        }
        if (!baseDataList.isEmpty()) {
            rootList.add(getBaseDataMap(baseDataList));
        }
        if (!dynamicObjectList.isEmpty()) {
            rootList.addAll(dynamicObjectList);
        }
        return rootList;
    }

    /**
     * The number of a business-object row's referenced object. A row without it stops the whole
     * build, with the row's number in the message.
     */
    private static String getBizObjectNumber(DynamicObject param, String object, String number) {
        if (null == param.get(object)) {
            throw new KDBizException(String.format(Locale.ROOT,
                    ResManager.loadKDString("编码%s对应的业务对象不存在。", "ParamsUtil_0", "bos-ext-hr", new Object[0]),
                    param.get(number)));
        }
        return ((DynamicObject)param.get(object)).get(NUMBER).toString();
    }

    /**
     * 获取输入参数（数据）
     *
     * @param sceneId 场景Id
     */
    public static List<Map<String, String>> getInputParamData(Long sceneId) {
        // 获取输入参数部分
        DynamicObjectCollection inputParams = RuleEngineHelper.getInputParams(sceneId);
        return getParamNumberList(inputParams, INPUT_PARAMSTYPE, INPUTOBJECT, INPUT_NAME, INPUT_PARAMNUMBER, INPUT_COMBO,
                INPUT_MULTIPLE, INPUT_DATE_FORMAT, INPUT_DYN_PROP);
    }

    /**
     * 获取输出参数（数据）
     *
     * @param sceneId 场景Id
     */
    public static List<Map<String, String>> getOutputParamData(Long sceneId) {
        // 获取输出参数部分
        DynamicObjectCollection outputParams = RuleEngineHelper.getOutputParams(sceneId);
        return getParamNumberList(outputParams, OUTPUT_PARAMSTYPE, OUTPUTOBJECT, OUTPUT_NAME, OUTPUT_PARAMNUMBER,
                OUTPUT_COMBO, OUTPUT_MULTIPLE, OUTPUT_DATE_FORMAT, OUTPUT_DYN_PROP);
    }

    /**
     * Same classification as getParamIdList, but the result is flat. No group nodes are added, and
     * the fields of each business object are appended directly. One business-object row can
     * therefore contribute many entries: level 3 fields, plus level 2 nodes with JSON children for
     * expanded references.
     */
    public static List<Map<String, String>> getParamNumberList(DynamicObjectCollection params, String paramsType,
            String object, String name, String number, String combo, String multiple, String dateFormat,
            String dynProp) {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        for (DynamicObject param : params) {
            if (ParamTypeEnum.DYNAMICOBJECT.getValue().equals(param.getString(paramsType))) {
                String entityNumber = getBizObjectNumber(param, object, number);
                MainEntityType mainEntityType = getDataEntityType(entityNumber);
                // As in getParamIdList, unreadable metadata skips the row rather than failing.
                if (mainEntityType == null) {
                    continue;
                }
                // Expanded fields are appended as they are; each keeps the key form
                // number.entityName.field.
                paramList.addAll(ParamsUtil.initParamAndType(mainEntityType, param.getString(name), param.getString(number), param.getString(dynProp)));
            } else if (ParamTypeEnum.BASEDATA.getValue().equals(param.getString(paramsType))) {
                paramList.add(getBaseDataMap(param, object, name, number, multiple));
            } else if (ParamTypeEnum.ENUM.getValue().equals(param.getString(paramsType))) {
                paramList.add(getEnumMap(param, name, number, combo, multiple));
            } else {
                paramList.add(getParamMap(param, paramsType, name, number, dateFormat));
            }
        }
        return paramList;
    }

    /**
     * Both type and typeDetail take the raw parameter-type value. The date-format column is copied
     * as read, so plain parameters always carry the dateFormat key.
     */
    private static Map<String, String> getParamMap(DynamicObject param, String paramsType, String name, String number,
            String dateFormat) {
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(5);
        paramMap.put(ID, param.getString(number));
        paramMap.put(NUMBER, param.getString(number));
        paramMap.put(TEXT, param.getString(name));
        paramMap.put(NAME, param.getString(name));
        paramMap.put(TYPE, param.getString(paramsType));
        paramMap.put(TYPE_DETAIL, param.getString(paramsType));
        paramMap.put(DATE_FORMAT, param.getString(dateFormat));
        paramMap.put(LEVEL, "2");
        return paramMap;
    }
    
    /**
     * Enum parameters are typed STRING with detail ENUM, and enumList carries the row's combo
     * column unchanged. A multiple value of "1" switches the detail, giving type STRING,
     * typeDetail MUL_ENUM and multiple "1".
     */
    private static Map<String, String> getEnumMap(DynamicObject param, String name, String number, String combo, String multiple) {
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(8);
        paramMap.put(ID, param.getString(number));
        paramMap.put(NUMBER, param.getString(number));
        paramMap.put(TEXT, param.getString(name));
        paramMap.put(NAME, param.getString(name));
        paramMap.put(TYPE, ParamTypeEnum.STRING.getValue());
        paramMap.put(TYPE_DETAIL, ParamTypeEnum.ENUM.getValue());
        paramMap.put(ENUM_LIST, param.getString(combo));
        paramMap.put(LEVEL, "2");
        // 处理多选字段和类型
        String multipleValue = param.getString(multiple);
        if (StringUtils.isNotEmpty(multipleValue)) {
            paramMap.put(PARAM_MULTIPLE, multipleValue);
            paramMap.put(TYPE_DETAIL,
                    isMultiple(multipleValue) ? ParamTypeEnum.MUL_ENUM.getValue() : ParamTypeEnum.ENUM.getValue());
        }
        return paramMap;
    }

    /**
     * Builds a reference entry whose key joins the parameter number, entity number and id with
     * dots. For example, number "applicant" and entity "bos_user" give "applicant.bos_user.id",
     * category "person" and detail DYNAMICOBJECT.
     */
    private static Map<String, String> getBaseDataMap(DynamicObject param, String object, String name, String number, String multiple) {
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(16);
        // Returns an empty map rather than null, so callers that add it to a list or read keys
        // from it get no exception here.
        if (null == param.get(object)) {
            // 基础资料不存在
            return paramMap;
        }
        String entityNumber = ((DynamicObject)param.get(object)).get(NUMBER).toString();
        String category = getCategory(entityNumber);
        paramMap.put(ID, param.getString(number) + "." + entityNumber + "." + ID);
        paramMap.put(NUMBER, param.getString(number) + "." + entityNumber + "." + ID);
        paramMap.put(NAME, param.getString(name));
        paramMap.put(TEXT, param.getString(name));
        paramMap.put(TYPE, ParamTypeEnum.DYNAMICOBJECT.getValue());
        // Admin-org references get their own detail type so they can be told apart from other base
        // data, as getAdminOrgParam does; multi-valued ones are upgraded below.
        paramMap.put(TYPE_DETAIL,
                CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.ADMINORG.getValue()
                        : ParamTypeEnum.DYNAMICOBJECT.getValue());
        paramMap.put(ENTITY_NUMBER, entityNumber);
        paramMap.put(CATEGORY, category);
        paramMap.put(LEVEL, "2");
        // 处理多选字段和类型
        String multipleValue = param.getString(multiple);
        if (StringUtils.isNotEmpty(multipleValue)) {
            paramMap.put(PARAM_MULTIPLE, multipleValue);
            if (isMultiple(multipleValue)) {
                paramMap.put(TYPE_DETAIL,
                        CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.MUL_ADMINORG.getValue()
                                : ParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
            }
        }
        return paramMap;
    }
    
    private static boolean isMultiple(String multiple) {
        return MULTIPLE_TRUE.equals(multiple);
    }

    /**
     * Any failure to load metadata is logged and turned into null. Every caller treats null as
     * "skip this entity", so one unreadable entity never aborts the whole result.
     */
    private static MainEntityType getDataEntityType(String entityNumber) {
        try {
            // 根据编码获取元数据
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception e) {
            LOGGER.error("读取元数据失败！", e);
            return null;
        }
    }

    /**
     * @Description 递归解析表单字段
     */
    private static List<Map<String, String>> initParamAndType(MainEntityType mainEntityType, String name, String number, String dynProp) {
        // Top-level entry point: with no parent property, no ".id" entry is added for the entity
        // itself.
        return initParamAndType(mainEntityType, name, number, dynProp, null);
    }

    /**
     * @Description 递归解析表单字段
     */
    private static List<Map<String, String>> initParamAndType(MainEntityType mainEntityType, String name, String number, String dynProp,
            DynamicProperty parentProp) {
        // Collects date masks from the entity's runtime form layout, keyed by control key, for use
        // when a Date field is classified. Only field controls with a non-empty mask are kept.
        Map<String, String> dateFormatMap = Maps.newHashMapWithExpectedSize(16);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Form), MetaCategory.Form);
        for (ControlAp control : formMeta.getItems()) {
            if (control instanceof FieldAp) {
                String mask = ((FieldAp)control).getMask();
                if (StringUtils.isNotEmpty(mask)) {
                    // Upper-case Y and D are lowered, so "YYYY-MM-DD" becomes "yyyy-MM-dd", the
                    // letters Java date patterns use for calendar year and day of month.
                    dateFormatMap.put(control.getKey(), mask.replaceAll("Y", "y").replaceAll("D", "d"));
                }
            }
        }
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // For a referenced entity, its own id comes first as number + ".id", for example
        // "p.emp.org.id", standing for the reference itself. initParamType then treats that "id"
        // field as a pick from parentProp's entity.
        if (null != parentProp) {
            initParamType(mainEntityType, name, number + ".id", paramList, dynProp, dateFormatMap, parentProp);
        }
        // Each field key becomes number.entityName.field. At the top level that is three segments,
        // such as "p.emp.org"; inside a referenced entity it is five, such as
        // "p.emp.org.bos_org.name". isConfigProp relies on these segment counts.
        for (String key : mainEntityType.getAllFields().keySet()) {
            initParamType(mainEntityType, name, number + "." + mainEntityType.getName() + "." + key, paramList, dynProp,
                    dateFormatMap, parentProp);
        }
        return paramList;
    }

    /**
     * The id field is labelled with the last dotted segment of the incoming name, which is the
     * parent's label: name "Employee.Org" gives "Org". Other fields use their display name, then
     * the joined type's display name, then the raw field key.
     */
    private static String getPropertyName(DynamicProperty property, String field, String name) {
        String fName = "";
        if (null != property.getDisplayName()) {
            fName = property.getDisplayName().getLocaleValue();
        } else if (property instanceof JoinProperty) {
            fName =
                    ((JoinProperty)property).getDynamicComplexPropertyType().getDisplayName().getLocaleValue();
        }
        if (ID.equals(field)) {
            // 获取上级字段名称
            return name.substring(name.lastIndexOf(".") + 1);
        } else {
            return StringUtils.isEmpty(fName) ? field : fName;
        }
    }

    /**
     * Decides whether a field passes the dynProp selection. dynProp is a JSON list of maps whose
     * "Name" holds a field name or a "parent.child" pair, with an optional "fDName" label
     * override. Through resultMap it also returns whether a reference should be expanded and the
     * override label.
     */
    private static boolean isConfigProp(DynamicProperty property, String dynProp, String key,
            Map<String, Object> resultMap) {
        // When nothing is selected every field passes and resultMap stays empty, so callers fall
        // back to no expansion and no label override.
        if (StringUtils.isEmpty(dynProp)) {
            // 未配置字段相当于全部字段
            return true;
        }
        boolean queryChildren = false;
        String displayName = "";
        List<Map<String, String>> dynPropList = SerializationUtils.fromJsonStringToList(dynProp, Map.class);
        List<String> dynPropNumberList =
                dynPropList.stream().map(map -> map.get("Name")).collect(Collectors.toList());
        String[] keys = key.split("\\.");
        int keyLv = keys.length;
        // More than five segments would go deeper than one level of expansion, so such keys are
        // always rejected.
        if (keyLv > 5) {
            return false;
        }
        // keys={ "entryentity","ParticipantsGroup","entryentity","ParticipantYI","name"}
        if (keyLv > 3) {
            // Nested keys are matched as the third segment plus the last segment, that is, parent
            // field and child field. So "p.emp.org.bos_org.name" must be listed as "org.name", and
            // the reference's own "p.emp.org.id" as "org.id". Nested keys get no label override
            // and no further expansion.
            String propNumber = keys[2] + "." + keys[keyLv - 1];
            if (!dynPropNumberList.contains(propNumber)) {
                return false;
            }
        } else {
            // A top-level reference passes if it is listed itself or if any "name." child entry
            // exists. queryChildren is true whenever such a child entry exists, so listing only
            // "org" keeps it a single pick, while listing "org.name" expands it.
            if (property instanceof BasedataProp) {
                // 基础标识，判断子字段是否被选择
                queryChildren = dynPropNumberList.stream().anyMatch(str -> str.startsWith(property.getName() + "."));
                if (!dynPropNumberList.contains(property.getName()) && !queryChildren) {
                    return false;
                }
            } else {
                // 非基础资料判断是否被选择
                if (!dynPropNumberList.contains(property.getName())) {
                    return false;
                }
            }
            // When several entries match, the last one with a non-empty fDName supplies the label.
            for (Map<String, String> dynPropMap : dynPropList) {
                if (property.getName().equals(dynPropMap.get("Name"))) {
                    if (StringUtils.isNotEmpty(dynPropMap.get("fDName"))) {
                        displayName = dynPropMap.get("fDName");
                        try {
                            // fDName may be a JSON map of localized texts, reduced to the current
                            // locale's value; if parsing fails, the raw string already assigned is
                            // kept.
                            displayName = LocaleString.fromMap(SerializationUtils.fromJsonString(displayName, Map.class))
                                    .getLocaleValue();
                        } catch (Exception e) {
                            // 非JSON格式时保留原字符串
                        }
                    }
                }
            }
        }
        resultMap.put("queryChildren", queryChildren);
        resultMap.put("displayName", displayName);
        return true;
    }

    /**
     * A configured label replaces the field label outright.
     */
    private static String getText(String displayName, DynamicProperty property, String field, String name) {
        String fName = getPropertyName(property, field, name);
        return StringUtils.isNotEmpty(displayName) ? displayName : fName;
    }

    /**
     * The name is a dotted path of labels: parent name "Employee" and field label "Org" give
     * "Employee.Org", which nested calls receive and extend. A configured label replaces the whole
     * path.
     */
    private static String getName(String displayName, DynamicProperty property, String field, String name) {
        String fName = getPropertyName(property, field, name);
        return StringUtils.isNotEmpty(displayName) ? displayName : name + "." + fName;
    }

    /**
     * Classifies one field key into a level-3 entry appended to paramList. Nothing is appended
     * when the field is unknown to the entity, is not selected, or is an expandable reference
     * whose metadata cannot be read.
     */
    private static void initParamType(MainEntityType mainEntityType, String name, String key,
            List<Map<String, String>> paramList, String dynProp, Map<String, String> dateFormatMap, DynamicProperty parentProp) {
        // 根据key获取对应字段
        String field = key.substring(key.lastIndexOf('.') + 1);
        DynamicProperty property = mainEntityType.getProperty(field);
        if (null == property) {
            return;
        }
        Map<String, Object> resultMap = new HashMap<>();
        if (!isConfigProp(property, dynProp, key, resultMap)) {
            return;
        }
        boolean queryChildren = (boolean)resultMap.getOrDefault("queryChildren", false);
        String displayName = (String)resultMap.getOrDefault("displayName", "");
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(5);
        paramMap.put(ID, key);
        paramMap.put(NUMBER, key);
        paramMap.put(LEVEL, "3");
        // 获取字段名称
        String text = getText(displayName, property, field, name);
        // name is reassigned here, so the recursive call below receives the full label path as its
        // prefix.
        name = getName(displayName, property, field, name);
        paramMap.put(TEXT, text);
        paramMap.put(NAME, name);
        String type = property.getPropertyType().getTypeName();
        // The "id" field stands for the enclosing reference, so its entity number and multiplicity
        // come from parentProp. With no parent, the entity number and category are both empty
        // strings.
        if (ID.equals(field)) {
            // 基础资料标识，处理为基础资料字段
            String entityNumber = getEntityNumber(parentProp);
            String category = getCategory(entityNumber);
            paramMap.put(ID, key);
            paramMap.put(NUMBER, key);
            paramMap.put(TYPE, ParamTypeEnum.DYNAMICOBJECT.getValue());
            paramMap.put(TYPE_DETAIL,
                    CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.ADMINORG.getValue()
                            : ParamTypeEnum.DYNAMICOBJECT.getValue());
            paramMap.put(ENTITY_NUMBER, entityNumber);
            paramMap.put(CATEGORY, category);
            if (parentProp instanceof MulBasedataProp) {
                paramMap.put(PARAM_MULTIPLE, MULTIPLE_TRUE);
                paramMap.put(TYPE_DETAIL,
                        CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.MUL_ADMINORG.getValue()
                                : ParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
            }
        } else {
            // Type names are compared as strings. String-like types become STRING, and setEnumList
            // may upgrade combo-style fields to ENUM or MUL_ENUM.
            if ("java.lang.String".equals(type) || "java.lang.Byte".equals(type)
                    || "java.lang.Character".equals(type) || "kd.bos.dataentity.entity.ILocaleString".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.STRING.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.STRING.getValue());

                setEnumList(property, paramMap);
                
            } else if ("java.util.Date".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.DATE.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.DATE.getValue());
                // The format is looked up by property name, which relies on form control keys
                // matching field keys. Without a mask, the dateFormat key is absent.
                if (StringUtils.isNotEmpty(dateFormatMap.get(property.getName()))) {
                    paramMap.put(DATE_FORMAT, dateFormatMap.get(property.getName()));
                }
            } else if ("java.lang.Short".equals(type) || "java.lang.Integer".equals(type)
                    || "java.lang.Long".equals(type) || "java.lang.Float".equals(type)
                    || "java.lang.Double".equals(type) || "java.math.BigDecimal".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.NUMBER.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.NUMBER.getValue());
            } else if ("java.lang.Boolean".equals(type) || "boolean".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.BOOLEAN.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.BOOLEAN.getValue());
                // Booleans carry a fixed two-option list, with yes mapped to true and no to false,
                // so they can be offered like an enum.
                paramMap.put(ENUM_LIST, SerializationUtils.toJsonString(getBoolean()));
            } else if ("kd.bos.dataentity.entity.DynamicObject".equals(type)) {
                // 处理为引用基础资料子字段
                String entityNumber = getEntityNumber(property);
                // An expanded reference becomes a level-2 node whose children are the referenced
                // entity's selected fields, built with this property as parent. Its id key is then
                // dropped, so only its children carry ids.
                if (queryChildren) {
                    MainEntityType childMainEntityType = getDataEntityType(entityNumber);
                    if (childMainEntityType == null) {
                        // 元数据不存在或无法读取即不返回
                        return;
                    }
                    paramMap.put(LEVEL, "2");
                    paramMap.put(CHILDREN,
                            SerializationUtils.toJsonString(initParamAndType(childMainEntityType, name, key, dynProp, property)));
                    paramMap.remove(ID);
                } else {
                    String category = getCategory(entityNumber);
                    // An unexpanded reference is picked through its id: key "p.emp.org" becomes
                    // "p.emp.org.id", typed like getBaseDataMap's entries.
                    paramMap.put(ID, key + "." + ID);
                    paramMap.put(NUMBER, key + "." + ID);
                    paramMap.put(TYPE, ParamTypeEnum.DYNAMICOBJECT.getValue());
                    paramMap.put(TYPE_DETAIL,
                            CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.ADMINORG.getValue()
                                    : ParamTypeEnum.DYNAMICOBJECT.getValue());
                    paramMap.put(ENTITY_NUMBER, entityNumber);
                    paramMap.put(CATEGORY, category);
                    if (property instanceof MulBasedataProp) {
                        paramMap.put(PARAM_MULTIPLE, MULTIPLE_TRUE);
                        paramMap.put(TYPE_DETAIL,
                                CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.MUL_ADMINORG.getValue()
                                        : ParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
                    }
                }
            } else {
                // Any other type name is treated as STRING, with no enum check.
                paramMap.put(TYPE, ParamTypeEnum.STRING.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.STRING.getValue());
            }
        }
        paramList.add(paramMap);
    }

    /**
     * @Description 是否人力云默认组织
     */
    public static boolean isAdminOrg(String entityNumber) {
        // Only this entity number counts as admin org; getCategory and the ADMINORG detail types
        // depend on it.
        return "haos_adminorghr".equals(entityNumber);
    }

    /**
     * @Description 是否默认用户
     */
    private static boolean isPerson(String entityNumber) {
        return "hsas_personhr".equals(entityNumber) || "bos_user".equals(entityNumber);
    }

    /**
     * @Description 获取字段类型
     */
    private static String getCategory(String entityNumber) {
        // Maps an entity number to "adminOrg", "person" or an empty string. The empty string,
        // never null, covers every other entity, including an empty number.
        if (ParamsUtil.isAdminOrg(entityNumber)) {
            return CATEGORY_ADMINORG;
        } else if (ParamsUtil.isPerson(entityNumber)) {
            return "person";
        }
        return "";
    }

    /**
     * @Description 获取关联的基础资料编码
     */
    private static String getEntityNumber(Object property) {
        // Accepts a single or multi base-data property or a plain entity number. Anything else,
        // null included, gives an empty string.
        String entityNumber = "";
        if (property instanceof BasedataProp) {
            entityNumber = ((BasedataProp)property).getBaseEntityId();
        } else if (property instanceof MulBasedataProp) {
            entityNumber = ((MulBasedataProp)property).getBaseEntityId();
        } else if (property instanceof String) {
            entityNumber = (String)property;
        }
        return entityNumber;
    }

    /**
     * @Description 获取布尔类型下拉选项
     */
    private static List<Map<String, Object>> getBoolean() {
        // Built anew on each call and serialized by callers into the enumList string. Each option
        // holds a localized label under name and a Boolean under value.
        List<Map<String, Object>> booleanList = Lists.newArrayListWithExpectedSize(2);
        Map<String, Object> trueMap = Maps.newHashMapWithExpectedSize(2);
        LocaleString trueString = new LocaleString(ResManager.loadKDString("是", "ParamsUtil_1", "bos-ext-hr", new Object[0]));
        trueMap.put("name", trueString);
        trueMap.put("value", Boolean.TRUE);
        booleanList.add(trueMap);

        Map<String, Object> falseMap = Maps.newHashMapWithExpectedSize(2);
        LocaleString falseString = new LocaleString(ResManager.loadKDString("否", "ParamsUtil_2", "bos-ext-hr", new Object[0]));
        falseMap.put("name", falseString);
        falseMap.put("value", Boolean.FALSE);
        booleanList.add(falseMap);
        return booleanList;
    }


    /**
     * 获取输入参数（根据类型分组返回）
     * 
     * @param sceneId 场景标识
     */
    public static Map<String, List<Map<String, String>>> getInputValueParamMap(Long sceneId) {
        // 获取输入参数部分
        DynamicObjectCollection inputParams = RuleEngineHelper.getInputParams(sceneId);
        // Only input rows are grouped; getParamIdMap reads the input column names directly.
        return getParamIdMap(inputParams);
    }

    /**
     * Groups input parameters by type key, so all candidates of a given type can be found
     * together. Each key maps to level-1 group nodes that hold only entries of that key. Plain
     * types use their raw type, enums use their detail type, and references append "_" and the
     * entity number.
     */
    private static Map<String, List<Map<String, String>>> getParamIdMap(DynamicObjectCollection params) {
        Map<String, List<Map<String, String>>> paramMap = Maps.newHashMapWithExpectedSize(100);
        Map<String, List<Map<String, String>>> dynamicObjectMap = Maps.newHashMapWithExpectedSize(100);
        Map<String, List<Map<String, String>>> baseObjectParamMap = Maps.newHashMapWithExpectedSize(100);
        Map<String, List<Map<String, String>>> baseDataParamMap = Maps.newHashMapWithExpectedSize(100);
        for (DynamicObject obj : params) {
            String type = obj.getString(INPUT_PARAMSTYPE);
            if (ParamTypeEnum.DYNAMICOBJECT.getValue().equals(type)) {
                // Each business-object row gets its own type map. One root node per type key is
                // then added, labelled with the row's name and holding only that type's fields.
                Map<String, List<Map<String, String>>> dynamicObjectParamMap = Maps.newHashMapWithExpectedSize(100);
                String entityNumber = getBizObjectNumber(obj, INPUTOBJECT, INPUT_PARAMNUMBER);
                MainEntityType mainEntityType = getDataEntityType(entityNumber);
                if (mainEntityType == null) {
                    // 元数据不存在或无法读取即不返回
                    continue;
                }
                ParamsUtil.initParamAndTypeMap(mainEntityType, obj.getString(INPUT_NAME), obj.getString(INPUT_PARAMNUMBER),
                        dynamicObjectParamMap, obj.getString(INPUT_DYN_PROP), null);
                for (String key : dynamicObjectParamMap.keySet()) {
                    Map<String, String> rootMap = Maps.newHashMapWithExpectedSize(2);
                    rootMap.put(TEXT, obj.getString(INPUT_NAME));
                    rootMap.put(CHILDREN, SerializationUtils.toJsonString(dynamicObjectParamMap.get(key)));
                    List<Map<String, String>> typeList =
                            dynamicObjectMap.getOrDefault(key, Lists.newArrayListWithCapacity(100));
                    typeList.add(rootMap);
                    dynamicObjectMap.put(key, typeList);
                }
            } else if (ParamTypeEnum.BASEDATA.getValue().equals(type)) {
                Map<String, String> baseDataMap = getBaseDataMap(obj, INPUTOBJECT, INPUT_NAME, INPUT_PARAMNUMBER, INPUT_MULTIPLE);
                // Base data is keyed by detail type and entity number; detail DYNAMICOBJECT and
                // "bos_user" give DYNAMICOBJECT's value + "_bos_user".
                String typeKey = baseDataMap.get(TYPE_DETAIL) + "_" + baseDataMap.get(ENTITY_NUMBER);
                List<Map<String, String>> typeList = baseDataParamMap.getOrDefault(typeKey, Lists.newArrayListWithCapacity(100));
                typeList.add(baseDataMap);
                baseDataParamMap.put(typeKey, typeList);
                // A single-valued pick is also filed under the "mul_" key, so it is listed where a
                // multi-valued pick of the same entity is looked up. Multi-valued picks are never
                // filed under single keys.
                if (!isMultiple(obj.getString(INPUT_MULTIPLE))) {
                    typeKey = "mul_" + typeKey;
                    typeList = baseDataParamMap.getOrDefault(typeKey, Lists.newArrayListWithCapacity(100));
                    typeList.add(baseDataMap);
                    baseDataParamMap.put(typeKey, typeList);
                }
            } else if (ParamTypeEnum.ENUM.getValue().equals(type)) {
                // Enums are keyed by detail type alone. As with base data, a single-valued enum is
                // also filed under "mul_" plus its key.
                String typeDetail = isMultiple(obj.getString(INPUT_MULTIPLE)) ? ParamTypeEnum.MUL_ENUM.getValue()
                        : ParamTypeEnum.ENUM.getValue();
                // Unlike getEnumMap, this entry carries no enumList, multiple or level key.
                Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
                map.put(ID, obj.getString(INPUT_PARAMNUMBER));
                map.put(NUMBER, obj.getString(INPUT_PARAMNUMBER));
                map.put(TEXT, obj.getString(INPUT_NAME));
                map.put(NAME, obj.getString(INPUT_NAME));
                map.put(TYPE, ParamTypeEnum.STRING.getValue());
                map.put(TYPE_DETAIL, typeDetail);

                List<Map<String, String>> typeList = baseObjectParamMap.getOrDefault(typeDetail, Lists.newArrayListWithCapacity(100));
                typeList.add(map);
                baseObjectParamMap.put(typeDetail, typeList);

                if (ParamTypeEnum.ENUM.getValue().equals(typeDetail)) {
                    typeDetail = "mul_" + typeDetail;
                    typeList = baseObjectParamMap.getOrDefault(typeDetail, Lists.newArrayListWithCapacity(100));
                    typeList.add(map);
                    baseObjectParamMap.put(typeDetail, typeList);
                }
            } else {
                Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
                map.put(ID, obj.getString(INPUT_PARAMNUMBER));
                map.put(NUMBER, obj.getString(INPUT_PARAMNUMBER));
                map.put(TEXT, obj.getString(INPUT_NAME));
                map.put(NAME, obj.getString(INPUT_NAME));
                // Other types use the raw type value as key, with no "mul_" copy.
                map.put(TYPE, type);
                map.put(TYPE_DETAIL, type);
                map.put(DATE_FORMAT, obj.getString(INPUT_DATE_FORMAT));
                List<Map<String, String>> typeList =
                        baseObjectParamMap.getOrDefault(type, Lists.newArrayListWithCapacity(100));
                typeList.add(map);
                baseObjectParamMap.put(type, typeList);
            }
        }
        // 合并基础属性、基础资料、表单字段
        if (!baseObjectParamMap.isEmpty()) {
            // Within each key, groups are appended in a fixed order: basic attributes, then base
            // data, then business-object roots, as in getParamIdList. The order of the keys
            // themselves follows HashMap iteration and is not defined.
            for (String key : baseObjectParamMap.keySet()) {
                List<Map<String, String>> typeList =
                        paramMap.getOrDefault(key, Lists.newArrayListWithCapacity(100));
                typeList.add(getBaseFieldMap(baseObjectParamMap.get(key)));
                paramMap.put(key, typeList);
            }
        }
        if (!baseDataParamMap.isEmpty()) {
            for (String key : baseDataParamMap.keySet()) {
                List<Map<String, String>> typeList =
                        paramMap.getOrDefault(key, Lists.newArrayListWithCapacity(100));
                typeList.add(getBaseDataMap(baseDataParamMap.get(key)));
                paramMap.put(key, typeList);
            }
        }
        if (!dynamicObjectMap.isEmpty()) {
            for (String key : dynamicObjectMap.keySet()) {
                List<Map<String, String>> typeList =
                        paramMap.getOrDefault(key, Lists.newArrayListWithCapacity(100));
                typeList.addAll(dynamicObjectMap.get(key));
                paramMap.put(key, typeList);
            }
        }
        return paramMap;
    }

    /**
     * Wraps entries in the level-1 basic-attributes group node, with children serialized as JSON
     * and the label loaded from the resource bundle.
     */
    private static Map<String, String> getBaseFieldMap(List<Map<String, String>> children) {
        Map<String, String> baseFieldMap = Maps.newHashMapWithExpectedSize(2);
        baseFieldMap.put(TEXT, ResManager.loadKDString("基本属性", "ParamsUtil_3", "bos-ext-hr", new Object[0]));
        baseFieldMap.put(CHILDREN, SerializationUtils.toJsonString(children));
        baseFieldMap.put(LEVEL, "1");
        return baseFieldMap;
    }

    /**
     * Same shape as getBaseFieldMap under the base-data label. It is overloaded with the row-level
     * getBaseDataMap, and the argument type selects which one runs.
     */
    private static Map<String, String> getBaseDataMap(List<Map<String, String>> children) {
        Map<String, String> baseDataMap = Maps.newHashMapWithExpectedSize(2);
        baseDataMap.put(TEXT, ResManager.loadKDString("基础资料", "ParamsUtil_4", "bos-ext-hr", new Object[0]));
        baseDataMap.put(CHILDREN, SerializationUtils.toJsonString(children));
        baseDataMap.put(LEVEL, "1");
        return baseDataMap;
    }

    /**
     * Map-building twin of initParamAndType. It skips the date-mask lookup and always adds number
     * + ".id" first, even at the top level where parentProp is null. It then adds every field key
     * of the entity, all filed into the shared paramMap.
     */
    private static void initParamAndTypeMap(MainEntityType mainEntityType, String name, String number,
            Map<String, List<Map<String, String>>> paramMap, String dynProp, DynamicProperty parentProp) {
        ParamsUtil.initParamTypeMap(mainEntityType, name, number + ".id", paramMap, dynProp, parentProp);
        for (String key : mainEntityType.getAllFields().keySet()) {
            ParamsUtil.initParamTypeMap(mainEntityType, name, number + "." + mainEntityType.getName() + "." + key,
                    paramMap, dynProp, parentProp);
        }
    }

    /**
     * Classifies one field the same way as initParamType, but files it into typeGroupMap under its
     * type key instead of appending it to a list. These entries carry no level or date format.
     */
    private static void initParamTypeMap(MainEntityType mainEntityType, String name, String key,
            Map<String, List<Map<String, String>>> typeGroupMap, String dynProp, DynamicProperty parentProp) {
        // 根据key获取对应字段
        String field = key.substring(key.lastIndexOf('.') + 1);
        DynamicProperty property = mainEntityType.getProperty(field);
        if (null == property) {
            return;
        }
        Map<String, Object> resultMap = new HashMap<>();
        if (!isConfigProp(property, dynProp, key, resultMap)) {
            return;
        }
        boolean queryChildren = (boolean)resultMap.getOrDefault("queryChildren", false);
        String displayName = (String)resultMap.getOrDefault("displayName", "");
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(16);
        paramMap.put(ID, key);
        paramMap.put(NUMBER, key);
        // 获取字段名称
        String text = getText(displayName, property, field, name);
        name = getName(displayName, property, field, name);
        paramMap.put(TEXT, text);
        paramMap.put(NAME, name);
        String type = property.getPropertyType().getTypeName();
        if (ID.equals(field)) {
            // 基础资料标识，处理为基础资料字段
            String entityNumber = getEntityNumber(parentProp);
            String category = getCategory(entityNumber);
            paramMap.put(ID, key);
            paramMap.put(NUMBER, key);
            paramMap.put(TYPE, ParamTypeEnum.DYNAMICOBJECT.getValue());
            paramMap.put(TYPE_DETAIL,
                    CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.ADMINORG.getValue()
                            : ParamTypeEnum.DYNAMICOBJECT.getValue());
            paramMap.put(ENTITY_NUMBER, entityNumber);
            paramMap.put(CATEGORY, category);
            if (parentProp instanceof MulBasedataProp) {
                paramMap.put(PARAM_MULTIPLE, MULTIPLE_TRUE);
                paramMap.put(TYPE_DETAIL,
                        CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.MUL_ADMINORG.getValue()
                                : ParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
            }
        } else {
            if ("java.lang.String".equals(type) || "java.lang.Byte".equals(type)
                    || "java.lang.Character".equals(type) || "kd.bos.dataentity.entity.ILocaleString".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.STRING.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.STRING.getValue());

                setEnumList(property, paramMap);
            } else if ("java.util.Date".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.DATE.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.DATE.getValue());
            } else if ("java.lang.Short".equals(type) || "java.lang.Integer".equals(type)
                    || "java.lang.Long".equals(type) || "java.lang.Float".equals(type)
                    || "java.lang.Double".equals(type) || "java.math.BigDecimal".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.NUMBER.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.NUMBER.getValue());
            } else if ("java.lang.Boolean".equals(type) || "boolean".equals(type)) {
                paramMap.put(TYPE, ParamTypeEnum.BOOLEAN.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.BOOLEAN.getValue());
                paramMap.put(ENUM_LIST, SerializationUtils.toJsonString(getBoolean()));
            } else if ("kd.bos.dataentity.entity.DynamicObject".equals(type)) {
                // 处理为引用基础资料子字段
                String entityNumber = getEntityNumber(property);
                if (queryChildren) {
                    MainEntityType childMainEntityType = getDataEntityType(entityNumber);
                    if (childMainEntityType == null) {
                        // 元数据不存在或无法读取即不返回
                        return;
                    }

                    // An expanded reference adds no node of its own. Its selected child fields are
                    // filed straight into the same typeGroupMap, under the same kind of type keys
                    // as top-level fields.
                    ParamsUtil.initParamAndTypeMap(childMainEntityType, name, key, typeGroupMap, dynProp, property);
                    return;
                } else {
                    String category = getCategory(entityNumber);
                    paramMap.put(ID, key + "." + ID);
                    paramMap.put(NUMBER, key + "." + ID);
                    paramMap.put(TYPE, ParamTypeEnum.DYNAMICOBJECT.getValue());
                    paramMap.put(TYPE_DETAIL,
                            CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.ADMINORG.getValue()
                                    : ParamTypeEnum.DYNAMICOBJECT.getValue());
                    paramMap.put(ENTITY_NUMBER, entityNumber);
                    paramMap.put(CATEGORY, category);
                    if (property instanceof MulBasedataProp) {
                        paramMap.put(PARAM_MULTIPLE, MULTIPLE_TRUE);
                        paramMap.put(TYPE_DETAIL,
                                CATEGORY_ADMINORG.equals(category) ? ParamTypeEnum.MUL_ADMINORG.getValue()
                                        : ParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
                    }
                }
            } else {
                paramMap.put(TYPE, ParamTypeEnum.STRING.getValue());
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.STRING.getValue());
            }
        }
        String typeDetail = paramMap.get(TYPE_DETAIL);
        // The entity number is added only when there is one. A reference to "haos_adminorghr"
        // gives ADMINORG's value + "_haos_adminorghr", while a number field gives NUMBER's value
        // alone.
        String typeKey = StringUtils.isNotEmpty(paramMap.get(ENTITY_NUMBER))
                ? typeDetail + "_" + paramMap.get(ENTITY_NUMBER) : typeDetail;
        List<Map<String, String>> typeList = typeGroupMap.getOrDefault(typeKey, Lists.newArrayListWithCapacity(100));
        typeList.add(paramMap);
        typeGroupMap.put(typeKey, typeList);

        // 处理多选类型字段
        if (ParamTypeEnum.ENUM.getValue().equals(typeDetail)
                || ParamTypeEnum.DYNAMICOBJECT.getValue().equals(typeDetail)
                || ParamTypeEnum.ADMINORG.getValue().equals(typeDetail)) {
            typeKey = "mul_" + typeKey;
            List<Map<String, String>> mulTypeList = typeGroupMap.getOrDefault(typeKey, Lists.newArrayListWithCapacity(100));
            mulTypeList.add(paramMap);
            typeGroupMap.put(typeKey, mulTypeList);
        }

    }

    /**
     * Only fields whose filter control type is "enum" are upgraded: their combo items are
     * serialized into enumList and the detail becomes ENUM. Multi-select combos get MUL_ENUM and
     * multiple "1" instead; other string fields stay STRING.
     */
    private static void setEnumList(DynamicProperty property, Map<String, String> paramMap) {
        String controlType = ((FieldProp)property).getFilterControlType();
        if ("enum".equals(controlType)) {
            List<ValueMapItem> mapItemList = ((ComboProp)property).getComboItems();
            paramMap.put(ENUM_LIST, SerializationUtils.toJsonString(mapItemList));
            paramMap.put(TYPE_DETAIL, ParamTypeEnum.ENUM.getValue());
            if (property instanceof MulComboProp) {
                paramMap.put(PARAM_MULTIPLE, MULTIPLE_TRUE);
                paramMap.put(TYPE_DETAIL, ParamTypeEnum.MUL_ENUM.getValue());
            }
        }
    }
    
    /**
     * Returns a map from parameter number to name for every input entry whose detail type is
     * exactly ADMINORG, found in the flat list or inside any JSON children. Entries typed
     * MUL_ADMINORG are not included, and a repeated number keeps the last name.
     */
    public static Map<String, String> getAdminOrgParam(Long sceneId) {
        Map<String, String> orgParamMap = Maps.newHashMapWithExpectedSize(8);
        List<Map<String, String>> inputParamList = ParamsUtil.getInputParamData(sceneId);
        getAdminOrgParam(inputParamList, orgParamMap);
        return orgParamMap;
    }
    
    private static void getAdminOrgParam(List<Map<String, String>> inputParamList, Map<String, String> orgParamMap) {
        for (Map<String, String> inputParam : inputParamList) {
            if (ParamTypeEnum.ADMINORG.getValue().equals(inputParam.get(TYPE_DETAIL))) {
                orgParamMap.put(inputParam.get(NUMBER), inputParam.get(NAME));
            } else if (inputParam.containsKey(CHILDREN)){
                // Children strings are parsed back into maps and searched recursively, which
                // reaches the fields of expanded references.
                List<Map<String, String>> children = 
                        SerializationUtils.fromJsonStringToList(inputParam.get(CHILDREN), Map.class);
                getAdminOrgParam(children, orgParamMap);
            }
        }
    }
    
}
