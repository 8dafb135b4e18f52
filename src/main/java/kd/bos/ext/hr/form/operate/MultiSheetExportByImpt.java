/*
 * Lets a list view export its records through a configured multi-sheet template, after a
 * confirmation and a rights check where those apply. invokeOperation counts the selected rows, or
 * all matching rows when none are ticked and the list option allows it. It stores the export
 * parameters, the entity id and the permission data in the page cache, then either exports at once
 * or asks the user to confirm. The page cache is the shared state: export, checkPermission,
 * showSelectTemplate and closedCallBack read back what invokeOperation and saveCacheForPermission
 * wrote, so those writes must come first. export finds the matching templates: none stops with a
 * tip, one opens the progress form, and several open a selection dialog whose close callback
 * rechecks rights before opening the progress form.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.form.operate.helper.MultiSheetOperateHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.dto.ImportPermissionParam;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.mservice.ImportPermissionService;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 新导出
 */
public class MultiSheetExportByImpt extends ExportList {
    /**
     * Action id given to the selection dialog's CloseCallBack; closedCallBack reruns the rights
     * checks only when the event carries this id.
     */
    private final String MULTI_SHEET_SELECT_OP = "multisheetselectexporttemplate";//多页签选择模板关闭回调标识
    /**
     * Page cache key for the entity id, so it is still available when the confirm and close
     * callbacks run.
     */
    private final String ENTITY_NUMBER = "EntityNumber";
    /**
     * Used by checkPermission both to validate rights and to report a failed check.
     */
    private ImportPermissionService importPermissionService = new ImportPermissionService();

    @Override
    protected String getTemplateType() {
        // This type filters the template query and is passed to the progress form and the
        // selection dialog; because it is not "EXPT", showProgressForm sets fillparent to "false".
        return "IMPT";
    }

    /**
     * Acts only on list views and returns null on every path; the outcome reaches the user through
     * notifications, dialogs or the progress form.
     */
    @Override
    public OperationResult invokeOperation() {
        // 获取当前单据列表数据选中行的数量
        if (getView() instanceof IListView) {
            IListView listview = (IListView) getView();
            BillList billList = (BillList) listview.getControl("billlistap");
            // Counts the ticked rows by primary key; zero means nothing is selected.
            int billNum = billList.getSelectedRows().getPrimaryKeyValues().length;
            // Stored before branching so that export can read it whether it runs now or later from
            // confirmCallBack.
            listview.getPageCache().put("ExportParameter", SerializationUtils.toJsonString(getParameter()));//储存导出参数
            listview.getPageCache().put(ENTITY_NUMBER, getEntityId());//缓存当前实体
            if (billNum == 0) {// 为0，则获取全部数据的数量
                if (isDefaultExportListAll()) {
                    // Example: nothing ticked and 37 records match the current filter, so billNum
                    // becomes 37 and the confirmation names 37 bills; a count of 0 falls through
                    // to the no-data tip.
                    billNum = billList.queryBillDataCount();
                    if (billNum > 0) {// 在给定条件下查询的单据数量大于0，则导出相关数据
                        saveCacheForPermission(listview.getPageCache());//导出前校验权限需要
                        String showMsg = MessageFormat.format(ResManager.loadKDString("当前操作将导出{0}张单据，确认是否导出？", "MultiSheetExportByImpt_0", "bos-ext-hr", new Object[]{}), billNum);
                        // Returns at once; the export itself happens in confirmCallBack, reached
                        // through this listener only after the user answers.
                        getView().showConfirm(showMsg, MessageBoxOptions.YesNo, new ConfirmCallBackListener("MultiSheetExportListConfirmCallBack", this));
                        return null;
                    }
                }
                // Reached when the default-export-all option is off or when the full count is
                // zero.
                getView().showTipNotification(ResManager.loadKDString("暂无数据可以导出。", "MultiSheetExportByImpt_1", "bos-ext-hr", new Object[]{}));//当前查询条件无数据
            } else {
                // With ticked rows, export runs directly, without the confirmation or the
                // checkPermission call used on the all-rows path.
                saveCacheForPermission(listview.getPageCache());//导出前校验权限需要
                export();
            }
        }
        return null;
    }

