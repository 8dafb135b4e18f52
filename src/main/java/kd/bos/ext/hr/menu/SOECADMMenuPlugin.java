/*
 * Hides menus of app APP_SOECADM_ID according to three settings read from a remote parameter
 * service. getHideMenu turns the settings into a set of form ids and maps every cached app menu
 * that has one of those form ids to its menu id. It also hides the parent menus of the matched
 * motion forms. getHideMenuIdsByBizAppIds returns null when the request has no menus for the app
 * or when anything throws.
 */
package kd.bos.ext.hr.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.DispatchServiceHelper;

public class SOECADMMenuPlugin implements IPortalAppMenuExtService {
  private static final Log LOG = LogFactory.getLog(SOECADMMenuPlugin.class);

  String APP_SOECADM_ID = "3CUZVOXOG9E8";

  private static final Set<String> MOTION_SET =
      new HashSet<>(Arrays.asList("soecadm_motion", "soecadm_demrec"));

  private static final Set<String> MOTION_PRE_SET =
      new HashSet<>(Arrays.asList("soecadm_motionpre", "soecadm_demrecpre"));

  @Override
  public Map<String, Set<String>> getHideMenuIdsByBizAppIds(
      Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
    try {
      Set<String> menuIdSet = appIdAndMenuIdMap.get(APP_SOECADM_ID);
      if (CollectionUtils.isEmpty(menuIdSet)) {
        return null;
      }
      Map<String, Set<String>> result = new HashMap<>();
      result.put(APP_SOECADM_ID, getHideMenu());
      return result;
    } catch (Exception ex) {
      LOG.error(ex);
      return null;
    }
  }

  /**
   * Three separate remote calls are made each time the portal asks.
   */
  private Set<String> getHideMenu() {
    String motionManageType =
        (String)
            DispatchServiceHelper.invokeBizService(
                "sihc", "soebs", "IParamConfigService", "getMotionManageConfig", new Object[] {});
    boolean movePool =
        (boolean)
            DispatchServiceHelper.invokeBizService(
                "sihc", "soebs", "IParamConfigService", "getMovePoolConfig", new Object[] {});
    boolean rembakAppr =
        (boolean)
            DispatchServiceHelper.invokeBizService(
                "sihc", "soebs", "IParamConfigService", "getRembakApprovalConfig", new Object[] {});
    // Only the value "1" picks MOTION_SET; any other value, including null, hides the
    // MOTION_PRE_SET forms instead.
    String MOTIONMANAGE_POSITION = "1";
    Set<String> needHideSet;
    // 复制一份，避免修改共享的静态集合
    if (MOTIONMANAGE_POSITION.equals(motionManageType)) {
      needHideSet = new HashSet<>(MOTION_SET);
    } else {
      needHideSet = new HashSet<>(MOTION_PRE_SET);
    }
    if (!movePool) {
      needHideSet.add("soebs_intopoolperson");
    }
    if (!rembakAppr) {
      needHideSet.add("soebs_removebakapply");
    }

    List<AppMenuInfo> appMenusInfoByAppId =
        AppMetadataCache.getAppMenusInfoByAppId(APP_SOECADM_ID);
    Set<String> result =
        appMenusInfoByAppId.stream()
            .filter(appMenusInfo -> needHideSet.contains(appMenusInfo.getFormId()))
            .map(AppMenuInfo::getId)
            .collect(Collectors.toSet());

    // The two optional forms are removed before the parent lookup, so only the motion forms'
    // parents are hidden. For example, type "1" with movePool false and rembakAppr true hides the
    // menus of soecadm_motion, soecadm_demrec and soebs_intopoolperson, plus the parents of the
    // first two only.
    needHideSet.remove("soebs_intopoolperson");
    needHideSet.remove("soebs_removebakapply");

    Set<String> parent =
        appMenusInfoByAppId.stream()
            .filter(appMenusInfo -> needHideSet.contains(appMenusInfo.getFormId()))
            .map(AppMenuInfo::getParentId)
            .collect(Collectors.toSet());
    // Parent ids go into the same set as the menu ids, so a parent shared by several menus is
    // listed once.
    result.addAll(parent);

    return result;
  }
}
