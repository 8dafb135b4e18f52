/*
 * Checks RuleValidateUtil's validators by the message list each one returns, which is empty when
 * the input is valid. cond assembles a condition JSON from a logic expression and condition
 * entries, and T01 is one complete numeric condition used as a known-good entry. The expected
 * lists also fix the order in which messages are reported.
 */
package kd.bos.ext.hr.ruleengine.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

class RuleValidateUtilTest {

    /**
     * conditionExpressList always names T01 and T02, whichever conditions are passed in, so the
     * expression validator sees both as declared.
     */
    static String cond(String expr, String... conditions) {
        return "{\"conditionList\":[" + String.join(",", conditions) + "],\"conditionExpressList\":[{\"name\":\"T01\"},{\"name\":\"T02\"}],"
                + "\"conditionExpressStr\":\"" + expr + "\"}";
    }

    /**
     * T01 is a numeric condition meaning age greater than 30, with valueType "2".
     */
    static final String T01 = "{\"name\":\"T01\",\"param\":\"age\",\"operators\":\"gt\",\"valueType\":\"2\",\"value\":\"30\",\"paramType\":\"number\"}";

    @Test
    void exampleChecks() throws Exception {
        // The "checks" array holds decision-table cases. Entry 1 is the invalid table and entry 0
        // is the valid one, and the table JSON is the first string in each "args".
        JSONArray checks = JSON.parseObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("../example/data/rule-validate.json")), "UTF-8")).getJSONArray("checks");
        JSONObject bad = checks.getJSONObject(1);
        assertEquals(List.of("请配置第1个条件参数名称", "请配置第1个条件参数比较符", "请配置条件结果", "第1个规则条件(Org)不能为空",
                "第1个规则结果(Days)的值的小数位数最多10位", "请配置第2个规则的结果"),
                RuleValidateUtil.validDecisionTable(bad.getJSONArray("args").getString(0)).getMsgList());
        assertEquals(List.of(), RuleValidateUtil.validDecisionTable(checks.getJSONObject(0).getJSONArray("args").getString(0)).getMsgList());
    }

    @Test
    void conditionAndExpression() {
        assertEquals(List.of("请配置条件部分"), RuleValidateUtil.validCondition("{\"conditionList\":[]}").getMsgList());
        // An empty string with the second argument true passes with no message. An empty
        // conditionList without that argument reports the missing condition part.
        assertEquals(List.of(), RuleValidateUtil.validCondition("", true).getMsgList());
        assertEquals(List.of(), RuleValidateUtil.validCondition(cond("( T01 )", T01)).getMsgList());
        // T05 appears in the expression but not in conditionList, and the opening parenthesis is
        // never closed, so both errors are reported.
        assertEquals(List.of("获取条件T05失败，请删除后重新配置", "条件逻辑表达式的括号个数不匹配"),
                RuleValidateUtil.validCondition(cond("( T01 and T05", T01)).getMsgList());
        // T02 lacks its param and value. "xor" is reported both as a malformed expression and as
        // an invalid character.
        assertEquals(List.of("请配置条件T02的参数", "请配置条件T02的值类型", "请配置条件T02的值", "条件逻辑表达式配置错误", "条件逻辑表达式中存在无效字符xor"),
                RuleValidateUtil.validCondition(cond("T01 xor T02", T01, "{\"name\":\"T02\",\"operators\":\"eq\",\"valueType\":\"0\"}")).getMsgList());
        // period and null operators need no value
        assertEquals(List.of(), RuleValidateUtil.validCondition(cond("T02", "{\"name\":\"T02\",\"param\":\"d\",\"operators\":\"last_7d\"}")).getMsgList());
    }

    @Test
    void resultsRosterAndTarget() {
        // Result 1 holds "x" for a number parameter. Result 2 repeats param "d" and has no value,
        // giving two messages for the second entry.
        assertEquals(List.of("第1条默认结果的值必须是数字", "第2条默认结果的参数重复", "请配置第2条默认结果的值"),
                RuleValidateUtil.validDefaultResult("{\"resultList\":[{\"param\":\"d\",\"value\":\"x\",\"valueType\":\"2\",\"paramType\":\"number\"},{\"param\":\"d\"}]}").getMsgList());
        assertEquals(List.of("请配置规则结果"), RuleValidateUtil.validRuleResult("").getMsgList());
        assertEquals(List.of("请配置特殊名单结果"), RuleValidateUtil.validRosterResult("{\"resultList\":[]}").getMsgList());
        assertEquals(List.of("请配置特殊名单第2个条件的值"),
                RuleValidateUtil.validRosterCondition("{\"rosterList\":[{\"param\":\"a\",\"value\":\"1\",\"index\":0},{\"param\":\"b\",\"index\":1}]}").getMsgList());
        // The result part is passed as "", so the only message is the missing result part, even
        // though the condition and the number "1.5" are given.
        RuleValidateInfo target = RuleValidateUtil.validTarget(cond("T01", T01), "number", "", "1.5");
        assertEquals(List.of("请配置结果部分"), target.getMsgList());
    }

    @Test
    void numbers() {
        // Messages count entries from 1. "1e3" and Long.MAX_VALUE are accepted, "x" is not a
        // number, 11 decimal places exceed the limit of 10, and the 20-digit value is outside the
        // long range. The string entry is not number-checked.
        assertEquals(List.of("第2个规则条件的值必须是数字", "第3个规则条件的值的小数位数最多10位", "第4个规则条件的值范围必须位于-9223372036854775808 ~ 9223372036854775807之间"),
                RuleValidateUtil.validRuleTestCondition("[{\"type\":\"number\",\"value\":\"1e3\"},{\"type\":\"number\",\"value\":\"x\"},"
                        + "{\"type\":\"number\",\"value\":\"0.12345678901\"},{\"type\":\"number\",\"value\":\"99999999999999999999\"},"
                        + "{\"type\":\"number\",\"value\":\"9223372036854775807\"},"
                        + "{\"type\":\"string\",\"value\":\"x\"}]").getMsgList());
    }
}
