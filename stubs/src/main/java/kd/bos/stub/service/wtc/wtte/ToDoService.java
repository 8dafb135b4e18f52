// Stand-in for another app's to-do service that the calendar calls: wtte_todo rows in the range, per day, with their times of day in seconds.
package kd.bos.stub.service.wtc.wtte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class ToDoService {

    public Map<String, List<Map<String, String>>> getToDo(Date start, Date end, Map<String, Object> params) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String from = fmt.format(start);
        String to = fmt.format(end);
        Map<String, List<Map<String, String>>> result = new HashMap<>();
        for (DynamicObject row : Store.rows("wtte_todo")) {
            String date = row.getString("date");
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                Map<String, String> item = new HashMap<>();
                item.put("title", row.getString("title"));
                item.put("startTime", row.getString("starttime"));
                item.put("endTime", row.getString("endtime"));
                result.computeIfAbsent(date, k -> new ArrayList<>()).add(item);
            }
        }
        return result;
    }
}
