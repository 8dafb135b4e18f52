package kd.bos.ext.hr.ruleengine.helper;

import java.util.List;
import java.util.Map;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads rule-engine data: the parameter rows of a scene and the structure numbers of admin orgs.
 */
public class RuleEngineHelper {

    private static final String SCENE = "hrcs_scene";

    private static final String ADMIN_STRUCT = "haos_adminstruct";

    /**
     * The structure project whose numbers the rule engine uses, the same one the admin-org F7 filters on.
     */
    private static final Long STRUCT_PROJECT = 1010L;

    private RuleEngineHelper() {}

    /**
     * Input parameter rows of the scene (columns inputparamstype, inputobject, inputname, inputnumber,
     * inputcombo, inputmultiple, inputdateformat, inputdynprop); none for an unknown scene.
     */
    public static DynamicObjectCollection getInputParams(Long sceneId) {
        return getParams(sceneId, "inputentry");
    }

    /**
     * Output parameter rows of the scene, with the same columns prefixed "output".
     */
    public static DynamicObjectCollection getOutputParams(Long sceneId) {
        return getParams(sceneId, "outputentry");
    }

    private static DynamicObjectCollection getParams(Long sceneId, String entry) {
        DynamicObject scene = BusinessDataServiceHelper.loadSingle(sceneId, SCENE);
        return scene == null ? new DynamicObjectCollection() : scene.getDynamicObjectCollection(entry);
    }

    /**
     * Admin-org id (as text) to its long number in the structure project; orgs outside it are absent.
     */
    public static Map<String, String> getStructNumber(List<Long> adminOrgIds) {
        QFilter filter = new QFilter("adminorg", "in", adminOrgIds);
        filter.and(new QFilter("structproject", "=", STRUCT_PROJECT));
        DynamicObjectCollection structs = QueryServiceHelper.query(ADMIN_STRUCT, "adminorg.id,structlongnumber",
                new QFilter[]{filter});
        Map<String, String> result = Maps.newHashMapWithExpectedSize(structs.size());
        for (DynamicObject struct : structs) {
            result.put(struct.getString("adminorg.id"), struct.getString("structlongnumber"));
        }
        return result;
    }
}
