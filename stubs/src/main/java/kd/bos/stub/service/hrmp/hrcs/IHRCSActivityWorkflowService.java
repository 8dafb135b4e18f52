// Stand-in for the HR activity workflow service: a workflow node entered creates an "hrcs_activityins" row.
package kd.bos.stub.service.hrmp.hrcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;
import kd.bos.workflow.bpmn.model.CustomParam;

public class IHRCSActivityWorkflowService {

    /** Creates the instance of the node's activity (its built-in custom param) for the bill; answers its id. */
    public OperationResult notify(String nodeId, String billId, String entityNumber, Long startUserId, String scheme,
            List<Long> approvers, Long procDefId, Long curTaskId, Long procInstId, Object customParams) {
        String activityId = ((List<?>) customParams).stream().map(CustomParam.class::cast).filter(CustomParam::isBuiltIn)
                .map(CustomParam::getId).findAny().orElse(null);
        if (Store.find("hrcs_activity", activityId) == null) {
            throw new KDBizException("activity not found: " + activityId);
        }
        JSONObject row = new JSONObject();
        row.put("activity", Long.parseLong(activityId));
        row.put("billid", billId);
        row.put("entitynumber", entityNumber);
        row.put("nodeid", nodeId);
        row.put("wfcurtaskid", curTaskId);
        row.put("handlers", new JSONArray(new ArrayList<Object>(approvers)));
        DynamicObject ins = Store.insert("hrcs_activityins", row);
        OperationResult result = new OperationResult();
        result.setSuccessPkIds(Collections.singletonList(ins.getPkValue()));
        return result;
    }
}
