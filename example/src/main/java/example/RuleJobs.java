/*
 * Runs the rule-engine jobs: run dispatches six job names to static methods that set up a
 * PermFilter, or the control DemoRuleAp creates, on a FormView through attach. Each method drives
 * the control as the client or designer would and prints what it sent or showed. Designer
 * properties reach DemoRuleAp through bind, which finds setters by reflection, and validate
 * likewise picks RuleValidateUtil methods by reflection. Output JSON goes through json, whose
 * sorted map fields keep the printed text independent of map order.
 */
package example;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.hr.filter.control.PermFilter;
import kd.bos.ext.hr.ruleengine.RuleAp;
import kd.bos.ext.hr.ruleengine.controls.ResultControl;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.ext.hr.ruleengine.utils.ParamsUtil;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

/** The host's part for the rule engine controls (RuleAp, PermFilter, IRule) and its utilities. */
public class RuleJobs implements Main.Jobs {

    /** The smallest designer control an app writes on RuleAp: a PermFilter by scene, or a ResultControl by policy. */
    public static class DemoRuleAp extends RuleAp {
        private String scene;
        private String policy;

        @SimplePropertyAttribute(name = "scene")
        public String getScene() {
            return scene;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        @SimplePropertyAttribute(name = "policy")
        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        /**
         * A null policy gives a PermFilter; any non-null policy, even an empty one, gives a
         * ResultControl.
         */
        @Override
        protected RuleControl getControl() {
            return policy == null ? new PermFilter() : new ResultControl();
        }

        @Override
        public RuleControl createRuntimeControl() {
            // The same policy test as getControl, so the runtime control is of the same kind as
            // the designer's.
            return policy == null ? createRuntimeControlByScene(scene) : createRuntimeControlByPolicy(policy);
        }

        @Override
        protected CtlSchemaInfo getCustomCtlSchemaInfo() {
            return getCustomCtlSchemaInfo("DemoRule", "Demo rule");
        }
    }

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        switch (job) {
            case "rule-control":
                control(input);
                return true;
            case "rule-value":
                value(input);
                return true;
            case "rule-view":
                view(input);
                return true;
            case "rule-f7":
                f7(input);
                return true;
            case "rule-params":
                params(input);
                return true;
            case "rule-validate":
                validate(input);
                return true;
            // Any job name not listed answers false so Main tries the next area.
            default:
                return false;
        }
    }

    /**
     * The form metadata holds the designer control ("ap": property name to value); for each page
     * ("states": [{status, pageStatus?, lock?}]) the form creates the runtime control and binds it.
     */
    static void control(JSONObject input) throws Exception {
        DemoRuleAp ap = new DemoRuleAp();
        // Properties are bound before createControl, so the printed client control already
        // reflects them.
        bind(ap, input.getJSONObject("ap"));
        System.out.println("client control " + json(ap.createControl()));
        for (Object item : input.getJSONArray("states")) {
            JSONObject state = (JSONObject) item;
            // The lock is set on the one shared ap and never cleared, so a later state without
            // lock keeps the previous state's lock.
            if (state.containsKey("lock")) {
                ap.setLock(state.getString("lock"));
            }
            FormShowParameter parameter = new FormShowParameter();
            // status must name an OperationStatus constant or valueOf throws.
            parameter.setStatus(OperationStatus.valueOf(state.getString("status")));
            FormView view = new FormView(parameter);
            if (state.containsKey("pageStatus")) {
                // pageStatus is put in the page cache before the runtime control is created and
                // bound.
                view.getPageCache().put("pageStatus", state.getString("pageStatus"));
            }
            // A fresh runtime control and proxy for each state, so the printed sent lines belong
            // to this state only.
            RuleControl control = ap.createRuntimeControl();
            ClientViewProxy proxy = attach(control, ap.getKey(), view);
            // Binding comes after attach so the control already has its key, view and proxy;
            // whatever it sends lands in proxy.sent.
            control.bindData(new BindingContext());
            System.out.println(state + " " + control.getClass().getSimpleName());
            proxy.sent.forEach(s -> System.out.println("  " + s));
        }
    }

