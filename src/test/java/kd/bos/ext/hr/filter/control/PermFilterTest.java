/*
 * Tests the PermFilter control on a stub FormView. Each test builds a filter with a chosen
 * operation status and lock list, binds or drives it, and reads back what the ClientViewProxy sent
 * or which forms the view showed. The rule scene data loaded before each test supplies the stored
 * condition value and the entities it refers to.
 */
package kd.bos.ext.hr.filter.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

class PermFilterTest {
    JSONObject input;
    FormView view;
    ClientViewProxy proxy;

    @BeforeEach
    void load() {
        input = Store.load("../example/data/rule-scene.json");
    }

    /**
     * Each call replaces view and proxy, so both fields refer to the latest filter.
     */
    PermFilter filter(OperationStatus status, String lock) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setStatus(status);
        view = new FormView(parameter);
        proxy = new ClientViewProxy();
        PermFilter filter = new PermFilter();
        filter.setKey("permfilter");
        filter.setView(view);
        filter.setClientViewProxy(proxy);
        filter.setLock(lock);
        return filter;
    }

    /**
     * Returns whether binding put the filter in VIEW page state, and asserts the fixed initial
     * settings sent on each bind.
     */
    boolean lockedView(OperationStatus status, String lock, String pageStatus) {
        PermFilter filter = filter(status, lock);
        if (pageStatus != null) {
            // The page cache entry is put before bindData, which reads it.
            view.getPageCache().put("pageStatus", pageStatus);
        }
        filter.bindData(new BindingContext());
        assertTrue(proxy.sent.get(0).contains("\"defaultRows\":0,\"hideButton\":false,\"initing\":\"true\""));
        return proxy.sent.get(0).contains("\"pageState\":\"VIEW\"");
    }

    @Test
    void bindLocksByPageStatusOrLock() {
        // Locked when the form status is in the comma-separated lock list, EDIT in new,edit or
        // ADDNEW as new, or when the page cache says view; VIEW status with new,edit, and EDIT
        // without a lock, stay unlocked.
        assertTrue(lockedView(OperationStatus.EDIT, "new,edit", null));
        assertTrue(lockedView(OperationStatus.ADDNEW, "new", null));
        assertFalse(lockedView(OperationStatus.VIEW, "new,edit", null));
        assertFalse(lockedView(OperationStatus.EDIT, null, null));
        assertTrue(lockedView(OperationStatus.ADDNEW, null, "view"));
    }

    @Test
    void getValueRefreshesParamNames() {
        PermFilter filter = filter(OperationStatus.EDIT, null);
        filter.setValue(input.getString("value"));
        // getValue(false) returns the stored string unchanged, while getValue(true) rewrites each
        // condition's paramName, here to Employee.Age, Applicant and Removed param.
        assertEquals(input.getString("value"), filter.getValue(false));
        JSONObject value = JSON.parseObject(filter.getValue(true));
        assertEquals("Employee.Age", value.getJSONArray("conditionList").getJSONObject(0).getString("paramName"));
        assertEquals("Applicant", value.getJSONArray("conditionList").getJSONObject(1).getString("paramName"));
        assertEquals("Removed param", value.getJSONArray("conditionList").getJSONObject(2).getString("paramName"));
    }

    @Test
    void openViewParamF7ShowsConditionView() {
        PermFilter filter = filter(OperationStatus.EDIT, null);
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("entityNumber", "bos_user");
        // The comma-separated ids become a fieldParam list of fieldName and fieldKey pairs, and an
        // empty fieldName is kept.
        args.put("value", "2,1");
        // A copy is passed, so a change the call makes to its argument never reaches args, which
        // is reused below.
        filter.openViewParamF7(new LinkedHashMap<>(args));
        FormShowParameter shown = view.lastShown;
        assertEquals("User", shown.getCaption());
        assertEquals("[{\"fieldName\":\"Zhang San\",\"fieldKey\":\"u001\"},{\"fieldName\":\"\",\"fieldKey\":\"u002\"}]",
                shown.getCustomParam("fieldParam"));
        // an unknown entity is only logged
        args.put("entityNumber", "hrpi_unknown");
        // An unknown entity opens no form, so the count stays at one.
        filter.openViewParamF7(new LinkedHashMap<>(args));
        assertEquals(1, view.shown.size());
    }
}
