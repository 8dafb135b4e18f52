/*
 * Base export operation for HR forms. It confirms the operation exists, then branches on the view
 * type: bill, list, or plain form. Each branch caches permission-check values and the serialized
 * operation parameters in the view's page cache, works out how many bills will be exported, and
 * opens the "hies_exportplugin" form as a modal dialog with a confirmation message and custom
 * params. Subclasses supply the export module and operation category. When the dialog closes,
 * closedCallBack refreshes the list or updates the form, and initialize merges the operation
 * metadata's JSON parameters into opParameter.
 */
package kd.bos.ext.hr.form.operate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.constants.BosExtHrRes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.svc.util.OpExistChecker;
import kd.bos.util.NetAddressUtils;

import org.apache.commons.lang3.tuple.Pair;

/* HR导出操作基类。
 * <p>
 * 在单据界面、列表界面或动态表单界面发起导出，缓存权限校验参数后弹出导出确认页面。
 */
public abstract class HRExport extends DefaultDynamicFormOperate implements ICloseCallBack {

	/**
	 * Written to only in the list count fallback, where it logs the cached counts.
	 */
	private static Log log = LogFactory.getLog(HRExport.class);

	/**
	 * Page cache key under which each export path stores the JSON-serialized operation parameters.
	 */
	private final static String EXPORT_PARAMETER = "ExportParameter";
	/**
	 * Builds page cache keys from the list control key and a suffix, e.g. "billlistap" and "dc"
	 * give "billlistap_dc".
	 */
	private final static String TWO_PLACEHOLDER = "%s_%s";

	/**
	 * Filled by initialize with the entries parsed from the metadata's "parameter" JSON string.
	 */
	private final Map<String, Object> opParameter = new HashMap<>(16);

	/**
	 * 列表界面须已勾选行或全选，其他界面始终为true。
	 */
	public boolean needSelectData() {
		// Delegates to isSelectedRows, so every non-list view reports true.
		return isSelectedRows();
	}

	/**
	 * 导出模块标识，作为exportModle参数传给导出页面。
	 */
	protected abstract String getExportModule();

	/**
	 * @return 操作类别，作为OprCategory参数传给导出页面
	 */
	protected abstract String getOprCategory();

	/**
	 * 模板类型，默认为空字符串。
	 */
	protected String tplType() {
		// Sent to the dialog as "tmpltype"; subclasses override it to pass a template type.
		return "";
	}

