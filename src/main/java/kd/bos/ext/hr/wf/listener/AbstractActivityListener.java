/*
 * Base for workflow listeners that hand an HR activity node to the hrcs activity services when a
 * process reaches it. notifyActivity first skips the node if the activity group instance does not
 * list its activity with status "1". It then checks the hr_scheme variable and calls the notify
 * service. Depending on the activity's flow parameter, it may complete the current workflow task
 * at once as consent. Subclasses supply only the logger. getAssignee joins handler names and their
 * main organization names into one multilingual string.
 */
package kd.bos.ext.hr.wf.listener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.WorkflowElement;
import kd.bos.workflow.bpmn.model.CustomParam;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class AbstractActivityListener {
    private static final String CLOUD_ID = "hrmp";

    private static final String APP_ID = "hrcs";

    private static final String ACT_WFSERVICE_NAME = "IHRCSActivityWorkflowService";

    private static final String METHOD_NAME = "notify";

    private static final String BOS_EXT_HR = "bos-ext-hr";

    private static final String HR_SCHEME = "hr_scheme";

    /**
     * Regex for the literal "$$" between scheme number and version, e.g. "S01$$3" splits into
     * "S01" and "3".
     */
    private static final String SPLIT_STR = "\\$\\$";

    private static final String ACT_SERVICE_NAME = "IHRCSActivityService";

    /**
     * Flow parameter 1: assignment is made when the flow is handled, and dealWithWF then leaves
     * the task open.
     */
    Integer FLOW_BY_HANDLE = 1;

    /*流程指派通过流程激活指定*/
    Integer FLOW_BY_ACTIVATE = 2;

    protected abstract Log getLogger();

    /**
     * Expects the current flow element to carry a customParams list. A numeric business key is
     * also used as an activity group instance id.
     */
    protected void notifyActivity(AgentExecution execution) {
        getLogger().info("ActivityEnterNodeListener : Got callback ");
        getLogger().info("ActivityEnterNodeListener : Got bizBillId: [{}], bizBillNumber: [{}]", execution.getBusinessKey(), execution.getEntityNumber());

        //构建节点参数
        WorkflowElement workflowElement = execution.getCurrentFlowElement();
        String nodeId = workflowElement.getId();
        String bizBillId = execution.getBusinessKey();
        String bizEntityNumber = execution.getEntityNumber();
        List<CustomParam> customParams = (List) workflowElement.getPropertyValue("customParams");

        // 检查实例是否中止
        if (NumberUtils.isCreatable(bizBillId)) {
            // The id of a built-in custom param must parse as a long; with no built-in param,
            // IllegalArgumentException ends the call before any service is reached.
            Long activityId = Long.parseLong(customParams.stream().filter(CustomParam::isBuiltIn).findAny()
                    .orElseThrow(() -> new IllegalArgumentException("Can not get activity id from custom params."))
                    .getId());
            DynamicObject instanceDyn = (DynamicObject)DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID,
                    "IHRCSActivityGroupInsService", "queryActivityGroupInsById", new Object[]{Long.parseLong(bizBillId)});
            // With no group instance found the check is skipped; otherwise the node goes on only
            // if its activity has an entry with status "1", e.g. entries {10:"1", 11:"0"} let
            // activity 10 through and skip 11.
            if (null != instanceDyn) {
                DynamicObjectCollection entryEntity = instanceDyn.getDynamicObjectCollection("entryentity");
                List<Long> activityIds = entryEntity.stream()
                        .filter(entry -> "1".equals(entry.getString("status")))
                        .map(entry -> entry.getLong("activity.id"))
                        .collect(Collectors.toList());
                if (!activityIds.contains(activityId)) {
                    getLogger().info("Skip activity: {}.", activityId);
                    return;
                }
            }
        }

        // Name and number are read only when the entity type declares those fields, and they serve
        // only the log line below.
        DynamicObject bizBillInfo = BusinessDataServiceHelper.loadSingle(bizBillId, bizEntityNumber);
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(bizEntityNumber);
        String billName = extractBillProperty(bizBillInfo, mainType, "name");
        String billNumber = extractBillProperty(bizBillInfo, mainType, "number");

        getLogger().info("ActivityEnterNodeListener : enter HRActivity Node ,billname: [{}],billnumber :[{}]", billName, billNumber);
        //启动人ID
        Long startUserId = execution.getStartUserId();
        //方案信息
        String schemeVerStr = (String) execution.getVariable(HR_SCHEME);
        //工作流流程定义ID
        Long wfProDefId = execution.getProcessDefinitionId();
        //工作流当前任务ID
        Long wfCurTaskId = execution.getCurrentTaskId();
        //工作流流程实例ID
        Long wfProInsId = execution.getProcessInstanceId();
        //工作流审批人列表ID
        List<Long> approverList = execution.getCurrentApprover();
        //方案数据结构 ：方案编码+版本号
        //方案解析
        String[] info = schemeVerStr.split(SPLIT_STR);
        // String.split drops trailing empty parts, so "S01$$" gives one part and "S01$$3$$x"
        // three; both throw here before the notify service is called.
        if (info.length != 2) {
            //方案解析失败
            throw new KDBizException(String.format(
                    Locale.ROOT, ResManager.loadKDString("方案字符串解析错误：%s", "ActivityEnterNodeListener_1", BOS_EXT_HR), schemeVerStr));
        }

        getLogger().info("ActivityEnterNodeListener : enter HRActivity Node,customparamsize is " + customParams.size());

        //调活动实例业务接口
        try {
            // The notify service gets the raw customParams property, and its first success pk is
            // taken as the created activity instance id; an empty list makes get(0) throw.
            OperationResult result = (OperationResult) DispatchServiceHelper
                    .invokeBizService(CLOUD_ID,
                            APP_ID, ACT_WFSERVICE_NAME, METHOD_NAME,
                            new Object[]{nodeId, bizBillId, bizEntityNumber, startUserId,
                                    schemeVerStr, approverList, wfProDefId, wfCurTaskId, wfProInsId,
                                    workflowElement.getPropertyValue("customParams")});

            Long actId = (Long) result.getSuccessPkIds().get(0);
            /*方案根据工作流流程指派提交待处理/待生效*/
            String schemeVer = info[1];
            String schemeNum = info[0];
            // Runs only after notify has returned, so an automatic consent always comes after the
            // activity instance exists.
            dealWithWF(actId, schemeVer, schemeNum);
            getLogger().info("ActivityEnterNodeListener : HRActivity Node finished successful");
        } catch (KDException e) {
            //接口业务调用出错
            getLogger().error("ActivityEnterNodeListener : Got callback 2 error.");
            // The KDException is logged and rethrown unchanged; other runtime exceptions pass
            // through without this error log.
            throw e;
        } finally {
            getLogger().info("ActivityEnterNodeListener : workflow Notify activity service finish.");
        }
    }

    /**
     * Returns an empty string when the entity type is unknown or lacks the field.
     */
    private static String extractBillProperty(DynamicObject bizBillInfo, MainEntityType mainType, String property) {
        String billProperty = "";
        if (mainType != null) {
            Map<String, IDataEntityProperty> bizFieldsMap = mainType.getAllFields();
            if (bizFieldsMap.containsKey(property)) {
                billProperty = bizBillInfo.getString(property);
            }
        }
        return billProperty;
    }

    /**
     * Flow parameter 2 completes the current task as consent by the current user with an empty
     * message, 1 does nothing, and any other value raises KDBizException.
     */
    private void dealWithWF(Long actId, String schemeVer, String schemeNum) {
        //查询活动定义 flowparam:工作流指派方式 1：通过流程处理指定；2：通过流程激活指定
        Integer flowParam = (Integer) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, ACT_SERVICE_NAME, "getFlowParam", new Object[]{actId});
        if (this.FLOW_BY_ACTIVATE.compareTo(flowParam) == 0) {
            //流程激活时直接通过
            consentWorkFlowTask(actId, RequestContext.get().getCurrUserId(), "");
        } else if (this.FLOW_BY_HANDLE.compareTo(flowParam) != 0) {
            throw new KDBizException(String.format(
                    Locale.ROOT, ResManager.loadKDString("方案字符串解析错误：%s", "ActivityEnterNodeListener_1", BOS_EXT_HR), flowParam));
        }
    }

    /**
     * Completes the activity's current task with the consent decision option.
     */
    private void consentWorkFlowTask(Long actInsId, Long userId, String auditMessage) {
        //同意,工作流决策选项的编码
        String decOptionNumber = "consent";
        completeWorkFlowTask(actInsId, userId, decOptionNumber, auditMessage);
    }

    private void completeWorkFlowTask(Long actInsId, Long userId, String decOptionNumber, String auditMessage) {
        DynamicObject actInsInfo = (DynamicObject) DispatchServiceHelper
                .invokeBizService(CLOUD_ID, APP_ID, ACT_SERVICE_NAME, "getActivityInsById", new Object[]{"wfcurtaskid,handlers", actInsId});
        // The task id comes from the activity instance read through the hrcs service, not from the
        // workflow execution.
        Long taskId = actInsInfo.getLong("wfcurtaskid");
        //用户
        if (userId == null || userId.compareTo(Long.valueOf(0L)) == 0) {
            userId = RequestContext.get().getCurrUserId();
        }
        //任务信息

        try {
            TaskInfo taskInfo = WorkflowServiceHelper.findTaskById(taskId);
            getLogger().info(MessageFormat.format("find taskInfo ? {0} ,actInsId is {1},taskId is {2}", taskInfo, actInsId, taskId));
            // When the task is not found, nothing is completed and no comment is added.
            if (taskInfo != null) {
                Map<String, Object> variables = new HashMap();
                // The nocomment variable is passed with the completion, and afterwards one
                // separate comment is added with a processing result name and the task's name.
                variables.put("nocomment", true);
                WorkflowServiceHelper.completeTask(taskId.longValue(), userId.longValue(), decOptionNumber, auditMessage, variables);
                getLogger().info("Complete workflow with nocomment.");
                Comment comment = WorkflowServiceHelper.createNewComment();

                comment.setTaskId(taskId);
                comment.setType("comment");
                comment.setTime(TimeServiceHelper.now());
                comment.setResultName(ResManager.getLocaleString("处理中", "AbstractActivityListener_1", BOS_EXT_HR));


                comment.setActivityName(taskInfo.getName());
                WorkflowServiceHelper.addComment(comment);
                getLogger().info("Complete workflow with add comment.");
            }
        } catch (KDException ex) {
            // Logs both ids before rethrowing, so a failed completion can be matched to its
            // activity instance.
            getLogger().info(String.format("taskId : %d actInsId: %d", taskId, actInsId), ex);
            throw ex;
        }

    }

    /**
     * 返回多语言alias为key的map：负责人1  部门1   ;   负责人2  部门2
     *
     * @param actInsInfo 活动实例
     * @return LocaleString
     */
    private ILocaleString getAssignee(DynamicObject actInsInfo) {
        // Maps each distinct handler's user id to its localized name, keeping the first name when
        // a user appears twice.
        Map<Long, ILocaleString> assignerMap = actInsInfo.getDynamicObjectCollection("handlers")
                .stream().distinct()
                // first locale (userid, map (locid, name))
                .collect(Collectors.toMap(it -> it.getLong("fbasedataid.id"), it -> it.getLocaleString("fbasedataid.name"), (oldValue, newValue) -> oldValue));
        //负责人的userId
        List<Long> assignerIds = new ArrayList(assignerMap.keySet());
        // Each returned map is read as one user id key with its main org id as value; a map with
        // no value gives 0.
        List<Map<Long, Long>> userMainOrgList = UserServiceHelper.getUserMainOrgId(assignerIds);
        Map<Long, Long> userMainOrgMap = userMainOrgList.stream().collect(Collectors.toMap(
                it -> (new ArrayList<>(it.keySet())).get(0),
                it -> (new ArrayList<>(it.values()))
                        .stream().findAny().orElse(Long.valueOf(0L)),
                (oldValue, newValue) -> oldValue));
        List<Long> mainOrgIdList = userMainOrgList.stream().flatMap(it -> it.values().stream())
                .distinct()
                .collect(Collectors.toList());
        // Only administrative organizations are loaded, so a user whose main org is not
        // administrative is shown by name alone.
        DynamicObject[] mainOrgItems = BusinessDataServiceHelper.load("bos_org", "name", new QFilter[]{new QFilter("fisadministrative", "=", "1"), new QFilter("id", "in", mainOrgIdList)});
        Map<Long, ILocaleString> mainOrgMap = Arrays.<DynamicObject>stream(mainOrgItems).collect(Collectors.toMap(it -> Long.valueOf(it.getLong("id")), it -> it.getLocaleString("name"), (oldValue, newValue) -> oldValue));
        Map<String, String> mulLang = new HashMap();
        //负责人1  部门1   ;   负责人2  部门2
        assignerMap.forEach((tempUserId, tempUserName) -> {
            Long tempMainOrgId = userMainOrgMap.get(tempUserId);
            ILocaleString mainOrgName = mainOrgMap.get(tempMainOrgId);
            if (null != tempMainOrgId && 0L != tempMainOrgId.longValue() && null != mainOrgName) {
                // Here the locales come from the organization name, so a locale that only the user
                // name has gets nothing for this user.
                mainOrgName.forEach((localeId, mainOrgNameStr) ->
                        mulLang.compute(localeId, (key, value) -> {
                            String newValue = "";
                            if (null != value && !"".equals(value)) {
                                newValue = value + "   ;   ";
                            }

                            if (null != mainOrgNameStr && !"".equals(mainOrgNameStr.trim())) {
                                return newValue + tempUserName.get(key) + "  " + mainOrgNameStr;
                            } else {
                                return newValue + tempUserName.get(key);
                            }
                        }));
            } else {
                tempUserName.forEach((localeId, tempUserNameStr) -> mulLang.compute(localeId, (key, value) -> {
                    if (null != value && !"".equals(value)) {
                        return value + "   ;   " + tempUserNameStr;
                    } else {
                        return tempUserNameStr;
                    }
                }));
            }

        });
        return LocaleString.fromMap(mulLang);
    }
}
