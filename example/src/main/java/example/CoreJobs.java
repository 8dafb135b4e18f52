/*
 * Dispatches four host jobs. "dts" lists the data transfer business types that ServiceLoader
 * finds, while "validate", "menu" and "calendar" each loop over the input's "runs". For each run,
 * any "rows" are loaded into Store first and then the run goes to the matching method. Each of
 * those methods loads a class from a fixed package plus a name taken from the run, creates it with
 * its no-argument constructor, drives it with the run's data and prints what it produced.
 */
package example;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dts.business.spi.DtsBusinessType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.stub.Store;

/** The host's part for validators, portal menus, calendar controls and data transfer business types. */
public class CoreJobs implements Main.Jobs {

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        // "dts" reads nothing from the input and prints one code-and-name line per business type
        // found.
        if ("dts".equals(job)) {
            for (DtsBusinessType type : ServiceLoader.load(DtsBusinessType.class)) {
                System.out.println(type.getBusinessTypeCode() + " " + type.getBusinessTypeName());
            }
            return true;
        }
        // Returns false for any job name not handled here, without touching the input.
        if (!"validate".equals(job) && !"menu".equals(job) && !"calendar".equals(job)) {
            return false;
        }
        JSONArray runs = input.getJSONArray("runs");
        for (int i = 0; i < runs.size(); i++) {
            JSONObject run = runs.getJSONObject(i);
            System.out.println("== " + run.getString("title"));
            JSONObject rows = run.getJSONObject("rows");
            if (rows != null) {
                // Rows go into Store before the job method runs, so the object under test can find
                // them there; each key is an entity name and each value must be a JSON array of
                // rows.
                rows.forEach((entity, list) -> Store.setRows(entity, (JSONArray) list));
            }
            if ("validate".equals(job)) {
                validate(run);
            } else if ("menu".equals(job)) {
                menu(run);
            } else {
                calendar(run);
            }
        }
        return true;
    }

    /** Each run of an input file ({"runs": [{"title", "rows": {entity: [row]} to store first, ...}]}): the operation runs the validator on its rows: {"validator", "entity", "operateKey", "dataEntities": [row]}. */
    private static void validate(JSONObject input) throws Exception {
        // The validator name is appended to a fixed package, so "validator" must be a simple class
        // name in that package with a public no-argument constructor.
        AbstractValidator validator = (AbstractValidator) Class.forName("kd.bos.ext.hr.validate." + input.getString("validator"))
                .getDeclaredConstructor().newInstance();
        String entity = input.getString("entity");
        JSONArray rows = input.getJSONArray("dataEntities");
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // Each input row is turned into a DynamicObject of the entity's stored type, and its
            // array position i is passed along with it.
            DynamicObject row = Store.toObject(Store.type(entity), rows.getJSONObject(i));
            dataEntities[i] = new ExtendedDataEntity(row, i);
        }
        // Entity key, operation key and data entities are all set before validate(), which reads
        // them.
        validator.setEntityKey(entity);
        validator.setOperateKey(input.getString("operateKey"));
        validator.setDataEntities(dataEntities);
        validator.validate();
        // Prints each error, then the count, so an empty list still prints "0 error(s)".
        validator.getErrors().forEach(System.out::println);
        System.out.println(validator.getErrors().size() + " error(s)");
    }

    /** The portal asks the plug-in which menus to hide: {"plugin", "userId", "appIdAndMenuIdMap": {app: [menu id]}}. */
    private static void menu(JSONObject input) throws Exception {
        IPortalAppMenuExtService plugin = (IPortalAppMenuExtService) Class.forName("kd.bos.ext.hr.menu." + input.getString("plugin"))
                .getDeclaredConstructor().newInstance();
        // The anonymous TypeReference keeps the generic type, so fastjson builds sets of strings
        // for each app's menu ids.
        Map<String, Set<String>> menus = input.getObject("appIdAndMenuIdMap", new TypeReference<Map<String, Set<String>>>() {
        });
        Map<String, Set<String>> hidden = plugin.getHideMenuIdsByBizAppIds(input.getLong("userId"), menus);
        // MapSortField orders the keys so the output is stable, and WriteMapNullValue keeps
        // entries whose value is null.
        System.out.println(JSON.toJSONString(hidden, SerializerFeature.MapSortField, SerializerFeature.WriteMapNullValue));
    }

    /**
     * The form builds the control, binds it, then the client calls its methods:
     * {"control", "key", "properties": {designer property: value}, "customParams", "calls": [{"method", "args"}]}.
     */
    private static void calendar(JSONObject input) throws Exception {
        Control control = (Control) Class.forName("kd.bos.ext.hr.calendar." + input.getString("control"))
                .getDeclaredConstructor().newInstance();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(input.getString("formId"));
        // Custom params pass through customParams first, so whole numbers reach the form as Long.
        parameter.getCustomParams().putAll(customParams(input.getJSONObject("customParams")));
        FormView view = new FormView(parameter);
        ClientViewProxy proxy = new ClientViewProxy();
        // Key, view and proxy are set before any property setter or bindData runs; the proxy later
        // holds everything the control sent.
        control.setKey(input.getString("key"));
        control.setView(view);
        control.setClientViewProxy(proxy);
        JSONObject properties = input.getJSONObject("properties");
        if (properties != null) {
            for (String name : properties.keySet()) {
                // Each property name maps to a one-String setter, e.g. {"Foo": "1"} calls
                // setFoo("1"); a name with no such public setter throws NoSuchMethodException.
                control.getClass().getMethod("set" + name, String.class).invoke(control, properties.getString(name));
            }
        }
        control.bindData(new BindingContext());
        JSONArray calls = input.getJSONArray("calls");
        // "calls" may be absent, and then the loop does not run.
        for (int i = 0; calls != null && i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // Every client method is looked up as taking a single Map, and its "args" are read as
            // a map of strings to strings.
            Method method = control.getClass().getMethod(call.getString("method"), Map.class);
            method.invoke(control, new Object[]{call.getObject("args", new TypeReference<Map<String, String>>() {
            })});
        }
        // Prints what the control sent to the client, then what the view was asked to show.
        proxy.sent.forEach(System.out::println);
        view.shown.forEach(System.out::println);
    }

    /** Custom params as the form holds them: whole numbers as Long. */
    private static Map<String, Object> customParams(JSONObject params) {
        // Integers become Long, e.g. {"id": 5} gives 5L; other values are kept as they are, and a
        // null input gives an empty map.
        JSONObject result = new JSONObject();
        if (params != null) {
            params.forEach((k, v) -> result.put(k, v instanceof Integer ? Long.valueOf((Integer) v) : v));
        }
        return result;
    }
}