    /**
     * Any answer other than Yes does nothing. The data-rights check runs before the
     * function-rights check, so if both changed, the data-rights message is shown.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            try {
                //取消数据权限校验
                handleCancelDataRight();
                //功能权限校验
                handleCancelRight();
            } catch (KDBizException kdBizException) {
                /*不弹出页面，不向前端抛出异常，使用系统通知弹出*/
                getView().showErrorNotification(kdBizException.getMessage());
                // Stops here so that no export starts after the error notification.
                return;
            }
            //导出前权限校验
            if (checkPermission()) {
                //导出
                export();
            }
        }
    }

    /***
     * 功能权限校验
     */
    private void handleCancelRight() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // A nonzero value marks changed function rights; the form caption is put into the message.
        if (formShowParameter.getCancelRight() != 0) {
            FormConfig config = formShowParameter.getFormConfig();
            String formName = config.getCaption().toString();
            throw new KDBizException(String.format(ResManager.loadKDString("对不起，您的\"%1$s\"功能权限已发生变更，无法继续操作，请重新打开页面。", "MultiSheetExportByImpt_2", "bos-ext-hr", new Object[]{}), formName));
        }
    }

    /**
     * 数据权限校验
     */
    private void handleCancelDataRight() {
        // Callers catch this exception and show it as an error notification instead of letting it
        // propagate.
        if (getView().getFormShowParameter().isCancelDataRight()) {
            // 您的数据权限已发生变更，无法继续操作，请重新打开页面
            throw new KDBizException(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "MultiSheetExportByImpt_3", "bos-ext-hr", new Object[]{}));
        }
    }

    /**
     * 导出前按照模板所配置的业务实体与权限实体以及主组织字段进行校验
     */
    private boolean checkPermission() {
        OperationResult result = new OperationResult();
        IFormView view = getView();
        // This key is absent when saveCacheForPermission found no organisations, and an empty list
        // is passed instead; a cached value such as [1001,1002] is parsed into Long ids.
        String orgIdsStr = view.getPageCache().get("MainOrgIds");
        ImportPermissionParam.Buidler importPermissionParamBuidler = new ImportPermissionParam.Buidler()
                .setBizAppId(view.getPageCache().get("CheckRightAppId"))
                .setMainOrgIds(StringUtils.isNotBlank(orgIdsStr) ? JSONObject.parseArray(orgIdsStr, Long.class) : new ArrayList<>(0))
                .setRealEntityId(view.getPageCache().get("RealPermissionEntityId"))
                .setCurrentEntityId(view.getPageCache().get("BillFormId"))
                .setOperateName(view.getPageCache().get("OperateName"))
                .setPermissionItemId(view.getPageCache().get("PermissionItemId"))
                .setResult(result);
        // The same result object filled during validation is handed to doFailCheckRight, which
        // reports the failure on the view.
        if (!this.importPermissionService.validatePermission(importPermissionParamBuidler.build())) {
            this.importPermissionService.doFailCheckRight(getView(), result);
            return false;
        }
        return true;
    }

    /**
     * True only for a list show parameter whose user option enables exporting all rows; a missing
     * option is replaced by a new ListUserOption, and non-list views give false.
     */
    private boolean isDefaultExportListAll() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            ListUserOption listOption = listShowParameter.getListUserOption();
            if (listOption == null) {
                listOption = new ListUserOption();
            }
            return listOption.isDefaultExportListAll();
        }
        return false;
    }

    /**
     * 导出前缓存当前业务实体以及权限实体等权限校验所需的信息
     *
     * @param pageCache 页面缓存
     */
    private void saveCacheForPermission(IPageCache pageCache) {
        // Both stay null when the view is neither a list nor a bill view, and are cached that way.
        String billFormId = null;
        String listName = null;
        IFormView view = getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        if (view instanceof IListView) {
            IListView listview = (IListView) view;
            // For lists, the entity id and the display name come from the bill form's metadata,
            // not from the list itself.
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            listName = config.getCaption().toString();
            // Assumes a list view's show parameter is a ListShowParameter; the concatenation
            // stores the bill type id as text.
            pageCache.put("BillTypeId", "" + ((ListShowParameter) formShowParameter).getBillTypeId());
        } else if (view instanceof IBillView) {
            billFormId = view.getEntityId();
            String caption = formShowParameter.getCaption();
            if (StringUtils.isNotBlank(caption)) {
                listName = caption;
            } else {
                listName = formShowParameter.getFormConfig() != null ? formShowParameter.getFormConfig().getCaption().toString() : "";
            }
        }
        pageCache.put("ServiceAppId", formShowParameter.getServiceAppId());
        pageCache.put("CheckRightAppId", formShowParameter.getCheckRightAppId());
        pageCache.put("BillFormId", billFormId);
        pageCache.put("ListName", listName);
        pageCache.put("OperateKey", getOperateKey());
        pageCache.put("PermissionItemId", getPermissionItemId());
        pageCache.put("RealPermissionEntityId", getRealPermissionEntityId());
        // Lists use the main organisations of the selected rows; other views use the inherited
        // mainOrgId, added only when set.
        List<Long> mainOrgIds = new ArrayList<>();
        if (view instanceof IListView) {
            mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
        } else {
            if (mainOrgId != null) {
                mainOrgIds.add(mainOrgId);
            }
        }
        // Written only when non-empty; checkPermission then treats a missing value as an empty
        // list.
        if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
            pageCache.put("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
        }
        pageCache.put("OperateName", getOperateName().toString());
    }

    private void export() {
        String entityNumber = getView().getPageCache().get(ENTITY_NUMBER);
        // Reads back the parameters that invokeOperation serialised into the cache.
        Map<String, Object> parameter = (Map<String, Object>) SerializationUtils.fromJsonString(getView().getPageCache().get("ExportParameter"), Map.class);
        // Exporting by list skips the template lookup and passes the blank template id.
        if (Boolean.TRUE.equals(parameter.get("byList"))) {//按列表导出时使用空模板ID
            showProgressForm(entityNumber, getBlankTemplateId());
        } else {//查出满足条件的模板
            QFilter filters = MultiSheetOperateHelper.constructTemplateQfilter(getTemplateType(), entityNumber);
            // At most 2 keys are fetched, which is enough to tell none, exactly one and more than
            // one apart.
            List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys("export", "hrcs_multientityimptmpl", new QFilter[]{filters}, "", 2);
            if (pkIds.isEmpty()) {//未配模板情况,禁止导出
                getView().showTipNotification(ResManager.loadKDString("找不到适配的模板,请先配置相应模板!", "MultiSheetExportByImpt_4", "bos-ext-hr", new Object[]{}));
            } else if (pkIds.size() == 1) {//有唯一数据
                // Even a single matching template is checked; a non-blank message means it cannot
                // be used.
                String errMsg = MultiSheetOperateHelper.checkTemplatesCondition(pkIds.toArray());
                if (StringUtils.isBlank(errMsg)) {
                    // The key is cast to Long and unboxed into the long parameter.
                    showProgressForm(entityNumber, (Long) pkIds.get(0));
                } else {
                    getView().showErrorNotification(errMsg);
                }
            } else {//否则提供选择
                showSelectTemplate();
            }
        }
    }

    /**
     * Opens a modal progress form whose custom parameters carry the entity, the template and the
     * task class; byList is always "false" here, including on the blank-template path.
     */
    private void showProgressForm(String entitynumber, long templateId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrcs_exportdataprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("ServiceAppId", getView().getFormShowParameter().getServiceAppId());
        customParams.put("entitynumber", entitynumber);
        // Uses the view's caption, or the form config caption in the current locale when that
        // caption is blank.
        customParams.put("entityname", StringUtils.isBlank(getView().getFormShowParameter().getCaption()) ? getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue() : getView().getFormShowParameter().getCaption());
        customParams.put("templateId", templateId);
        customParams.put("fillparent", String.valueOf("EXPT".equals(getTemplateType())));
        customParams.put("byList", "false");
        customParams.put("EXPORT_LIST_TYPE", getTemplateType());//模板类型
        customParams.put("taskClassName", "kd.hr.hbp.formplugin.web.multiexpt.MultiSheetExportDataTask");
        getView().showForm(showParameter);
    }

    /**
     * Copies the permission values cached by saveCacheForPermission into the dialog's parameters;
     * the bill type cast assumes a list view.
     */
    private void showSelectTemplate() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrcs_selectexporttemplate");
        showParameter.setCustomParam("TemplateType", getTemplateType());//模板类型
        showParameter.setCustomParam("BillTypeId", ((ListShowParameter) getView().getFormShowParameter()).getBillTypeId());//单据类型
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Routes the dialog's close event back to this class under MULTI_SHEET_SELECT_OP.
        CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), MULTI_SHEET_SELECT_OP);
        showParameter.setCloseCallBack(closeCallBack);
        IFormView view = getView();
        showParameter.setCustomParam("ServiceAppId",view.getPageCache().get("ServiceAppId"));
        showParameter.setCustomParam("CheckRightAppId",view.getPageCache().get("CheckRightAppId"));
        showParameter.setCustomParam("BillFormId",view.getPageCache().get("BillFormId"));
        showParameter.setCustomParam("ListName",view.getPageCache().get("ListName"));
        showParameter.setCustomParam("OperateKey",view.getPageCache().get("OperateKey"));
        showParameter.setCustomParam("PermissionItemId",view.getPageCache().get("PermissionItemId"));
        showParameter.setCustomParam("RealPermissionEntityId",view.getPageCache().get("RealPermissionEntityId"));
        showParameter.setCustomParam("MainOrgIds",view.getPageCache().get("MainOrgIds"));
        showParameter.setCustomParam("OperateName",view.getPageCache().get("OperateName"));
        getView().showForm(showParameter);
    }

    /**
     * Does nothing unless the event carries both a view and return data.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (event.getView() != null) {
            // Replaces the plugin's view with the event's view, because every later getView call
            // reads the cache and shows messages through it.
            setView(event.getView());//使用回调事件中的视图
            if (event.getReturnData() != null) {
                // Only the selection action reruns the stale-rights checks and checkPermission;
                // other action ids go straight to the progress form.
                if (MULTI_SHEET_SELECT_OP.equals(event.getActionId())) {
                    try {
                        //取消数据权限校验
                        handleCancelDataRight();
                        //功能权限校验
                        handleCancelRight();
                    } catch (KDBizException kdBizException) {
                        /*不弹出页面，不向前端抛出异常，使用系统通知弹出*/
                        getView().showErrorNotification(kdBizException.getMessage());
                        return;
                    }
                    //导出前权限校验
                    if (!checkPermission()) {
                        return;
                    }
                }
                // The return data is expected to be an array whose first element is the chosen
                // template id; for example, [42L] opens the progress form with template 42.
                Object[] templates = (Object[]) event.getReturnData();
                String entitynumber = getView().getPageCache().get(ENTITY_NUMBER);
                showProgressForm(entitynumber, (Long) templates[0]);
            }
        }
    }
}
