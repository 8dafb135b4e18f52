// Stand-in for the platform's internationalisation service: a user's formats and timezone.
package kd.bos.inte.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);

    DynamicObject getUserTimezone(long userId);

    String getDateFormat(long userId);
}
