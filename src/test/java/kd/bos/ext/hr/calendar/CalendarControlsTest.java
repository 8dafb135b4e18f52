/*
 * Tests the WorkingCalendar and WorkingPlanPreview controls on a stub FormView. Each test binds a
 * control to a new view built from given custom params, then checks the strings the
 * ClientViewProxy recorded as sent and the forms the view recorded as shown. The calendar data set
 * is loaded before each test.
 */
package kd.bos.ext.hr.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Store;

class CalendarControlsTest {
    /**
     * JUnit creates a new instance per test, so each test starts with an empty sent list; index 0
     * is always the push made during binding.
     */
    private final ClientViewProxy proxy = new ClientViewProxy();
    private FormView view;

    @BeforeEach
    void load() {
        Store.load("../example/data/calendar.json");
    }

    /**
     * Replaces view on every call, so later checks on view.shown see the forms of the control
     * bound last.
     */
    private <T extends Control> T bind(T control, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParams(customParams);
        view = new FormView(parameter);
        control.setKey("ctl");
        control.setView(view);
        control.setClientViewProxy(proxy);
        control.bindData(new BindingContext());
        return control;
    }

    /**
     * Pairs alternating keys and values, so args("id", "7") gives {id=7}; an odd count fails on
     * the missing value.
     */
    private static Map<String, String> args(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    void monthDataCoversTheGridWithSortedToDos() {
        WorkingCalendar calendar = bind(new WorkingCalendar(), new HashMap<>());
        assertEquals("property ctl.data = {\"calendarFormat\":\"MONDAY\",\"dateFormat\":\"yyyy-MM-dd\",\"userTimezone\":\"Asia/Shanghai\"}",
                proxy.sent.get(0));
        calendar.getDataByMonth(args("date", "2024-03", "wpId", "100", "app", "", "params", "{\"person\":\"p1\"}"));
        String data = proxy.sent.get(1);
        // March 2024 starts on a Friday and ends on a Sunday, so with MONDAY first the grid runs
        // six full weeks, 42 days, from Monday 26 February to Sunday 7 April.
        assertTrue(data.contains("\"rangeEnd\":\"2024-04-07\",\"rangeStart\":\"2024-02-26\""), data);
        // A day's to-dos are sorted by startTime in seconds from midnight: the all-day entry at 0
        // ending at 86399, then 32400 (9:00) and 43200 (12:00).
        assertTrue(data.contains("\"2024-03-05\":[{\"endTime\":\"86399\",\"startTime\":\"0\",\"timeRange\":\"all\",\"title\":\"all-day training\"},"
                + "{\"endTime\":\"34200\",\"startTime\":\"32400\",\"timeRange\":\"9:00-9:30\",\"title\":\"standup\"},"
                + "{\"endTime\":\"46800\",\"startTime\":\"43200\",\"timeRange\":\"12:00-13:00\",\"title\":\"lunch\"}]"), data);
        // The params argument comes back as a JSON string inside the JSON, hence the doubled
        // escapes.
        assertTrue(data.contains("\"params\":\"{\\\"person\\\":\\\"p1\\\"}\""), data);
        // An entry dated outside the grid range is left out, and wpId is echoed back.
        assertTrue(!data.contains("outside the grid") && data.contains("\"wpId\":\"100\""), data);
        // A slash-separated month sends nothing, so the count stays at the bind push plus the one
        // month push.
        calendar.getDataByMonth(args("date", "2024/03", "wpId", "100"));
        assertEquals(2, proxy.sent.size());
    }

    @Test
    void openNewPageShowsTheDesignedFormModal() {
        WorkingCalendar calendar = bind(new WorkingCalendar(), new HashMap<>());
        // Without a new page form set, opening shows nothing.
        calendar.openNewPage(args("id", "7"));
        assertEquals(0, view.shown.size());
        calendar.setNewPage("wtte_todobill");
        calendar.openNewPage(args("id", "7"));
        // With no id the form opens without a pkId, as the second shown entry proves.
        calendar.openNewPage(args());
        assertEquals("[showForm wtte_todobill Modal {} pkId=7, showForm wtte_todobill Modal {}]", view.shown.toString());
    }

    @Test
    void previewSendsTheGivenListsWithUserFormats() {
        Map<String, Object> params = new HashMap<>();
        params.put("startDate", "2024-03-01");
        params.put("endDate", "2024-03-31");
        params.put("holidayList", "[\"2024-03-08\"]");
        bind(new WorkingPlanPreview(), params);
        // The preview sends the custom params it was given, plus the user's date format and time
        // zone, as a one-element list under property v.
        assertEquals("property ctl.v = [{\"dateFormat\":\"yyyy-MM-dd\",\"endDate\":\"2024-03-31\",\"holidayList\":\"[\\\"2024-03-08\\\"]\","
                + "\"startDate\":\"2024-03-01\",\"userTimezone\":\"Asia/Shanghai\"}]", proxy.sent.get(0));
    }
}
