package kd.bos.ext.hr.ruleengine.utils;

import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Helpers for the values the rule-engine controls hold.
 */
public class RuleUtil {

    private RuleUtil() {}

    /**
     * The condition JSON with the label of each condition's parameter ("paramName") taken anew from the
     * current input parameters of its scene ("sceneId"), so that renamed parameters and fields show their
     * new names. Without a scene the value is returned as it is; a parameter no longer in the scene keeps
     * its old label.
     */
    @SuppressWarnings("unchecked")
    public static String getNewestConditionValue(String conditionValue) {
        Map<String, Object> condition = SerializationUtils.fromJsonString(conditionValue, Map.class);
        Object sceneId = condition.get("sceneId");
        if (sceneId == null) {
            return conditionValue;
        }
        Map<String, String> paramNames = Maps.newHashMapWithExpectedSize(16);
        putParamNames(ParamsUtil.getInputParamData(Long.valueOf(sceneId.toString())), paramNames);
        List<Map<String, Object>> conditionList = (List<Map<String, Object>>) condition.get("conditionList");
        if (conditionList != null) {
            for (Map<String, Object> conditionInfo : conditionList) {
                String paramName = paramNames.get(String.valueOf(conditionInfo.get("param")));
                if (paramName != null) {
                    conditionInfo.put("paramName", paramName);
                }
            }
        }
        return SerializationUtils.toJsonString(condition);
    }

    /**
     * Parameter number to name, through the JSON children of expanded references.
     */
    @SuppressWarnings("unchecked")
    private static void putParamNames(List<Map<String, String>> params, Map<String, String> paramNames) {
        for (Map<String, String> param : params) {
            if (param.containsKey("children")) {
                putParamNames(SerializationUtils.fromJsonStringToList(param.get("children"), Map.class), paramNames);
            } else {
                paramNames.put(param.get("number"), param.get("name"));
            }
        }
    }
}
