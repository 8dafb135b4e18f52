// Stand-in for the HR system config service: the enablesihc switch of the soecs_sysconfig row.
package kd.bos.stub.service.hrmp.soecs;

import kd.bos.stub.Store;

public class SystemConfigMService {

    public Boolean enableSihc() {
        return Store.rows("soecs_sysconfig").get(0).getBoolean("enablesihc");
    }
}
