// Stand-in for the platform's import/export permission service: the user's right on the permission entity in each main org.
package kd.bos.form.mservice;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.IFormView;
import kd.bos.form.dto.ImportPermissionParam;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ImportPermissionService {

    /** Adds an error to the param's result for each main org (none: any org) lacking the right; true when none lacks it. */
    public boolean validatePermission(ImportPermissionParam param) {
        String entity = StringUtils.isNotBlank(param.getRealEntityId()) ? param.getRealEntityId() : param.getCurrentEntityId();
        List<Long> orgIds = param.getMainOrgIds().isEmpty() ? Collections.singletonList(0L) : param.getMainOrgIds();
        for (Long orgId : orgIds) {
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId, entity,
                    param.getPermissionItemId())) {
                param.getResult().getValidateResult().addValidateError(new ValidateResult("permission",
                        "no right \"" + param.getOperateName() + "\" on " + entity + " in org " + orgId + ". "));
            }
        }
        return param.getResult().isSuccess();
    }

    public void doFailCheckRight(IFormView view, OperationResult result) {
        StringBuilder sb = new StringBuilder();
        for (ValidateResult error : result.getValidateResult().getValidateErrors()) {
            error.getAllErrorInfo().forEach(info -> sb.append(info.getMessage()));
        }
        view.showErrorNotification(sb.toString());
    }
}
