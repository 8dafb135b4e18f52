// Stand-in for the platform's user service: each user's main org, read from the store's "bos_user" rows ("mainorg").
package kd.bos.servicehelper.user;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class UserServiceHelper {

    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        return userIds.stream().map(id -> {
            DynamicObject user = Store.find("bos_user", id);
            return Collections.singletonMap(id, user == null ? 0L : user.getLong("mainorg"));
        }).collect(Collectors.toList());
    }
}
