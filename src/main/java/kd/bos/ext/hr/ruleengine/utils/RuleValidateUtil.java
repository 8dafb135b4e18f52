/*
 * Validates rule-engine configuration and gathers localized error messages in a RuleValidateInfo
 * rather than throwing on bad input. Most public checks come in two forms: one takes a JSON string
 * and deserializes it with SerializationUtils, and one works on the parsed info objects. Composite
 * checks such as validDecisionTable and validTarget run their part checks in a fixed order and
 * merge the messages through addMsgs and getMsgList, so messages appear in that order. Numeric
 * values in every part go through validNumber, and a string key from the constants below picks the
 * wording of each message. Most loops keep going after a problem, so one call can report several
 * messages.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.ruleengine.enums.ParamTypeEnum;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionConditionParamInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionParamInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableBodyInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableHeadInfo;
import kd.bos.ext.hr.ruleengine.infos.DecisionTableInfo;
import kd.bos.ext.hr.ruleengine.infos.ResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RosterInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleResultInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleRosterConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

/**
 * 规则保存校验工具类
 */
public class RuleValidateUtil {

    /**
     * Regexes, each matched against the whole operator string, that mark operators needing no
     * comparison value: anything of at least two characters ending in d, w, m or y, anything
     * ending in an underscore, optional digits and q (for example "abc_12q"), and the two exact
     * strings "is_null" and "is_not_null"; isNeedValue returns false on the first match.
     */
    private static final String[] patterns = {"^.+d$", "^.+w$", "^.+m$", "^.+_\\d*q$", "^.+y$", "is_null", "is_not_null"};

    /**
     * Keys passed to validNumber and validResult; the private get...Msg methods switch on them to
     * choose message wording, and an unknown key falls through to a generic default message.
     */
    private static final String DECISION_TABLE_CONDITION = "decisionTableCondition";
    private static final String DECISION_TABLE_RESULT = "decisionTableResult";
    private static final String ROSTER_RESULT = "rosterResult";
    private static final String RULE_RESULT = "ruleResult";
    private static final String DEFAULT_RESULT = "defaultResult";
    private static final String TARGET_RESULT = "targetResult";
    private static final String TARGET_ELSE = "targetElse";
    private static final String RULE_CONDITION = "ruleCondition";
    private static final String RULE_TEST = "ruleTest";

    /**
     * Deserializes the whole decision table, then checks the head first and the body second.
     */
    public static RuleValidateInfo validDecisionTable(String decisionTableJson) {
        DecisionTableInfo decisionTableInfo = SerializationUtils.fromJsonString(decisionTableJson, DecisionTableInfo.class);
        return validDecisionTable(decisionTableInfo);
    }

    /**
     * Head messages come first; the body's messages are appended after them, so a caller sees all
     * problems from both parts in one result.
     */
    public static RuleValidateInfo validDecisionTable(DecisionTableInfo decisionTableInfo) {
        RuleValidateInfo info = validDecisionTableHead(decisionTableInfo.getTableHead());
        info.addMsgs(validDecisionTableBody(decisionTableInfo.getTableBody()).getMsgList());
        return info;
    }

    public static RuleValidateInfo validDecisionTableHead(String decisionTableHeadJson) {
        DecisionTableHeadInfo decisionTableHeadInfo = SerializationUtils.fromJsonString(decisionTableHeadJson, DecisionTableHeadInfo.class);
        return validDecisionTableHead(decisionTableHeadInfo);
    }

    /**
     * Condition parameters are checked before result parameters, and both message lists end up in
     * the condition check's info object.
     */
    public static RuleValidateInfo validDecisionTableHead(DecisionTableHeadInfo decisionTableHeadInfo) {
        RuleValidateInfo info = validDecisionTableConditionParams(decisionTableHeadInfo.getConditionParams());
        info.addMsgs(validDecisionTableResultParams(decisionTableHeadInfo.getResultParams()).getMsgList());
        return info;
    }

    public static RuleValidateInfo validDecisionTableConditionParams(String conditionParamsJson) {
        List<DecisionConditionParamInfo> conditionParams = SerializationUtils.fromJsonStringToList(conditionParamsJson, DecisionConditionParamInfo.class);
        return validDecisionTableConditionParams(conditionParams);
    }

