// Stand-in for the HR activity group instance service: the "hrcs_activitygroupins" row with its activity entries.
package kd.bos.stub.service.hrmp.hrcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class IHRCSActivityGroupInsService {

    public DynamicObject queryActivityGroupInsById(Long id) {
        return Store.find("hrcs_activitygroupins", id);
    }
}