    /** The client posted the condition ("value"); a plug-in reads it as it is and with names refreshed. */
    static void value(JSONObject input) {
        PermFilter filter = new PermFilter();
        attach(filter, "permfilter", new FormView(new FormShowParameter()));
        // The posted string is set once and read twice; normal reparses each result and reprints
        // it with sorted fields, leaving null as null.
        filter.setValue(input.getString("value"));
        System.out.println("getValue(false) " + normal(filter.getValue(false)));
        System.out.println("getValue(true)  " + normal(filter.getValue(true)));
    }

    /** The client calls PermFilter.openViewParamF7 with each of "view": [{entityNumber, value}]. */
    static void view(JSONObject input) {
        FormView view = new FormView(new FormShowParameter());
        PermFilter filter = new PermFilter();
        attach(filter, "permfilter", view);
        for (Object args : input.getJSONArray("view")) {
            System.out.println("openViewParamF7 " + args);
            // Remembering the list size first means only the lines recorded during this call are
            // printed.
            int from = view.shown.size();
            // The JSON args are copied into a LinkedHashMap, which keeps their key order.
            filter.openViewParamF7(new LinkedHashMap<>((JSONObject) args));
            view.shown.subList(from, view.shown.size()).forEach(s -> System.out.println("  " + s));
        }
    }

    /**
     * The client asks the control for a parameter F7 ("f7": [{args, select?}]); when the list closes with the
     * rows "select" (ids, or null for none) the platform routes the event back and the control reads it.
     */
    static void f7(JSONObject input) {
        FormView view = new FormView(new FormShowParameter());
        PermFilter control = new PermFilter();
        attach(control, "permfilter", view);
        for (Object item : input.getJSONArray("f7")) {
            JSONObject call = (JSONObject) item;
            JSONObject args = call.getJSONObject("args");
            System.out.println("openParamF7 " + args);
            int from = view.shown.size();
            // lastShown is cleared so a call that shows nothing is not mistaken for an earlier
            // call's list.
            view.lastShown = null;
            control.openParamF7(control, new LinkedHashMap<>(args), "paramF7");
            view.shown.subList(from, view.shown.size()).forEach(s -> System.out.println("  " + s));
            // The close is played only when select is given and this call showed a form, which is
            // then cast to a list parameter.
            if (call.containsKey("select") && view.lastShown != null) {
                ListShowParameter list = (ListShowParameter) view.lastShown;
                ListSelectedRowCollection rows = null;
                // An explicit null select closes with null rows; an array builds one selected row
                // per id from the stored rows of the list's billFormId, copying name and number.
                if (call.get("select") != null) {
                    rows = new ListSelectedRowCollection();
                    for (Object id : call.getJSONArray("select")) {
                        DynamicObject row = Store.find(list.getBillFormId(), id);
                        ListSelectedRow selected = new ListSelectedRow(row.getPkValue());
                        selected.setName(row.getString("name"));
                        selected.setNumber(row.getString("number"));
                        rows.add(selected);
                    }
                }
                // The event takes the action id of the list's close callback, as the platform
                // would route it back; args.index names the parameter the rows are for.
                ClosedCallBackEvent event = new ClosedCallBackEvent(control, list.getCloseCallBack().getActionId(), rows);
                System.out.println("  getF7CallBack " + json(control.getF7CallBack(args.getString("index"), event)));
            }
        }
        // A missing sceneId reads as null and is passed on as is.
        Long sceneId = input.getLong("sceneId");
        System.out.println("getInputValueParam(" + sceneId + ") types " + json(control.getInputValueParam(sceneId).keySet()));
    }

    /** The scene's parameters ("scenes": [id]) in each shape ParamsUtil gives (JSON children shown parsed). */
    static void params(JSONObject input) {
        // Each ParamsUtil call goes through print on its own, so one failing call does not stop
        // the others.
        for (Long sceneId : input.getJSONArray("scenes").toJavaList(Long.class)) {
            System.out.println("scene " + sceneId);
            print("getInputParam", () -> ParamsUtil.getInputParam(sceneId));
            print("getInputParamData", () -> ParamsUtil.getInputParamData(sceneId));
            print("getOutputParam", () -> ParamsUtil.getOutputParam(sceneId));
            print("getOutputParamData", () -> ParamsUtil.getOutputParamData(sceneId));
            print("getInputValueParamMap", () -> ParamsUtil.getInputValueParamMap(sceneId));
            print("getAdminOrgParam", () -> ParamsUtil.getAdminOrgParam(sceneId));
        }
    }

