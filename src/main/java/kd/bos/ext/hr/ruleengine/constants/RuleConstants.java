package kd.bos.ext.hr.ruleengine.constants;

/**
 * Constants shared by the rule-engine controls; IRule extends it so its implementors inherit them.
 */
public interface RuleConstants {
}
