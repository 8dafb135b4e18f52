/*
 * Runs the three workflow jobs: wf-enter feeds each execution to a new ActivityEnterNodeListener,
 * wf-task loads a task plug-in by class name and sends it each event, and wf-designer asks the
 * designer plug-in for the activity ids of each value. The first two run inside changes, which
 * snapshots the activity-instance, task and comment rows in Store before and after the call and
 * prints the rows added or changed. Event params are converted first so numbers and locale texts
 * reach the plug-in in the engine's types.
 */
package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.wf.listener.ActivityEnterNodeListener;
import kd.bos.ext.hr.wf.plugin.ActivityWFDesignerExtendPlugin;
import kd.bos.stub.Store;
import kd.bos.stub.WfExecution;
import kd.bos.workflow.engine.extitf.ITaskPlugin;

/** The host's part for the workflow plug-ins: node-enter listener, task plug-ins, the designer's activity ids. */
public class WfJobs implements Main.Jobs {
    /**
     * Only these three entities are snapshotted, so writes to other entities are not printed.
     */
    private static final String[] KEPT = {"hrcs_activityins", "wf_task", "wf_comment"};

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        switch (job) {
            case "wf-enter":
                // the engine enters a node for each execution: {"executions": [{"label", execution...}]}
                for (Object exec : input.getJSONArray("executions")) {
                    System.out.println("== " + ((JSONObject) exec).getString("label"));
                    changes(() -> new ActivityEnterNodeListener().notify(new WfExecution((JSONObject) exec)));
                }
                return true;
            case "wf-task":
                // the engine sends task events to the plug-in: {"plugin", "events": [{"taskId", "event", "params"}]}
                ITaskPlugin plugin = (ITaskPlugin) Class.forName("kd.bos.ext.hr.wf.plugin.activity." + input.getString("plugin"))
                        .getDeclaredConstructor().newInstance();
                // One plug-in instance handles every event in order, so any state it keeps carries
                // from one event to the next.
                for (Object o : input.getJSONArray("events")) {
                    JSONObject event = (JSONObject) o;
                    Long taskId = event.getLong("taskId");
                    System.out.println("== " + event.getString("event") + " on task " + taskId + " " + event.getJSONObject("params"));
                    // The task is passed as a lambda whose only method returns the task id.
                    changes(() -> plugin.handleTask(() -> taskId, event.getString("event"), params(event.getJSONObject("params"))));
                }
                return true;
            case "wf-designer":
                // the designer asks for the activity ids of each scheme value: {"values": ["number$$version"]}
                for (Object value : input.getJSONArray("values")) {
                    try {
                        // The ids go into a TreeSet so they print sorted and without duplicates;
                        // only KDException is caught as refused, other exceptions propagate.
                        System.out.println("'" + value + "' -> " + new TreeSet<>(new ActivityWFDesignerExtendPlugin().getActivityIds(value)));
                    } catch (KDException e) {
                        System.out.println("'" + value + "' -> refused: " + e.getMessage());
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /** Runs the call and prints the rows of activity instances, tasks and comments it added (+) or changed (~). */
    private static void changes(Runnable call) {
        // A RuntimeException from the call is printed and the comparison still runs, so rows
        // written before the failure are shown.
        Map<String, String> before = snapshot();
        try {
            call.run();
        } catch (RuntimeException e) {
            System.out.println("refused: " + e.getMessage());
        }
        List<String> lines = new ArrayList<>();
        snapshot().forEach((key, row) -> {
            String old = before.get(key);
            // Rows are compared by their toString text; a key absent before has a null old value
            // and is marked +, an altered one ~. Only the after snapshot is walked, so a removed
            // row prints nothing.
            if (!row.equals(old)) {
                lines.add((old == null ? "+ " : "~ ") + key + " " + row);
            }
        });
        System.out.println(lines.isEmpty() ? "(no change)" : String.join("\n", lines));
    }

    private static Map<String, String> snapshot() {
        // Keys look like wf_task#42, and the LinkedHashMap keeps entities in KEPT order with rows
        // in Store order.
        Map<String, String> rows = new java.util.LinkedHashMap<>();
        for (String entity : KEPT) {
            for (DynamicObject row : Store.rows(entity)) {
                rows.put(entity + "#" + row.getPkValue(), row.toString());
            }
        }
        return rows;
    }

    /** Event params as the engine passes them: whole numbers as Long, locale texts as OrmLocaleValue. */
    private static Map<String, Object> params(JSONObject json) {
        Map<String, Object> params = new HashMap<>();
        json.forEach((key, value) -> params.put(key, value(value)));
        return params;
    }

    private static Object value(Object value) {
        // Integer and Long both become Long, e.g. 7 becomes 7L; other numbers such as decimals
        // pass through unchanged.
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(value(v)));
            return list;
        } else if (value instanceof JSONObject) {
            // Any JSON object is read as a locale text, each value turned into its string, e.g.
            // {"en": 5} gives en mapped to "5".
            OrmLocaleValue text = new OrmLocaleValue();
            ((JSONObject) value).forEach((k, v) -> text.put(k, String.valueOf(v)));
            return text;
        }
        return value;
    }
}
