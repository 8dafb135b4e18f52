/*
 * Drives the import parameter edit plugin on a form view built for each case in
 * design-import.json, recording what it sends to the client. open copies a case's custom params
 * into the show parameter, registers a combo for the unique-value field, sets the main entity,
 * then calls initialize and afterCreateNewData in that order. The model and the proxy are created
 * with each test instance and shared by every open call in it, while view is replaced on each
 * open. Click and closed-callback events are then fed to the plugin by hand, and get returns the
 * saved operation parameter.
 */
package kd.bos.ext.hr.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.CustOperationParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

class HRImportParaEditPluginTest {
    private JSONObject data;
    /**
     * An empty hies_importparaedit object that the plugin fills from the saved parameter.
     */
    private final FormDataModel model = new FormDataModel(new DynamicObject(new DynamicObjectType("hies_importparaedit")));
    /**
     * Collects each property sent to the client as text, in send order.
     */
    private final ClientViewProxy proxy = new ClientViewProxy();
    private FormView view;

    @BeforeEach
    void load() {
        data = Store.load("../example/data/design-import.json");
    }

    private HRImportParaEditPlugin open(int caseIndex) {
        JSONObject cs = data.getJSONArray("cases").getJSONObject(caseIndex);
        FormShowParameter parameter = new FormShowParameter();
        parameter.getCustomParams().putAll(cs.getJSONObject("customParams"));
        view = new FormView(parameter);
        ComboEdit combo = new ComboEdit();
        combo.setKey("mainentityuniqueval");
        // Items set on the combo are sent through this proxy, which the assertions read.
        combo.setClientViewProxy(proxy);
        view.controls.put(combo.getKey(), combo);
        HRImportParaEditPlugin plugin = new HRImportParaEditPlugin();
        plugin.setView(view);
        view.setModel(model);
        // The case's mainEntity decides which fields become the combo items.
        plugin.setMainEntity((EntityMetadata) MetadataDao.readMeta(cs.getString("mainEntity"), MetaCategory.Entity));
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(view));
        return plugin;
    }

    @Test
    void loadsPicksAndSavesTheParameter() {
        HRImportParaEditPlugin plugin = open(0);
        assertEquals("billno", model.getValue("mainentityuniqueval"));
        assertEquals("hr_importstart", model.getValue("cusstartpage"));
        // The combo is first cleared with an empty list and then filled; in the second send org
        // and billno come first and items without a caption send none.
        assertEquals("field property mainentityuniqueval.items = []", proxy.sent.get(0));
        assertTrue(proxy.sent.get(1).contains("\"value\":\"org\"},{\"caption\":{\"zh_CN\":\"Bill no\"},\"value\":\"billno\"}"
                + ",{\"caption\":{\"zh_CN\":\"Remark\"},\"value\":\"remark\"},{\"value\":\"startdate\"},{\"value\":\"enddate\"}"
                + ",{\"caption\":{\"zh_CN\":\"Business date\"},\"value\":\"bizdate\"},{\"caption\":{\"zh_CN\":\"Quantity\"},\"value\":\"qty\"}]"),
                proxy.sent.get(1));
        Control plugins = new Control();
        plugins.setKey("plugins");
        // Clicking the plugins control opens ide_plugins modally with the bill's current plugin
        // list.
        plugin.click(new EventObject(plugins));
        assertTrue(view.shown.get(0).startsWith("showForm ide_plugins Modal {\"formId\":\"hr_bill\",\"showeventtab\":false,"
                + "\"value\":[{\"ClassName\":\"hr.ImportCheck\""), view.shown.get(0));
        // A callback with null data is tolerated; the next callback's value list is stored in the
        // model as JSON.
        plugin.closedCallBack(new ClosedCallBackEvent(view, "selectServicePlugins", null));
        plugin.closedCallBack(new ClosedCallBackEvent(view, "selectServicePlugins", Map.of("value", List.of(Map.of("ClassName", "a.B")))));
        assertEquals("[{\"ClassName\":\"a.B\"}]", model.getValue("plugins"));
        // get packs the three model values into the operation's parameter JSON.
        JSONObject saved = JSONObject.parseObject(((CustOperationParameter) plugin.get()).getParameter());
        assertEquals(Map.of("cusstartpage", "hr_importstart", "mainentityuniqueval", "billno", "plugins", "[{\"ClassName\":\"a.B\"}]"),
                saved);
    }

    @Test
    void opensWithoutSavedParameterOnTheMasterEntity() {
        // Case 1 has no saved parameter, so the model values stay null and the item list starts
        // with Organization.
        open(1);
        assertNull(model.getValue("plugins"));
        assertNull(model.getValue("mainentityuniqueval"));
        assertTrue(proxy.sent.get(1).startsWith("field property mainentityuniqueval.items = [{\"caption\":{\"zh_CN\":\"Organization\"}"));
    }

    @Test
    void putsOrgThenBillnoAhead() throws Exception {
        // sortKeyFieldItems is private and static, so it is reached by reflection and invoked with
        // a null target.
        Method sort = HRImportParaEditPlugin.class.getDeclaredMethod("sortKeyFieldItems", List.class, kd.bos.entity.MainEntityType.class);
        sort.setAccessible(true);
        // Pairs of input and expected order: billno,x,org becomes org,billno,x and
        // a,b,billno,c,org becomes a,org,billno,b,c, so org ends up directly before billno.
        String[][] cases = {{"billno,x,org", "org,billno,x"}, {"a,b,billno,c,org", "a,org,billno,b,c"}};
        for (String[] c : cases) {
            List<ComboItem> items = new ArrayList<>();
            for (String v : c[0].split(",")) {
                items.add(new ComboItem(new LocaleString(v), v));
            }
            sort.invoke(null, items, Store.type("hr_bill"));
            // The input order is the failure message.
            assertEquals(c[1], items.stream().map(ComboItem::getValue).collect(Collectors.joining(",")), c[0]);
        }
    }
}
