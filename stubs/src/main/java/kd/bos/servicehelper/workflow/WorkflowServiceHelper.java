// Stand-in for the platform's workflow service: tasks ("wf_task") and comments ("wf_comment") kept in the store.
package kd.bos.servicehelper.workflow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.TaskInfo;

public class WorkflowServiceHelper {

    public static TaskInfo findTaskById(Long taskId) {
        DynamicObject row = Store.find("wf_task", taskId);
        return row == null ? null : new TaskInfo(row);
    }

    /** Completes the task by the user with the decision; records an approval comment unless "nocomment" is set. */
    public static void completeTask(Long taskId, Long userId, String decisionNumber, String auditMessage, Map<String, Object> variables) {
        DynamicObject task = task(taskId);
        task.set("status", "completed");
        task.set("handler", userId);
        task.set("decision", decisionNumber);
        task.set("message", auditMessage);
        if (variables == null || !Boolean.TRUE.equals(variables.get("nocomment"))) {
            addComment(comment(task, "approval", userId, new LocaleString(decisionNumber), auditMessage));
        }
    }

    /** Hands the task to the user and records a transfer comment with the opinion. */
    public static void taskTransfer(Long taskId, Long userId, ILocaleString opinion, Boolean flag) {
        DynamicObject task = task(taskId);
        task.set("participants", String.valueOf(userId));
        addComment(comment(task, "transfer", RequestContext.get().getCurrUserId(), null, opinion.getLocaleValue()));
    }

    public static void updateTaskInfoAndParticipant(TaskInfo taskInfo, List<Long> userIds) {
        task(taskInfo.getId()).set("participants", userIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }

    public static Comment createNewComment() {
        return new Comment();
    }

    public static void addComment(Comment comment) {
        comment.set("id", Store.rows("wf_comment").stream().mapToLong(r -> r.getLong("id")).max().orElse(0L) + 1);
        Store.rows("wf_comment").add(comment);
    }

    private static DynamicObject task(Long taskId) {
        DynamicObject task = Store.find("wf_task", taskId);
        if (task == null || "completed".equals(task.getString("status"))) {
            throw new KDBizException("task not found or already completed: " + taskId);
        }
        return task;
    }

    private static Comment comment(DynamicObject task, String type, Long userId, ILocaleString result, String message) {
        Comment comment = createNewComment();
        comment.setTaskId(task.getLong("id"));
        comment.setType(type);
        comment.setTime(new Date());
        comment.setResultName(result);
        comment.setActivityName(task.getString("name"));
        comment.set("userid", userId);
        comment.set("message", message);
        return comment;
    }
}
