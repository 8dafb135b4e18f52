/*
 * Checks the condition control's picker flow against the scene loaded from rule-scene.json. Before
 * each test a fresh FormView and a ConditionControl keyed "cond" are built. open() passes the
 * argument map that openParamF7 reads and returns the list parameter the view showed last. The
 * tests then hand the close-callback action id and rows built by rows() back to getF7CallBack.
 * They also check how getF7Param reads key paths, the error shown for an unknown entity, and the
 * type keys from getInputValueParam.
 */
package kd.bos.ext.hr.ruleengine.controls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

class IRuleTest {
    FormView view;
    ConditionControl control;

    @BeforeEach
    void load() {
        // The scene is reloaded and the view and control are rebuilt for every test, so nothing a
        // previous test showed or recorded carries over.
        Store.load("../example/data/rule-scene.json");
        view = new FormView(new FormShowParameter());
        control = new ConditionControl();
        // The key becomes the first segment of the close-callback action id, as in
        // "cond.paramF7.1.haos_adminorghr".
        control.setKey("cond");
        control.setView(view);
    }

    /**
     * The index "1" becomes the third segment of the action id. The result is null when the view
     * showed no list parameter, which unknownListEntityShowsError relies on.
     */
    ListShowParameter open(String entityNumber, boolean multi, String value, String filters) {
        LinkedHashMap<String, Object> args = new LinkedHashMap<>();
        args.put("entityNumber", entityNumber);
        args.put("index", "1");
        args.put("isMulti", multi);
        args.put("value", value);
        args.put("filters", filters);
        control.openParamF7(control, args, "paramF7");
        return (ListShowParameter) view.lastShown;
    }

    /**
     * Each id gets the name "n"+id and the number "no"+id, so rows("a") yields one row named "na"
     * with the number "noa".
     */
    static ListSelectedRowCollection rows(Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object id : ids) {
            ListSelectedRow row = new ListSelectedRow(id);
            row.setName("n" + id);
            row.setNumber("no" + id);
            rows.add(row);
        }
        return rows;
    }

    @Test
    void orgFieldF7AndCallbackWithStructNumbers() {
        // The key path ends in an admin-org field, so the haos_adminorghr list opens. With multi
        // set, "10,11" becomes the selected rows 10L and 11L. The filter JSON is appended after
        // the enable and status filters as "number like HR%".
        ListShowParameter list = open("emp.hrpi_employee.adminorg.id", true, "10,11",
                "[{\"property\":\"number\",\"cp\":\"like\",\"value\":\"HR%\"}]");
        assertEquals("haos_adminorghr", list.getBillFormId());
        assertEquals("01", list.getCustomParam("orgFuncId"));
        assertEquals("16", list.getCustomParam("orgViewSchemeNumber"));
        assertEquals("[\"1010\"]", list.getCustomParam("struct_project_ids"));
        assertArrayEquals(new Long[]{10L, 11L}, list.getSelectedRows());
        assertEquals("[enable = 1, status = C, number like HR%]", list.getListFilterParameter().getQFilters().toString());
        String actionId = list.getCloseCallBack().getActionId();
        assertEquals("cond.paramF7.1.haos_adminorghr", actionId);
        assertEquals(ConditionControl.class.getName(), list.getCloseCallBack().getClassName());

        // The ids 11L and 12L come back as the strings "11" and "12". Only 11 has a structure
        // number in the scene, so the number for 12 is null. valueIdIsString is false because the
        // ids are Longs.
        Map<String, Object> result = control.getF7CallBack("1", new ClosedCallBackEvent(control, actionId, rows(11L, 12L)));
        assertEquals(Arrays.asList("11", "12"), result.get("idList"));
        assertEquals(Arrays.asList("G!HR01!HR02", null), result.get("numberList"));
        assertEquals(false, result.get("valueIdIsString"));
        // A close event with no selected rows yields a null map rather than empty lists.
        assertNull(control.getF7CallBack("1", new ClosedCallBackEvent(control, actionId, null)));
    }

    @Test
    void baseDataF7CallbackKeepsNumbersAndFallsBackToKey() {
        // In single-select mode the value "1" is not turned into selected rows.
        ListShowParameter list = open("applicant.bos_user.id", false, "1", null);
        assertEquals("bos_user", list.getBillFormId());
        assertNull(list.getSelectedRows());
        assertEquals("[enable = 1, status = C]", list.getListFilterParameter().getQFilters().toString());
        ListSelectedRowCollection rows = rows("a");
        // The blank name makes nameList fall back to the row key "a", while numberList keeps the
        // row's number.
        rows.get(0).setName("");
        Map<String, Object> result = control.getF7CallBack("0", new ClosedCallBackEvent(control, list.getCloseCallBack().getActionId(), rows));
        assertEquals(List.of("a"), result.get("nameList"));
        assertEquals(List.of("noa"), result.get("numberList"));
        assertEquals(true, result.get("valueIdIsString"));
    }

    @Test
    void f7ParamsByKeyShape() {
        // An explicit entity after "adminorg" is used. When that entity is absent the admin-org
        // list is still implied. A plain field such as "age" gives no entity, and a one-element
        // array is taken as the entity number itself.
        assertEquals("haos_adminorghr", control.getF7Param("emp.hrpi_employee.adminorg.haos_adminorghr.parentorg.id".split("\\.")).getEntityNumber());
        assertEquals("haos_adminorghr", control.getF7Param("e.hrpi_employee.adminorg.parentorg.id".split("\\.")).getEntityNumber());
        assertNull(control.getF7Param("emp.hrpi_employee.age.id".split("\\.")).getEntityNumber());
        assertEquals("bos_user", control.getF7Param(new String[]{"bos_user"}).getEntityNumber());
    }

    @Test
    void unknownListEntityShowsError() {
        // For an unknown entity no list is shown, and the view records the error message instead.
        assertNull(open("x.hrpi_unknown.id", false, null, null));
        assertEquals(List.of("error 打开实体hrpi_unknown列表异常"), view.shown);
    }

    @Test
    void inputValueParamsByType() {
        // Keys combine the value type with a "mul_" prefix for multi-select and a suffix naming
        // the base-data or admin-org entity.
        Map<String, List<Map<String, String>>> params = control.getInputValueParam(1L);
        assertTrue(params.keySet().containsAll(List.of("string", "date", "mul_enum", "dynamicobject_bos_user",
                "mul_dynamicobject_bos_user", "adminorg_haos_adminorghr", "mul_adminorg_haos_adminorghr")));
    }
}
