// Stand-in for the staffing parameter service: the soebs_paramconfig row's motion, move pool and rembak approval settings.
package kd.bos.stub.service.sihc.soebs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class IParamConfigService {

    private static DynamicObject config() {
        return Store.rows("soebs_paramconfig").get(0);
    }

    public String getMotionManageConfig() {
        return config().getString("motionmanage");
    }

    public boolean getMovePoolConfig() {
        return config().getBoolean("movepool");
    }

    public boolean getRembakApprovalConfig() {
        return config().getBoolean("rembakapproval");
    }
}