	/**
	 * Records any permission outcome into operationResult through checkPermission and returns 1
	 * regardless of that outcome.
	 */
	protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult operationResult) {
		checkPermission(operationResult);
		return 1;
	}

	@Override
	public OperationResult invokeOperation() {
		// When the operation is not found for this entity, type and view, the method returns null
		// without caching anything or opening a dialog.
		Boolean opExist = OpExistChecker.check(getEntityId(), getType(), getView());
		if (!opExist) {
			return null;
		}

		// The FormView branch below is reached only when the view is neither a bill nor a list
		// view; any other view falls through and returns null.
		if (isBillView()) {
			return billViewExport();
		}

		if (isListView()) {
			return listViewExport();
		}

		if (getView() instanceof FormView) {
			// Plain forms skip the saved-state check that bills get, and the confirmation count is
			// fixed at 1.
			saveCacheForPermission(getView().getPageCache());
			getView().getPageCache().put(EXPORT_PARAMETER, SerializationUtils.toJsonString(getParameter()));
			getView().getPageCache().put("EntityNumber", getEntityId());
			Pair<String, String> showMsg = getExportConfirmMsg(1, false);
			showExportStartPage(showMsg);
		}
		return null;
	}

	private OperationResult listViewExport() {
		IListView listview = (IListView) getView();

		IPageCache pageCache = listview.getPageCache();
		// Plugin names of the list are joined with commas and cached as "listPlugins", which
		// putCustomParams later copies into the dialog params.
		AbstractListViewPluginProxy listViewPluginProxy = (AbstractListViewPluginProxy) listview
				.getService(FormViewPluginProxy.class);
		List<String> listPlugins = listViewPluginProxy.getPlugIns().stream().map(IFormPlugin::getPluginName)
				.collect(Collectors.toList());
		pageCache.put("listPlugins", String.join(",", listPlugins));
		pageCache.put(EXPORT_PARAMETER, SerializationUtils.toJsonString(getParameter()));

		// 查列表，当前选中多单据单据，获取选中行数
		BillList billList = listview.getControl("billlistap");
		// Only explicitly selected rows are counted here, so a select-all grid state still gives
		// zero and falls into the branch below.
		Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
		int billNum = primaryKeyValues.length;

		// With nothing selected, a count is queried only when the list option defaults to
		// exporting all rows; otherwise billNum stays 0 and the no-data tip is shown.
		if (billNum == 0) {
			// 如果选择导出为全部单据，则查询列表展示单据数量
			if (isDefaultExportListAll()) {
				// 获取导出单据配置信息根据标识
				FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
				// For query lists the real count is read after queryBillDataCount. If that throws,
				// the cached "<key>_dc" value is used instead ("<key>_bdc" is only logged). If
				// that cache entry is empty, billNum stays 0.
				if ("list".equalsIgnoreCase(config.getModelType())) {
					billList.queryBillDataCount();
					try {
						billNum = billList.getListModel().getRealCount();
					} catch (Throwable e) {
						String listDataCountPrefix = String.format(TWO_PLACEHOLDER, billList.getKey(), "bdc");
						String listDataCount = getView().getPageCache().get(listDataCountPrefix);
						String lineCountPrefix = String.format(TWO_PLACEHOLDER, billList.getKey(), "dc");
						String lineCount = getView().getPageCache().get(lineCountPrefix);
						log.info("[导出限流：缓存中获取的单据数：]" + listDataCount + "缓存中获取的单据数：" + lineCount);
						if (StringUtils.isNotEmpty(lineCount)) {
							billNum = Integer.parseInt(lineCount);
						}
					}
				} else {
					// For other model types the query's returned count is used directly.
					billNum = billList.queryBillDataCount();
				}
			}
			// putCustomParams reads this flag to choose exportType "Filter" (false) or "Select"
			// (true).
			pageCache.put("isSelect", Boolean.toString(false));
		} else {
			pageCache.put("isSelect", Boolean.toString(true));
		}
		// Permission values are cached only when there is at least one bill to export, so a zero
		// count shows a tip and opens no dialog.
		if (billNum > 0) {
			saveCacheForPermission(pageCache);
			Pair<String, String> showMsg = getExportConfirmMsg(billNum, false);
			showExportStartPage(showMsg);
		} else {
			getView().showTipNotification(ResManager.loadKDString("暂无数据可以导出。",
					BosExtHrRes.HRExport_1.resId(), "bos-ext-hr", new Object[0]));
		}
		return null;
	}

	private void showExportStartPage(Pair<String, String> showMsg) {
		// The close callback names this class and the operate key, which lets closedCallBack run
		// on this operation when the modal dialog closes.
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hies_exportplugin");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(getClass().getName(), getOperateKey()));
		IFormView view = getView();
		// The content still carries a %1$s placeholder for the name, and the name itself travels
		// separately as displayName.
		showParameter.setCustomParam("content", showMsg.getLeft());
		showParameter.setCustomParam("displayName", showMsg.getRight());

		String billFormId;
		String queryEntityId = null;
		// 查询列表取其主实体标识，并记录查询实体标识
		if (view instanceof ListView) {
			IListView listview = (IListView) view;
			FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
			billFormId = config.getEntityTypeId();
			if ("list".equalsIgnoreCase(config.getModelType())) {
				MainEntityType mainType = EntityMetadataCache.getDataEntityType(billFormId);
				if (mainType instanceof QueryEntityType) {
					QueryEntityType queryType = (QueryEntityType) mainType;
					billFormId = queryType.getMainEntityType().getName();
					queryEntityId = ((ListView) view).getEntityTypeId();
				}
			}
		} else {
			billFormId = view.getEntityId();
		}
		putCustomParams(billFormId, queryEntityId, showParameter.getCustomParams());
		view.showForm(showParameter);
	}

	// 未保存过的单据提示先保存；已修改未保存的单据在确认信息中提示
	private OperationResult billViewExport() {
		IBillView billView = (IBillView) getView();
		// A new bill that has not been stored yet is not loaded from the database, so the user is
		// asked to save first and no dialog opens.
		boolean isFromDB = billView.getModel().getDataEntity().getDataEntityState().getFromDatabase();
		if (isFromDB) {
			saveCacheForPermission(billView.getPageCache());
			billView.getPageCache().put(EXPORT_PARAMETER, SerializationUtils.toJsonString(getParameter()));
			billView.getPageCache().put("EntityNumber", getEntityId());

			// Unsaved edits do not block the export; they only switch the confirmation text to a
			// warning.
			boolean isChange = billView.getModel().getDataChanged();
			Pair<String, String> showMsg = getExportConfirmMsg(1, isChange);
			showExportStartPage(showMsg);
		} else {
			billView.showTipNotification(ResManager.loadKDString("请保存后再导出。",
					BosExtHrRes.HRExport_2.resId(), "bos-ext-hr", new Object[0]));
		}
		return null;
	}

	/**
	 * 构造导出确认信息及单据显示名称。
	 */
	private Pair<String, String> getExportConfirmMsg(int billNum, boolean isChanged) {
		// The template takes two positional placeholders: %1$s for the count and %2$s for the
		// display name.
		String message = ResManager.loadKDString("当前操作将导出%1$s张%2$s，确认要继续吗？",
				BosExtHrRes.HRExport_3.resId(), "bos-ext-hr", new Object[0]);
		String displayName = ResManager.loadKDString("单据", BosExtHrRes.HRExport_4.resId(), "bos-ext-hr",
				new Object[0]);
		IFormView view = getView();
		// On bill views the name comes from the entity type. A changed bill returns the
		// unsaved-change warning, formatted with that name, and the count is not used.
		if (isBillView()) {
			IBillView billView = (IBillView) view;
			EntityType entityType = billView.getModel().getDataEntityType();
			displayName = entityType.getDisplayName().toString();
			if (isChanged) {
				return Pair.of(String.format(
						ResManager.loadKDString("当前%1$s修改后未保存，确认是否导出?",
								BosExtHrRes.HRExport_5.resId(), "bos-ext-hr", new Object[0]),
						displayName), displayName);
			}
		} else if (isListView()) {
			IListView listview = (IListView) view;
			EntityType entityType = listview.getListModel().getDataEntityType();
			displayName = entityType.getDisplayName().toString();

		} else if (view instanceof FormView) {
			FormShowParameter formShowParameter = view.getFormShowParameter();
			final String caption = formShowParameter.getCaption();
			if (StringUtils.isNotBlank(caption)) {
				displayName = caption;
			} else {
				displayName = formShowParameter.getFormConfig() != null
						? formShowParameter.getFormConfig().getCaption().toString()
						: "";
			}
		}
		// Example: with billNum 3, %1$s becomes 3 and %2$s receives the literal "%1$s", so the
		// content reads "...导出3张%1$s..." and keeps a slot for the name.
		return Pair.of(String.format(message, billNum, "%1$s"), displayName);
	}

	/**
	 * On a list, a select-all grid state counts as a selection even if no rows are listed as
	 * selected. A missing bill list gives false, and every non-list view gives true.
	 */
	protected boolean isSelectedRows() {
		final IFormView view = getView();
		if (view instanceof IListView) {
			final BillList billList = getBillList();
			if (billList != null) {
				final AbstractGrid.GridState state = billList.getEntryState();
				if (state != null && state.isSelectAllRows()) {
					return Boolean.TRUE;
				}
				final ListSelectedRowCollection selectedRows = billList.getSelectedRows();
				return selectedRows != null && !selectedRows.isEmpty();
			}
			return Boolean.FALSE;
		} else {
			return Boolean.TRUE;
		}
	}

	// 获取默认设定是否导出全部单据
	private boolean isDefaultExportListAll() {
		// Only list show parameters carry the option; a missing user option is replaced by a fresh
		// ListUserOption, so its default value decides.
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
	 * 导出页面的自定义参数构造。
	 */
	private void putCustomParams(String billFormId, String queryEntityId, Map<String, Object> params) {

		final IFormView view = getView();
		final FormShowParameter formShowParameter = view.getFormShowParameter();
		// The request context, local IP address and current time in milliseconds are sent along
		// with the identifiers of the form, app and page.
		params.put("requestContext", RequestContext.get());
		params.put("sourceIp", NetAddressUtils.getLocalIpAddress());
		params.put("userStartTime", new Date().getTime());
		params.put("ServiceAppId", formShowParameter.getServiceAppId());
		params.put("appId", formShowParameter.getAppId());
		params.put("formId", billFormId);
		params.put("queryEntityId", queryEntityId);
		params.put("pageId", view.getPageId());

		// 界面标题为空时取表单配置的标题
		String entityname = StringUtils.isBlank(formShowParameter.getCaption())
				? (formShowParameter.getFormConfig() != null ? formShowParameter.getFormConfig().getCaption().getLocaleValue() : "")
				: formShowParameter.getCaption();
		params.put("entityname", entityname);

		// 单据form类型
		final boolean isBillView = view instanceof IBillView;
		params.put("isBillViewExport", isBillView);
		// Only listViewExport stores this flag. Boolean.parseBoolean returns false for a missing
		// value, so bill and form exports get "Filter" unless an earlier list export left "true"
		// in the same cache.
		final boolean isSelect = Boolean.parseBoolean(view.getPageCache().get("isSelect"));

		params.put("exportType", isSelect ? "Select" : "Filter");
		params.put("exportModle", getExportModule());
		params.put("tmpltype", tplType());
		params.put("oprtype", "export");
		// 操作类别
		params.put("OprCategory", getOprCategory());

		// 标识是否填充父项
		params.put("isFillParent", String.valueOf(true));

		// 获取操作相关参数
		final Map<String, Object> parameter = JSONObject.parseObject((String) getParameter().get("parameter"),
				Map.class);
		// The operation's "parameter" JSON holds a "plugins" JSON array. Only entries whose
		// "Enabled" is Boolean true contribute their ClassName, each followed by a comma, e.g.
		// "a.B,c.D,". When the parameter is absent, no "opPlugins" entry is put.
		final StringBuilder opPlugins = new StringBuilder();
		if (parameter != null) {

			String pluginstr = (String) parameter.get("plugins");
			final List<Map<String, Object>> plugins = JSONObject.parseObject(pluginstr,
					new TypeReference<List<Map<String, Object>>>() {
					}, new Feature[0]);

			if (plugins != null && plugins.size() > 0) {
				for (Map<String, Object> p : plugins) {
					// Boolean.TRUE.equals matches only a real boolean true; a string "true" is
					// skipped.
					if (Boolean.TRUE.equals(p.get("Enabled"))) {
						opPlugins.append((String) p.get("ClassName")).append(",");
					}
				}
			}

			// 已启用的操作插件
			params.put("opPlugins", opPlugins.toString());
		}

		// 列表插件一并记录
		params.put("listPlugins", view.getPageCache().get("listPlugins"));
	}

	/**
	 * For lists, null org ids are removed from the returned list in place. An empty result checks
	 * against org 0, otherwise against every remaining org. Other views use the operation's
	 * mainOrgId, or 0 when it is null.
	 */
	private void checkPermission(OperationResult operationResult) {
		if (isListView()) {// 多组织权限
			List<Long> mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
			mainOrgIds.removeIf(Objects::isNull);
			if (mainOrgIds.isEmpty()) {
				doPermission(operationResult, getPermissionItemId(), 0L);
			} else {
				doPermission(operationResult, getPermissionItemId(), mainOrgIds);
			}
		} else {
			doPermission(operationResult, getPermissionItemId(), (mainOrgId != null) ? mainOrgId : 0l);
		}
	}

	/**
	 * These cache entries carry the values needed for single and batch permission checks, keyed by
	 * fixed names.
	 */
	private void saveCacheForPermission(IPageCache pageCache) {
		// 单批量权限校验，需要依赖基础参数
		String billFormId = null;
		String listName = null;
		final IFormView view = getView();
		final FormShowParameter formShowParameter = view.getFormShowParameter();
		if (isListView()) {
			IListView listview = (IListView) view;
			FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
			billFormId = config.getEntityTypeId();
			listName = config.getCaption().getLocaleValue();
			// List exports take BillTypeId from the list show parameter, while bill and form
			// exports store their entity id under the same key.
			pageCache.put("BillTypeId", String.valueOf(((ListShowParameter) formShowParameter).getBillTypeId()));
		} else if (isBillView() || view instanceof FormView) {
			billFormId = view.getEntityId();
			// 优先使用界面标题，否则取表单配置的标题
			final String caption = formShowParameter.getCaption();
			if (StringUtils.isNotBlank(caption)) {
				listName = caption;
			} else {
				listName = formShowParameter.getFormConfig() != null
						? formShowParameter.getFormConfig().getCaption().getLocaleValue()
						: "";
			}
			pageCache.put("BillTypeId", String.valueOf(view.getEntityId()));
		}
		pageCache.put("ServiceAppId", formShowParameter.getServiceAppId());
		pageCache.put("CheckRightAppId", formShowParameter.getCheckRightAppId());
		pageCache.put("BillFormId", billFormId);
		pageCache.put("ListName", listName);
		pageCache.put("OperateKey", getOperateKey());
		pageCache.put("PermissionItemId", getPermissionItemId());
		pageCache.put("RealPermissionEntityId", this.getRealPermissionEntityId());

		// MainOrgIds is cached as a JSON array only when non-empty. Here null ids are not removed,
		// unlike in checkPermission.
		List<Long> mainOrgIds = null;
		if (isListView()) {
			mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
		} else if (mainOrgId != null) {
			mainOrgIds = new ArrayList<>();
			mainOrgIds.add(mainOrgId);
		}
		if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
			pageCache.put("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
		}
		// Stored as the string form of the operation name.
		pageCache.put("OperateName", getOperateName().toString());
	}

	/**
	 * 是否单据界面。
	 */
	protected boolean isBillView() {
		return getView() instanceof IBillView;
	}

	/**
	 * 是否列表界面。
	 */
	private boolean isListView() {
		return getView() instanceof IListView;
	}

	/**
	 * 获取单据列表控件。
	 */
	private BillList getBillList() {
		return getView().getControl("billlistap");
	}

	/**
	 * 关闭回调后刷新列表或更新表单界面。
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedcallbackevent) {
		// A list controller refreshes the list and a form controller updates its view; any other
		// source is ignored.
		Object controller = closedcallbackevent.getSource();
		if (controller instanceof ListController) {
			((IListView) ((ListController) closedcallbackevent.getSource()).getView()).refresh();
		} else if (controller instanceof FormController) {
			((FormController) controller).getView().updateView();
		}
	}

	@Override
	public void initialize(Map<String, Object> opMeta) {
		super.initialize(opMeta);
		// The metadata's "parameter" map holds its own "parameter" entry, a JSON string. Its
		// parsed entries are merged into opParameter only when the string parses to a non-empty
		// map.
		Map<String, Object> parameters = (Map<String, Object>) opMeta.get("parameter");
		if (parameters != null && !parameters.isEmpty()) {
			String parameterString = (String) parameters.get("parameter");
			Map<String, Object> jsonMap = (Map<String, Object>) SerializationUtils.fromJsonString(parameterString,
					Map.class);
			if (jsonMap != null && !jsonMap.isEmpty()) {
				opParameter.putAll(jsonMap);
			}

		}

	}
}
