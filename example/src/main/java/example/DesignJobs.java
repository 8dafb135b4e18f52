/*
 * Runs the designer-side jobs: the switch picks one method per job name, and each method builds
 * its platform objects from metadata read through MetadataDao. It then drives them through the
 * calls the designer or a form would make and prints the results as JSON. importPara plays a whole
 * editing session on one plug-in instance: initialize, create data, click, close the picker and
 * save, in that order, printing the view model and the client traffic between steps. The other
 * methods walk a form's controls, an entity's fields or a list of query properties, and each
 * item's output is headed by "==". The names helper gives one "name:PropertyClass" string per
 * property of a type.
 */
package example;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.ext.hr.plugin.HRImportParaEditPlugin;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.util.QueryEntityUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

/** The host's part for the designer: import parameter editor, report F7, query-entity fields and properties. */
public class DesignJobs implements Main.Jobs {

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        switch (job) {
            case "importpara":
                importPara(input);
                return true;
            case "selectf7":
                selectF7(input);
                return true;
            case "mulqueryfield":
                mulQueryField(input);
                return true;
            case "queryprop":
                queryProp(input);
                return true;
            case "queryentityutil":
                // The query entity's number is resolved to a metadata id, because the designer
                // lookup and the runtime metadata read take the id while the other two calls take
                // the number.
                String query = input.getString("query");
                String metaId = MetadataDao.getIdByNumber(query, MetaCategory.Entity);
                System.out.println("field names: " + QueryEntityUtil.getFieldNames(query));
                System.out.println("display field names: " + JSON.toJSONString(QueryEntityUtil.getDisplayFieldNames(query)));
                System.out.println("designer display field names: "
                        + JSON.toJSONString(QueryEntityUtil.getDisplayFieldNames4Designer(metaId)));
                // The tree is built from the entity's runtime metadata with the flag set to true.
                System.out.println("tree: " + JSON.toJSONString(QueryEntityUtil.buildBillTreeNodes(
                        (EntityMetadata) MetadataDao.readRuntimeMeta(metaId, MetaCategory.Entity), true)));
                return true;
            default:
                return false;
        }
    }

    /**
     * The designer opens the operation's parameter editor, the user clicks "plugins" and picks plug-ins, then
     * the designer saves: "cases": [{"name", "mainEntity": metadata id, "customParams", "returnData"}].
     */
    private static void importPara(JSONObject input) {
        for (Object c : input.getJSONArray("cases")) {
            JSONObject cs = (JSONObject) c;
            System.out.println("== " + cs.getString("name"));
            FormShowParameter parameter = new FormShowParameter();
            // Every case opens the same editor form id; only the custom params and the main entity
            // change between cases.
            parameter.setFormId("hies_importparaedit");
            // Unlike the calendar job, the custom params are copied unchanged, with no
            // Integer-to-Long conversion.
            parameter.getCustomParams().putAll(cs.getJSONObject("customParams"));
            FormView view = new FormView(parameter);
            ClientViewProxy proxy = new ClientViewProxy();
            ComboEdit combo = new ComboEdit();
            combo.setKey("mainentityuniqueval");
            combo.setClientViewProxy(proxy);
            // The combo is registered in the view under its key, so the plug-in can find it there,
            // and its proxy records what the plug-in sends to it.
            view.controls.put(combo.getKey(), combo);
            // The model starts from an empty data entity of the form's own type, so the printouts
            // show only what the plug-in wrote.
            FormDataModel model = new FormDataModel(new DynamicObject(new DynamicObjectType("hies_importparaedit")));
            view.setModel(model);
            HRImportParaEditPlugin plugin = new HRImportParaEditPlugin();
            plugin.setView(view);
            // The main entity is read with readMeta rather than readRuntimeMeta and must be set
            // before initialize.
            plugin.setMainEntity((EntityMetadata) MetadataDao.readMeta(cs.getString("mainEntity"), MetaCategory.Entity));
            // initialize registers the plug-in's listeners; they are printed before any event is
            // fired.
            plugin.initialize();
            System.out.println("click listeners: " + plugin.clickListeners);
            plugin.afterCreateNewData(new EventObject(view));
            System.out.println("model: " + JSON.toJSONString(model.getDataEntity().toMap(), SerializerFeature.WriteMapNullValue));
            proxy.sent.forEach(System.out::println);
            // A plain Control keyed "plugins" is the click source, standing for the button the
            // user presses.
            Control plugins = new Control();
            plugins.setKey("plugins");
            plugin.click(new EventObject(plugins));
            // The forms the click asked to show are printed before the closing callback arrives.
            view.shown.forEach(System.out::println);
            // The picker closes with action id "selectServicePlugins" and the case's "returnData"
            // as its return value, which the plug-in turns into model changes.
            plugin.closedCallBack(new ClosedCallBackEvent(view, "selectServicePlugins", cs.get("returnData")));
            System.out.println("model after the pick: " + JSON.toJSONString(model.getDataEntity().toMap(), SerializerFeature.WriteMapNullValue));
            // plugin.get() gives the parameter that the designer would save.
            System.out.println("saved parameter: " + JSON.toJSONString(plugin.get()));
        }
    }

    /** The form builds each report F7 control, binds it, then the client sets values: {"form", "values": {key: map}}. */
    private static void selectF7(JSONObject input) {
        String id = MetadataDao.getIdByNumber(input.getString("form"), MetaCategory.Form);
        // Every item of the runtime form metadata is cast to SelectF7 below, so any other control
        // type on the form throws ClassCastException.
        for (ControlAp ap : ((FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form)).getItems()) {
            // Prints the design-time control as JSON before the runtime control is built.
            System.out.println("== " + ap.getKey() + " " + JSON.toJSONString(ap.createControl()));
            SelectF7 control = (SelectF7) ap.createRuntimeControl();
            ClientViewProxy proxy = new ClientViewProxy();
            control.setKey(ap.getKey());
            control.setView(new FormView(new FormShowParameter()));
            control.setClientViewProxy(proxy);
            control.bindData(new BindingContext());
            // "values" must be present; an item with no entry there is only bound, and nothing is
            // set on it.
            JSONObject value = input.getJSONObject("values").getJSONObject(ap.getKey());
            if (value != null) {
                control.setControlValue(value);
            }
            // An empty proxy prints "nothing sent"; otherwise each sent entry goes on its own
            // line.
            System.out.println(proxy.sent.isEmpty() ? "nothing sent" : String.join("\n", proxy.sent));
        }
    }

    /** The designer builds each query field of the entity: editor, server editor, runtime property, DB type: {"team"}. */
    private static void mulQueryField(JSONObject input) {
        // "team" is the entity's number; its items are filtered down to MulQueryField.
        String id = MetadataDao.getIdByNumber(input.getString("team"), MetaCategory.Entity);
        for (EntityItem<?> item : ((EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity)).getItems()) {
            if (!(item instanceof MulQueryField)) {
                continue;
            }
            MulQueryField field = (MulQueryField) item;
            System.out.println("== " + field.getKey());
            System.out.println("editor: " + JSON.toJSONString(field.createEditor(), SerializerFeature.WriteMapNullValue));
            // The server editor is serialized with a field-based SerializeConfig, which reads its
            // fields rather than its getters.
            System.out.println("server editor: " + field.buildServerEditor().getClass().getSimpleName() + " "
                    + JSON.toJSONString(field.buildServerEditor(), new SerializeConfig(true)));
            MulBasedataProp prop = field.buildDynamicProperty();
            // A LinkedHashMap keeps the properties in this order in the output, since no key
            // sorting is requested here.
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("class", prop.getClass().getSimpleName());
            p.put("name", prop.getName());
            p.put("alias", prop.getAlias());
            p.put("dbIgnore", prop.isDbIgnore());
            p.put("baseEntityId", prop.getBaseEntityId());
            p.put("displayProp", prop.getDisplayProp());
            p.put("editSearchProp", prop.getEditSearchProp());
            p.put("orgProp", prop.getOrgProp());
            p.put("showUsed", prop.isShowUsed());
            p.put("mustInput", prop.isMustInput());
            DynamicObjectType rows = prop.getDynamicCollectionItemPropertyType();
            // Summarizes the collection row type: name, table alias, DB route key and each
            // property with its class.
            p.put("rows", rows.getName() + " table " + rows.getAlias() + " route " + rows.getDBRouteKey() + " " + names(rows));
            System.out.println("property: " + JSON.toJSONString(p, SerializerFeature.WriteMapNullValue));
            // getFieldDBType may throw; the exception is printed so the remaining fields are still
            // reported.
            try {
                System.out.println("DB type: " + field.getFieldDBType());
            } catch (RuntimeException e) {
                System.out.println("DB type: " + e);
            }
            System.out.println("build errors: " + field.buildErrors);
        }
    }

    /**
     * The platform gives each query property its reference type, then binds and shows a stored row:
     * {"query", "rowEntity", "queryProps": [{"name", "displayProp", "editSearchProp", "row": id}]}.
     */
    private static void queryProp(JSONObject input) {
        for (Object o : input.getJSONArray("queryProps")) {
            JSONObject spec = (JSONObject) o;
            QueryProp prop = new QueryProp();
            prop.setName(spec.getString("name"));
            prop.setBaseEntityId(input.getString("query"));
            prop.setDisplayProp(spec.getString("displayProp"));
            prop.setEditSearchProp(spec.getString("editSearchProp"));
            // The complex type is a reference to the query entity, and it is read back below as a
            // BasedataEntityType, which that cast requires.
            prop.setComplexType(new RefEntityType(input.getString("query")));
            BasedataEntityType type = (BasedataEntityType) prop.getComplexType();
            System.out.println("== " + prop.getName() + ": type " + type.getName() + " table " + type.getAlias() + " route "
                    + type.getDBRouteKey() + " name " + type.getNameProperty() + " number " + type.getNumberProperty()
                    + " key " + (type.getPrimaryKey() == null ? null : type.getPrimaryKey().getName()) + " " + names(type));
            // The stored row comes from Store by the "rowEntity" entity name and the spec's "row"
            // id.
            Object row = Store.find(input.getString("rowEntity"), spec.get("row"));
            // The binding value uses the property's own display property, set just above from the
            // spec.
            System.out.println("binding value: " + JSON.toJSONString(prop.getBindingBasedataValue(row, prop.getDisplayProp())));
            System.out.println("display value: " + prop.getDisplayValue(row));
        }
    }

    /**
     * Lists each property as "name:ClassSimpleName" in the order the type returns them.
     */
    private static List<String> names(DynamicObjectType type) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            names.add(p.getName() + ":" + p.getClass().getSimpleName());
        }
        return names;
    }
}
