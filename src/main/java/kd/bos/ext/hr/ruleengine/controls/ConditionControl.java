package kd.bos.ext.hr.ruleengine.controls;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * Rule control whose value is a condition (RuleConditionInfo JSON) over the scene's input parameters.
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.ruleengine.controls.ConditionControl")
public class ConditionControl extends RuleControl {
}
