/*
 * Checks RuleAp's runtime control creation by policy and by scene, and its designer schema,
 * through a minimal subclass. bind gives a control a key, a view and a proxy, binds it, and
 * returns the properties it sent, one per line.
 */
package kd.bos.ext.hr.ruleengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.hr.filter.control.PermFilter;
import kd.bos.ext.hr.ruleengine.controls.ResultControl;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;

class RuleApTest {

    /** The smallest subclass, as a designer app writes it. */
    static class Ap extends RuleAp {
        /**
         * Chooses the control type: true gives ResultControl, false gives PermFilter.
         */
        boolean policy;

        @Override
        protected RuleControl getControl() {
            return policy ? new ResultControl() : new PermFilter();
        }

        @Override
        protected CtlSchemaInfo getCustomCtlSchemaInfo() {
            // Only the schema id and name are passed; the module id hr comes from the inherited
            // helper.
            return getCustomCtlSchemaInfo("TestRule", "Test rule");
        }
    }

    static String bind(RuleControl control) {
        ClientViewProxy proxy = new ClientViewProxy();
        control.setKey("rule");
        control.setView(new FormView(new FormShowParameter()));
        control.setClientViewProxy(proxy);
        control.bindData(new BindingContext());
        return String.join("\n", proxy.sent);
    }

    @Test
    void byPolicyGivesResultControlWithSettings() {
        Ap ap = new Ap();
        ap.policy = true;
        // These settings go into the control's data together with the app, scene and policy read
        // from the JSON.
        ap.setDefaultRows(2);
        ap.setParamChange(false);
        ap.setLock("edit");
        ResultControl control = ap.createRuntimeControlByPolicy("{\"bizappid\":\"hrcs\",\"sceneid\":\"1\",\"policyid\":\"p7\"}");
        // The data keys come out in alphabetical order, and initing is the string "true".
        assertEquals("property rule.data = {\"bizApp\":\"hrcs\",\"containTarget\":true,\"defaultRows\":2,\"hideButton\":false,"
                + "\"initing\":\"true\",\"lock\":\"edit\",\"paramChange\":false,\"policyId\":\"p7\",\"sceneId\":\"1\","
                + "\"showDeleteOnlyOneRow\":false}", bind(control));
        // paramChange reaches the control even without a policy
        assertTrue(bind(ap.createRuntimeControlByPolicy(null)).contains("\"paramChange\":false,\"showDeleteOnlyOneRow\""));
    }

    @Test
    void bySceneAndCustomSchema() {
        Ap ap = new Ap();
        // By scene the control comes from getControl, here PermFilter since policy is false.
        RuleControl control = ap.createRuntimeControlByScene("{\"bizappid\":\"hrcs\",\"sceneid\":\"1\"}");
        assertInstanceOf(PermFilter.class, control);
        Map<String, Object> client = ap.createControl();
        CtlSchemaInfo schema = (CtlSchemaInfo) client.get("custom");
        assertEquals("hr/TestRule/Test rule", schema.getModuleId() + "/" + schema.getSchemaId() + "/" + schema.getSchemaName());
    }
}
