// Stand-in for the HR calendar service: a working plan's days in a range (hrcs_workingplan entries) and the to-do services (hrcs_calendarservice rows).
package kd.bos.stub.service.hrmp.hrcs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class IHRCSCalendarService {

    public Map<String, Object> getCalendarData(Long wpId, Date start, Date end) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String from = fmt.format(start);
        String to = fmt.format(end);
        List<Map<String, Object>> days = new ArrayList<>();
        DynamicObject plan = Store.find("hrcs_workingplan", wpId);
        if (plan != null) {
            for (DynamicObject day : plan.getDynamicObjectCollection("entryentity")) {
                String date = day.getString("date");
                if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                    days.add(day.toMap());
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("rangeStart", from);
        data.put("rangeEnd", to);
        data.put("days", days);
        return data;
    }

    public DynamicObject[] getService() {
        return Store.rows("hrcs_calendarservice").toArray(new DynamicObject[0]);
    }
}
