// Stand-in for the HR activity service: activity instances ("hrcs_activityins"), their activity's flow param, schemes ("hrcs_activityscheme").
package kd.bos.stub.service.hrmp.hrcs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Store;

public class IHRCSActivityService {

    public Integer getFlowParam(Long actInsId) {
        return Store.find("hrcs_activityins", actInsId).getInt("activity.flowparam");
    }

    public DynamicObject getActivityInsById(String fields, Long actInsId) {
        return BusinessDataServiceHelper.loadSingle(actInsId, "hrcs_activityins", fields);
    }

    public DynamicObject getActivitySchemeByNumberAndVersion(String fields, String number, String version) {
        return BusinessDataServiceHelper.loadSingle("hrcs_activityscheme", fields,
                new QFilter[]{new QFilter("number", "=", number), new QFilter("version", "=", version)});
    }
}