    /** The save plug-ins check rule JSON: "checks": [{method, args}] on RuleValidateUtil. */
    static void validate(JSONObject input) throws Exception {
        for (Object item : input.getJSONArray("checks")) {
            JSONObject check = (JSONObject) item;
            JSONArray args = check.getJSONArray("args");
            Method method = null;
            // A method matches on name and argument count, and when arguments are given its first
            // parameter must be String; if several match, the last one getMethods returns is used.
            for (Method m : RuleValidateUtil.class.getMethods()) {
                if (m.getName().equals(check.getString("method")) && m.getParameterCount() == args.size()
                        && (args.isEmpty() || m.getParameterTypes()[0] == String.class)) {
                    method = m;
                }
            }
            // The methods are static, so the receiver is null; arguments are passed as fastjson
            // parsed them.
            Object result = method.invoke(null, args.toArray());
            // A RuleValidateInfo result prints only its message list; any other result prints as
            // itself.
            System.out.println(check.getString("method") + " " + (result instanceof RuleValidateInfo
                    ? json(((RuleValidateInfo) result).getMsgList()) : result));
        }
    }

    /** Binds the designer properties as the metadata loader does: by their serialized name, else by the setter's. */
    private static void bind(Object ap, JSONObject props) throws Exception {
        for (String name : props.keySet()) {
            Method setter = null;
            for (Method getter : ap.getClass().getMethods()) {
                SimplePropertyAttribute attr = getter.getAnnotation(SimplePropertyAttribute.class);
                // An annotated getter matches by its attribute name, an unannotated one by get
                // plus the capitalised name, e.g. policy matches getPolicy; the last match found
                // decides.
                if (attr != null ? attr.name().equals(name) : getter.getName().equals("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1))) {
                    // The setter is set plus the getter's name after get, taking the getter's
                    // return type, e.g. setScene(String).
                    setter = ap.getClass().getMethod("set" + getter.getName().substring(3), getter.getReturnType());
                }
            }
            // The JSON value is converted to the setter's parameter type before the call.
            setter.invoke(ap, props.getObject(name, setter.getParameterTypes()[0]));
        }
    }

    private static ClientViewProxy attach(RuleControl control, String key, FormView view) {
        // The control is registered in the view's controls under the same key it is given, so
        // lookups by key on the view find it.
        ClientViewProxy proxy = new ClientViewProxy();
        control.setKey(key);
        control.setView(view);
        control.setClientViewProxy(proxy);
        view.controls.put(key, control);
        return proxy;
    }

    private interface Call {
        Object get();
    }

    /**
     * Only RuntimeExceptions are caught, and the exception is printed in place of the result.
     */
    private static void print(String name, Call call) {
        try {
            System.out.println("  " + name + " " + json(expand(call.get())));
        } catch (RuntimeException e) {
            System.out.println("  " + name + " " + e);
        }
    }

    /** The value with its "children" JSON strings parsed, for reading. */
    @SuppressWarnings("unchecked")
    private static Object expand(Object value) {
        // Maps become TreeMaps so keys print sorted; a children value must be a JSON string and is
        // parsed and expanded in turn; lists are expanded element by element; anything else comes
        // back as is.
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, "children".equals(k) ? expand(JSON.parse((String) v)) : expand(v)));
            return map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(expand(v)));
            return list;
        }
        return value;
    }

    private static String normal(String json) {
        return json == null ? null : json(JSON.parse(json));
    }

    static String json(Object value) {
        // MapSortField sorts map keys on output, so printed JSON does not depend on the order of
        // the source map.
        return JSON.toJSONString(value, SerializerFeature.MapSortField);
    }
}
