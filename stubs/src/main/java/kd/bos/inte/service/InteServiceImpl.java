// Stand-in for the platform's internationalisation service: answers from the user's bos_user row (calendarformat, timezone, dateformat).
package kd.bos.inte.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.IInteService;
import kd.bos.stub.Store;

public class InteServiceImpl implements IInteService {

    private static DynamicObject user(long userId) {
        return Store.find("bos_user", userId);
    }

    public Map<String, Object> getUserFormat(long userId) {
        Map<String, Object> format = new HashMap<>();
        format.put("calendarFormat", user(userId).getString("calendarformat"));
        return format;
    }

    public DynamicObject getUserTimezone(long userId) {
        return user(userId).getDynamicObject("timezone");
    }

    public String getDateFormat(long userId) {
        return user(userId).getString("dateformat");
    }
}