    /**
     * A null or empty list yields the single "configure condition parameters" message; otherwise
     * each parameter is checked for a name and a comparison operator, and both problems can be
     * reported for the same parameter.
     */
    public static RuleValidateInfo validDecisionTableConditionParams(List<DecisionConditionParamInfo> conditionParams) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (conditionParams != null && !conditionParams.isEmpty()) {
            for (int i = 0; i < conditionParams.size(); i++) {
                DecisionConditionParamInfo conditionParamInfo = conditionParams.get(i);
                if (StringUtils.isEmpty(conditionParamInfo.getName())) {
                    // The position in the message comes from the parameter's own getIndex() as
                    // stored, not from the loop counter i, and no 1 is added here.
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件参数名称", "RuleValidateUtil_decisionTable_headCondition_1", "bos-ext-hr", new Object[0]), conditionParamInfo.getIndex()));
                }

                // The operator is a map, and only its "value" entry counts; a missing map or an
                // empty "value" both count as an unset operator.
                if (null == conditionParamInfo.getOpt() || StringUtils.isEmpty((String)conditionParamInfo.getOpt().get("value"))) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件参数比较符", "RuleValidateUtil_decisionTable_headCondition_2", "bos-ext-hr", new Object[0]), conditionParamInfo.getIndex()));
                }
            }
        } else {
            info.addMsg(ResManager.loadKDString("请配置条件参数", "RuleValidateUtil_decisionTable_headCondition_0", "bos-ext-hr", new Object[0]));
        }

        return info;
    }

    public static RuleValidateInfo validDecisionTableResultParams(String resultParamsJson) {
        List<DecisionParamInfo> resultParams = SerializationUtils.fromJsonStringToList(resultParamsJson, DecisionParamInfo.class);
        return validDecisionTableResultParams(resultParams);
    }

    /**
     * Same pattern as the condition parameters: an empty or null list gives one message, and
     * otherwise each result parameter needs a name, reported with its stored index.
     */
    public static RuleValidateInfo validDecisionTableResultParams(List<DecisionParamInfo> resultParams) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (resultParams != null && !resultParams.isEmpty()) {
            for (int i = 0; i < resultParams.size(); i++) {
                DecisionParamInfo resultParamInfo = resultParams.get(i);
                if (StringUtils.isEmpty(resultParamInfo.getName())) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个条件结果名称", "RuleValidateUtil_decisionTable_headResult_1", "bos-ext-hr", new Object[0]), resultParamInfo.getIndex()));
                }
            }
        } else {
            info.addMsg(ResManager.loadKDString("请配置条件结果", "RuleValidateUtil_decisionTable_headResult_0", "bos-ext-hr", new Object[0]));
        }

        return info;
    }

    public static RuleValidateInfo validDecisionTableBody(String decisionTableBodyJson) {
        List<DecisionTableBodyInfo> decisionTableBodyList = SerializationUtils.fromJsonStringToList(decisionTableBodyJson, DecisionTableBodyInfo.class);
        return validDecisionTableBody(decisionTableBodyList);
    }

    /**
     * Each body row needs at least one usable condition cell and at least one non-empty result
     * cell. Row numbers in messages are 1-based (i + 1). The list is iterated directly, so the
     * caller must pass a list, not null.
     */
    public static RuleValidateInfo validDecisionTableBody(List<DecisionTableBodyInfo> decisionTableBodyList) {
        RuleValidateInfo info = new RuleValidateInfo();

        for (int i = 0; i < decisionTableBodyList.size(); i++) {
            // Both flags are reset per row, so a filled row never covers for an empty one.
            boolean hasCondition = false;
            boolean hasResult = false;
            Map<String, Map<String, String>> conditionValue = decisionTableBodyList.get(i).getConditionValue();
            if (conditionValue != null && !conditionValue.isEmpty()) {
                for (Map<String, String> value : conditionValue.values()) {
                    // Cell values are trimmed first, so a value made only of spaces counts as
                    // empty.
                    String valueStr = trim(value.get("value"));
                    // A cell flagged isMinOrgFirst must have a value. When it is empty, its own
                    // message is added and hasCondition is set so the generic "configure the
                    // condition of rule N" message is not added for the row as well.
                    if (Boolean.parseBoolean(value.get("isMinOrgFirst"))) {
                        if (StringUtils.isEmpty(valueStr)) {
                            info.addMsg(String.format(ResManager.loadKDString("第%1$s个规则条件(%2$s)不能为空", "RuleValidateUtil_decisionTable_bodyCondition_4", "bos-ext-hr", new Object[0]), i + 1, value.get("displayCondition")));
                            hasCondition = true;
                        }
                    }
                    // A non-empty value makes the row valid for conditions; number-typed cells are
                    // also checked for format, decimal places and range, with the cell's
                    // displayCondition as the title in the message.
                    if (StringUtils.isNotEmpty(valueStr)) {
                        hasCondition = true;
                        if (ParamTypeEnum.NUMBER.getValue().equals(value.get("type"))) {
                            validNumber(info, valueStr, DECISION_TABLE_CONDITION,i + 1, value.get("displayCondition"));
                        }
                    } else if (!hasCondition) {
                        hasCondition = !isNeedValue(value.get("opt"));
                    }
                }

                if (!hasCondition) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的条件", "RuleValidateUtil_decisionTable_bodyCondition_0", "bos-ext-hr", new Object[0]), i + 1));
                }
            } else {
                info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的条件", "RuleValidateUtil_decisionTable_bodyCondition_0", "bos-ext-hr", new Object[0]), i + 1));
            }

            // Result cells have no operator exemption: at least one trimmed, non-empty value is
            // needed, and number-typed results get the numeric check with the result key.
            Map<String, Map<String, String>> resultValue = decisionTableBodyList.get(i).getResultValue();
            if (resultValue != null && !resultValue.isEmpty()) {
                for (Map<String, String> value : resultValue.values()) {
                    String valueStr = trim(value.get("value"));
                    if (StringUtils.isNotEmpty(valueStr)) {
                        hasResult = true;
                        if (ParamTypeEnum.NUMBER.getValue().equals(value.get("type"))) {
                            validNumber(info, valueStr, DECISION_TABLE_RESULT,i + 1, value.get("displayCondition"));
                        }
                    }
                }

                if (!hasResult) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的结果", "RuleValidateUtil_decisionTable_bodyResult_0", "bos-ext-hr", new Object[0]), i + 1));
                }
            } else {
                info.addMsg(String.format(ResManager.loadKDString("请配置第%s个规则的结果", "RuleValidateUtil_decisionTable_bodyResult_0", "bos-ext-hr", new Object[0]), i + 1));
            }
        }

        return info;
    }

    /**
     * Checks the special-list (roster) condition. Empty JSON returns at once with one message;
     * otherwise each roster entry needs a parameter and a trimmed, non-empty value.
     */
    public static RuleValidateInfo validRosterCondition(String conditionJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (StringUtils.isEmpty(conditionJson)) {
            info.addMsg(ResManager.loadKDString("请配置特殊名单条件", "RuleValidateUtil_roster_condition_0", "bos-ext-hr", new Object[0]));
            return info;
        } else {
            RuleRosterConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleRosterConditionInfo.class);
            List<RosterInfo> conditionList = ruleConditionInfo.getRosterList();
            if (conditionList.isEmpty()) {
                info.addMsg(ResManager.loadKDString("请配置特殊名单条件", "RuleValidateUtil_roster_condition_0", "bos-ext-hr", new Object[0]));
            } else {
                for (RosterInfo conditionInfo : conditionList) {
                    if (StringUtils.isEmpty(conditionInfo.getParam())) {
                        // Unlike the decision table head, roster indexes are shown as getIndex() +
                        // 1, so a stored index of 0 is reported as entry 1.
                        info.addMsg(String.format(ResManager.loadKDString("请配置特殊名单第%s个条件的参数", "RuleValidateUtil_roster_condition_1", "bos-ext-hr", new Object[0]), conditionInfo.getIndex() + 1));
                    }

                    if (StringUtils.isEmpty(trim(conditionInfo.getValue()))) {
                        info.addMsg(String.format(ResManager.loadKDString("请配置特殊名单第%s个条件的值", "RuleValidateUtil_roster_condition_2", "bos-ext-hr", new Object[0]), conditionInfo.getIndex() + 1));
                    }
                }
            }

            return info;
        }
    }

    /**
     * Same result check as validRosterResult and validDefaultResult; only the key, and so the
     * message wording, differs.
     */
    public static RuleValidateInfo validRuleResult(String resultJson) {
        return validResult(resultJson, RULE_RESULT);
    }

    public static RuleValidateInfo validDefaultResult(String resultJson) {
        return validResult(resultJson, DEFAULT_RESULT);
    }

    public static RuleValidateInfo validRosterResult(String resultJson) {
        return validResult(resultJson, ROSTER_RESULT);
    }

    /**
     * Checks a result list for the given key: each entry needs a parameter, must not repeat an
     * earlier entry's parameter, and needs a trimmed, non-empty value. An empty list gets the
     * "configure results" message; the loop then runs zero times.
     */
    public static RuleValidateInfo validResult(String resultJson, String key) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (StringUtils.isEmpty(resultJson)) {
            info.addMsg(getResultMsg(key));
        } else {
            RuleResultInfo ruleResultInfo = SerializationUtils.fromJsonString(resultJson, RuleResultInfo.class);
            List<ResultInfo> resultList = ruleResultInfo.getResultList();
            if (resultList.isEmpty()) {
                info.addMsg(getResultMsg(key));
            }

            // Parameters already seen are kept in insertion order for the duplicate check;
            // positions are reported 1-based as i + 1.
            int length = resultList.size();
            List<String> paramList = Lists.newArrayListWithCapacity(length);

            for (int i = 0; i < length; ++i) {
                ResultInfo resultInfo = resultList.get(i);
                String param = resultInfo.getParam();
                if (StringUtils.isEmpty(param)) {
                    info.addMsg(String.format(getResultParamMsg(key), i + 1));
                }

                // Duplicates are found by equality with earlier entries, including empty ones.
                // Example: params "a", "b", "a" give a repeat message for entry 3, and two empty
                // params give both a missing-parameter message and a repeat message for the
                // second.
                if (paramList.contains(param)) {
                    info.addMsg(String.format(getResultParamRepeatMsg(key), i + 1));
                } else {
                    paramList.add(param);
                }

                String value = trim(resultInfo.getValue());
                if (StringUtils.isEmpty(value)) {
                    info.addMsg(String.format(getResultValueMsg(key), i + 1));
                } else if ("2".equals(resultInfo.getValueType()) && ParamTypeEnum.NUMBER.getValue().equals(resultInfo.getParamType())) {
                    validNumber(info, value, key, i + 1, null);
                }
            }
        }

        return info;
    }

    /**
     * Checks a target rule in three steps, in this order: condition part, result value, then else
     * value; all messages are merged into the condition check's info.
     */
    public static RuleValidateInfo validTarget(String conditionJson, String returnType, String resultJson, String elseJson) {
        RuleValidateInfo info = validCondition(conditionJson);
        info.addMsgs(validTargetResult(returnType, resultJson).getMsgList());
        info.addMsgs(validTargetElse(returnType, elseJson).getMsgList());
        return info;
    }

    /**
     * resultJson is handled as a plain value string and only trimmed, not deserialized. When
     * returnType is number it is checked numerically; index 0 is passed because the target
     * messages include no position.
     */
    public static RuleValidateInfo validTargetResult(String returnType, String resultJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        String value = trim(resultJson);
        if (StringUtils.isEmpty(value)) {
            info.addMsg(ResManager.loadKDString("请配置结果部分", "RuleValidateUtil_target_result_0", "bos-ext-hr", new Object[0]));
        } else if (ParamTypeEnum.NUMBER.getValue().equals(returnType)) {
            validNumber(info, value, TARGET_RESULT,0, null);
        }

        return info;
    }

    /**
     * Same as validTargetResult, but for the else value and its own message wording.
     */
    public static RuleValidateInfo validTargetElse(String returnType, String elseJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        String value = trim(elseJson);
        if (StringUtils.isEmpty(value)) {
            info.addMsg(ResManager.loadKDString("请配置否则部分", "RuleValidateUtil_target_else_0", "bos-ext-hr", new Object[0]));
        } else if (ParamTypeEnum.NUMBER.getValue().equals(returnType)) {
            validNumber(info, value, TARGET_ELSE,0, null);
        }

        return info;
    }

    public static RuleValidateInfo validCondition(String conditionJson) {
        return validCondition(conditionJson, false);
    }

    /**
     * With ignoreEmpty true, a missing or empty condition list passes with no message; otherwise
     * it gets one message. Non-empty input is checked per condition and then as a logical
     * expression.
     */
    public static RuleValidateInfo validCondition(String conditionJson, boolean ignoreEmpty) {
        RuleValidateInfo info = new RuleValidateInfo();
        if (isDecisionSetConditionEmpty(conditionJson)) {
            if (!ignoreEmpty) {
                info.addMsg(ResManager.loadKDString("请配置条件部分", "RuleValidateUtil_condition_0", "bos-ext-hr", new Object[0]));
            }

            return info;
        } else {
            // The JSON is parsed a second time here, because isDecisionSetConditionEmpty parses it
            // on its own just to test for emptiness.
            RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(conditionJson, RuleConditionInfo.class);
            List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();

            for (ConditionInfo conditionInfo : conditionList) {
                // Conditions are named in messages by getName(), not by position.
                if (StringUtils.isEmpty(conditionInfo.getParam())) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的参数", "RuleValidateUtil_condition_1", "bos-ext-hr", new Object[0]), conditionInfo.getName()));
                }

                String operators = conditionInfo.getOperators();
                if (StringUtils.isEmpty(operators)) {
                    info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的比较符", "RuleValidateUtil_condition_2", "bos-ext-hr", new Object[0]), conditionInfo.getName()));
                }

                // An empty operator is not in patterns, so isNeedValue returns true and the
                // value-type and value checks still run after the missing-operator message.
                if (isNeedValue(operators)) {
                    // A value type that is empty or "0" is reported as unset.
                    if (StringUtils.isEmpty(conditionInfo.getValueType()) || "0".equals(conditionInfo.getValueType())) {
                        info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值类型", "RuleValidateUtil_condition_3", "bos-ext-hr", new Object[0]), conditionInfo.getName()));
                    }

                    String value = trim(conditionInfo.getValue());
                    if (StringUtils.isEmpty(value)) {
                        info.addMsg(String.format(ResManager.loadKDString("请配置条件%s的值", "RuleValidateUtil_condition_4", "bos-ext-hr", new Object[0]), conditionInfo.getName()));
                    } else if ("2".equals(conditionInfo.getValueType()) && ParamTypeEnum.NUMBER.getValue().equals(conditionInfo.getParamType())) {
                        validNumber(info, value, RULE_CONDITION,0, conditionInfo.getName());
                    }
                }
            }

            validExpression(ruleConditionInfo, info);
            return info;
        }
    }

    /**
     * Parses the test input as a list of maps and numerically checks each number-typed entry with
     * a non-empty value, reporting entries 1-based. The value is not trimmed here, so surrounding
     * spaces make the BigDecimal parse fail and give the "must be a number" message.
     */
    public static RuleValidateInfo validRuleTestCondition(String conditionJson) {
        RuleValidateInfo info = new RuleValidateInfo();
        List<Map<String, Object>> paramList = SerializationUtils.fromJsonStringToList(conditionJson, Map.class);

        for (int i = 0; i < paramList.size(); i++) {
            Map<String, Object> map = paramList.get(i);
            if (ParamTypeEnum.NUMBER.getValue().equals(map.get("type")) && null != map.get("value") && StringUtils.isNotEmpty(map.get("value").toString())) {
                validNumber(info, map.get("value").toString(), RULE_TEST, i + 1, "");
            }
        }
        return info;
    }

    /**
     * Checks the condition expression string in two ways: the whole string with spaces removed
     * must fit the grammar regex, and each space-separated token must be a bracket, "and", "or" or
     * a known condition name. Bracket counts must be equal in the end.
     */
    protected static void validExpression(RuleConditionInfo ruleConditionInfo, RuleValidateInfo info) {
        List<ConditionExpressInfo> expressList = ruleConditionInfo.getConditionExpressList();
        // Names become a set, so each token lookup is a set membership test and duplicate names
        // collapse.
        Set<String> expressNameList = expressList.stream().map(ConditionExpressInfo::getName).collect(Collectors.toSet());
        String expressStr = ruleConditionInfo.getConditionExpressStr();
        // Grammar: optional "(" runs, T plus digits, optional ")" runs, then any number of
        // "and"/"or" followed by the same shape. Example: "( T01 and T02 ) or T03" becomes
        // "(T01andT02)orT03" and matches, while "T01 and" fails.
        String pattern = "^\\(*T[0-9]+\\)*((and|or)\\(*T[0-9]+\\)*)*$";
        if (!Pattern.matches(pattern, expressStr.replaceAll(" ", ""))) {
            info.addMsg(ResManager.loadKDString("条件逻辑表达式配置错误", "RuleValidateUtil_condition_7", "bos-ext-hr", new Object[0]));
        }

        int leftBracket = 0;
        int rightBracket = 0;
        // The token scan splits on single spaces, so brackets count only as tokens of their own;
        // "(T01" is one token and goes to the invalid-character branch. Empty tokens from double
        // spaces are skipped.
        String[] str = expressStr.split(" ");
        for (String s : str) {
            if (StringUtils.isEmpty(s) || "and".equals(s) || "or".equals(s)) {
                continue;
            } else if ("(".equals(s)) {
                leftBracket++;
            } else if (")".equals(s)) {
                rightBracket++;
            } else if (Pattern.matches("^T\\d{2,}$", s)) {
                if (!expressNameList.contains(s)) {
                    info.addMsg(String.format(ResManager.loadKDString("获取条件%s失败，请删除后重新配置","RuleValidateUtil_condition_8", "bos-ext-hr", new Object[0]),s));
                }
            } else {
                info.addMsg(String.format(ResManager.loadKDString("条件逻辑表达式中存在无效字符%s","RuleValidateUtil_condition_9", "bos-ext-hr", new Object[0]),s));
            }
        }
        // Only the totals are compared; the order of the brackets is left to the grammar regex
        // above.
        if (leftBracket != rightBracket) {
            info.addMsg(ResManager.loadKDString("条件逻辑表达式的括号个数不匹配","RuleValidateUtil_condition_10", "bos-ext-hr", new Object[0]));
        }
    }

    /**
     * True when BigDecimal can parse the string, which includes signs and exponent forms such as
     * "1e3"; any exception, including the one a null string causes, gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            BigDecimal decimal = new BigDecimal(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds at most three messages for one value: not a number (and then stops), more than 10
     * decimal places, and out of the long range. The last two can both be added.
     */
    protected static void validNumber(RuleValidateInfo info, String number, String key, int index, String title) {
        String numberTypeMsg = getNumberTypeMsg(key, index, title);
        if (!isNumeric(number)) {
            info.addMsg(numberTypeMsg);
        } else {
            String numberDecimalPlacesMsg = getNumberDecimalPlacesMsg(key, index, title);
            // The decimal-place count is the number of characters after the first dot. Example:
            // "1.1234567890" has length 12 and a dot at 1, 12 - 1 = 11 is allowed; "1.12345678901"
            // gives 13 - 1 = 12 > 11 and is reported.
            if (number.contains(".")) {
                if (number.length() - number.indexOf('.') > 11) {
                    info.addMsg(numberDecimalPlacesMsg);
                }
            }

            String numberScopeMsg = getNumberScopeMsg(key, index, title);
            // The value is compared as an exact BigDecimal with Long.MIN_VALUE and Long.MAX_VALUE,
            // so fractions inside those bounds pass, while "1e30" has no dot, passes the decimal
            // check and fails here.
            BigDecimal num = new BigDecimal(number);
            if (num.compareTo(new BigDecimal(Long.MIN_VALUE)) < 0 || num.compareTo(new BigDecimal(Long.MAX_VALUE)) > 0) {
                info.addMsg(numberScopeMsg);
            }

        }
    }

    /**
     * Returns a ready message: each key fills in the position, the title or neither, matching what
     * its caller passes in.
     */
    private static String getNumberTypeMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件(%2$s)的值必须是数字", "RuleValidateUtil_decisionTable_bodyCondition_1", "bos-ext-hr", new Object[0]), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果(%2$s)的值必须是数字", "RuleValidateUtil_decisionTable_bodyResult_1", "bos-ext-hr", new Object[0]), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值必须是数字", "RuleValidateUtil_rosterResult_4", "bos-ext-hr", new Object[0]), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值必须是数字", "RuleValidateUtil_ruleResult_4", "bos-ext-hr", new Object[0]), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值必须是数字", "RuleValidateUtil_defaultResult_4", "bos-ext-hr", new Object[0]), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值必须是数字", "RuleValidateUtil_target_result_1", "bos-ext-hr", new Object[0]);
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值必须是数字", "RuleValidateUtil_target_else_1", "bos-ext-hr", new Object[0]);
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值必须是数字", "RuleValidateUtil_condition_5", "bos-ext-hr", new Object[0]), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值必须是数字", "RuleValidateUtil_ruleTest_1", "bos-ext-hr", new Object[0]), index);
            default:
                return ResManager.loadKDString("值必须是数字", "RuleValidateUtil_number_0", "bos-ext-hr", new Object[0]);
        }
    }

    /**
     * Same key mapping as getNumberTypeMsg, for the 10-decimal-place limit that validNumber
     * enforces.
     */
    private static String getNumberDecimalPlacesMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件(%2$s)的值的小数位数最多10位", "RuleValidateUtil_decisionTable_bodyCondition_2", "bos-ext-hr", new Object[0]), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果(%2$s)的值的小数位数最多10位", "RuleValidateUtil_decisionTable_bodyResult_2", "bos-ext-hr", new Object[0]), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值的小数位数最多10位", "RuleValidateUtil_rosterResult_5", "bos-ext-hr", new Object[0]), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值的小数位数最多10位", "RuleValidateUtil_ruleResult_5", "bos-ext-hr", new Object[0]), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值的小数位数最多10位", "RuleValidateUtil_defaultResult_5", "bos-ext-hr", new Object[0]), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值的小数位数最多10位", "RuleValidateUtil_target_result_2", "bos-ext-hr", new Object[0]);
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值的小数位数最多10位", "RuleValidateUtil_target_else_2", "bos-ext-hr", new Object[0]);
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值的小数位数最多10位", "RuleValidateUtil_condition_6", "bos-ext-hr", new Object[0]), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值的小数位数最多10位", "RuleValidateUtil_ruleTest_3", "bos-ext-hr", new Object[0]), index);
            default:
                return ResManager.loadKDString("值的小数位数最多10位", "RuleValidateUtil_decimalPlaces_0", "bos-ext-hr", new Object[0]);
        }
    }

    /**
     * Same key mapping again, for the long-range check; the bounds written in the text equal
     * Long.MIN_VALUE and Long.MAX_VALUE.
     */
    private static String getNumberScopeMsg(String key, int index, String title) {
        switch (key) {
            case DECISION_TABLE_CONDITION:
                return String.format(ResManager.loadKDString("第%1$s个规则条件(%2$s)的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_decisionTable_bodyCondition_3", "bos-ext-hr", new Object[0]), index, title);
            case DECISION_TABLE_RESULT:
                return String.format(ResManager.loadKDString("第%1$s个规则结果(%2$s)的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_decisionTable_bodyResult_3", "bos-ext-hr", new Object[0]), index, title);
            case ROSTER_RESULT:
                return String.format(ResManager.loadKDString("第%s条特殊名单结果的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_rosterResult_6", "bos-ext-hr", new Object[0]), index);
            case RULE_RESULT:
                return String.format(ResManager.loadKDString("第%s条规则结果的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_ruleResult_6", "bos-ext-hr", new Object[0]), index);
            case DEFAULT_RESULT:
                return String.format(ResManager.loadKDString("第%s条默认结果的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_defaultResult_6", "bos-ext-hr", new Object[0]), index);
            case TARGET_RESULT:
                return ResManager.loadKDString("结果的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_target_result_3", "bos-ext-hr", new Object[0]);
            case TARGET_ELSE:
                return ResManager.loadKDString("否则的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_target_else_3", "bos-ext-hr", new Object[0]);
            case RULE_CONDITION:
                return String.format(ResManager.loadKDString("条件%s的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_condition_11", "bos-ext-hr", new Object[0]), title);
            case RULE_TEST:
                return String.format(ResManager.loadKDString("第%s个规则条件的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_ruleTest_2", "bos-ext-hr", new Object[0]), index);
            default:
                return ResManager.loadKDString("值范围必须位于-9223372036854775808 ~ 9223372036854775807之间", "RuleValidateUtil_numberScope_0", "bos-ext-hr", new Object[0]);
        }
    }

    /**
     * Unlike the number messages, the result messages below cover only the three result keys; any
     * other key gets generic wording.
     */
    private static String getResultMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置规则结果", "RuleValidateUtil_ruleResult_0", "bos-ext-hr", new Object[0]);
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置默认结果", "RuleValidateUtil_defaultResult_0", "bos-ext-hr", new Object[0]);
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置特殊名单结果", "RuleValidateUtil_rosterResult_0", "bos-ext-hr", new Object[0]);
            default:
                return ResManager.loadKDString("请配置结果", "RuleValidateUtil_result_0", "bos-ext-hr", new Object[0]);
        }
    }

    /**
     * Returns a format template; validResult fills its %s with the 1-based entry position.
     */
    private static String getResultParamMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置第%s条规则结果的参数", "RuleValidateUtil_ruleResult_1", "bos-ext-hr", new Object[0]);
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置第%s条默认结果的参数", "RuleValidateUtil_defaultResult_1", "bos-ext-hr", new Object[0]);
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置第%s条特殊名单结果的参数", "RuleValidateUtil_rosterResult_1", "bos-ext-hr", new Object[0]);
            default:
                return ResManager.loadKDString("请配置第%s条结果的参数", "RuleValidateUtil_result_1", "bos-ext-hr", new Object[0]);
        }
    }

    private static String getResultParamRepeatMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("第%s条规则结果的参数重复", "RuleValidateUtil_ruleResult_2", "bos-ext-hr", new Object[0]);
            case DEFAULT_RESULT:
                return ResManager.loadKDString("第%s条默认结果的参数重复", "RuleValidateUtil_defaultResult_2", "bos-ext-hr", new Object[0]);
            case ROSTER_RESULT:
                return ResManager.loadKDString("第%s条特殊名单结果的参数重复", "RuleValidateUtil_rosterResult_2", "bos-ext-hr", new Object[0]);
            default:
                return ResManager.loadKDString("第%s条结果的参数重复", "RuleValidateUtil_result_2", "bos-ext-hr", new Object[0]);
        }
    }

    private static String getResultValueMsg(String key) {
        switch (key) {
            case RULE_RESULT:
                return ResManager.loadKDString("请配置第%s条规则结果的值", "RuleValidateUtil_ruleResult_3", "bos-ext-hr", new Object[0]);
            case DEFAULT_RESULT:
                return ResManager.loadKDString("请配置第%s条默认结果的值", "RuleValidateUtil_defaultResult_3", "bos-ext-hr", new Object[0]);
            case ROSTER_RESULT:
                return ResManager.loadKDString("请配置第%s条特殊名单结果的值", "RuleValidateUtil_rosterResult_3", "bos-ext-hr", new Object[0]);
            default:
                return ResManager.loadKDString("请配置第%s条结果的值", "RuleValidateUtil_result_3", "bos-ext-hr", new Object[0]);
        }
    }

    /**
     * Null and empty strings come back unchanged, so callers can pass them straight to
     * StringUtils.isEmpty.
     */
    protected static String trim(String str) {
        return StringUtils.isNotEmpty(str) ? str.trim() : str;
    }

    /**
     * Returns false only when a non-empty operator fully matches one of patterns; null, empty and
     * every other operator need a value.
     */
    public static boolean isNeedValue(String opt) {
        for (String pattern : patterns) {
            if (StringUtils.isNotEmpty(opt) && Pattern.matches(pattern, opt)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empty or null text counts as empty without parsing; otherwise the JSON is parsed and only
     * its condition list is checked.
     */
    public static boolean isDecisionSetConditionEmpty(String condition) {
        if (StringUtils.isEmpty(condition)) {
            return true;
        } else {
            RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(condition, RuleConditionInfo.class);
            return ruleConditionInfo.getConditionList().isEmpty();
        }
    }
}
