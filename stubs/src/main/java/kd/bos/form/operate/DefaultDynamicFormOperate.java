// Stand-in for the platform's form operation base: view, entity, the operation's metadata and permission checks.
package kd.bos.form.operate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class DefaultDynamicFormOperate {
    protected Long mainOrgId;
    private IFormView view;
    private String entityId;
    private String operateKey;
    private String type;
    private LocaleString operateName;
    private String permissionItemId;
    private String realPermissionEntityId;
    private Map<String, Object> parameter = new HashMap<>();

    /** The operation's metadata: {key, type, name, permission, permissionEntity, parameter: {...}}. */
    @SuppressWarnings("unchecked")
    public void initialize(Map<String, Object> opMeta) {
        operateKey = (String) opMeta.get("key");
        type = (String) opMeta.get("type");
        operateName = new LocaleString((String) opMeta.get("name"));
        permissionItemId = (String) opMeta.get("permission");
        realPermissionEntityId = (String) opMeta.get("permissionEntity");
        if (opMeta.get("parameter") != null) {
            parameter = (Map<String, Object>) opMeta.get("parameter");
        }
    }

    public OperationResult invokeOperation() {
        return new OperationResult();
    }

    public boolean needSelectData() {
        return true;
    }

    /** The host's right check before the operation runs; on a list form it goes through checkRightInListForm. */
    public OperationResult checkRight() {
        OperationResult result = new OperationResult();
        if (view instanceof IListView) {
            checkRightInListForm(EntityMetadataCache.getDataEntityType(entityId), result);
        } else {
            doPermission(result, permissionItemId, mainOrgId == null ? 0L : mainOrgId);
        }
        return result;
    }

    /** Checks the right in the main orgs of the selected rows (in any org when they have none). */
    protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
        List<Long> orgIds = ((IListView) view).getSelectedMainOrgIds();
        orgIds.removeIf(Objects::isNull);
        doPermission(result, permissionItemId, orgIds.isEmpty() ? Collections.singletonList(0L) : orgIds);
        return 1;
    }

    protected void doPermission(OperationResult result, String permItemId, long orgId) {
        doPermission(result, permItemId, Collections.singletonList(orgId));
    }

    /** Adds an error for each org in which the current user lacks the permission item on the permission entity. */
    protected void doPermission(OperationResult result, String permItemId, List<Long> orgIds) {
        for (Long orgId : orgIds) {
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId,
                    getRealPermissionEntityId(), permItemId)) {
                result.getValidateResult().addValidateError(new ValidateResult("permission",
                        "no right \"" + operateName + "\" on " + getRealPermissionEntityId() + " in org " + orgId + ". "));
            }
        }
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setMainOrgId(Long mainOrgId) {
        this.mainOrgId = mainOrgId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public String getRealPermissionEntityId() {
        return realPermissionEntityId == null ? entityId : realPermissionEntityId;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}
