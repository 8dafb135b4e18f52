package kd.bos.ext.hr.ruleengine.controls;

import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

/**
 * Rule control whose value is the result of a policy (RuleResultInfo JSON) over the scene's output
 * parameters; paramChange tells whether the user may change a result's parameter.
 */
@DataEntityTypeAttribute(name = "kd.bos.ext.hr.ruleengine.controls.ResultControl")
public class ResultControl extends RuleControl {

    private String policy;

    private Boolean paramChange = Boolean.TRUE;

    @Override
    protected Map<String, Object> getInitData() {
        Map<String, Object> data = super.getInitData();
        data.put("policyId", policy);
        data.put("paramChange", paramChange);
        return data;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setParamChange(Boolean paramChange) {
        this.paramChange = paramChange;
    }
}
