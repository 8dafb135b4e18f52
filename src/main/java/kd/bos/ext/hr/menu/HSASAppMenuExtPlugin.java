/*
 * Tells the portal which menus of the app HSAS_APPID to hide, based on a salary parameter read
 * through a remote business service. getHideMenuIdsByBizAppIds returns an empty map unless that
 * app is in the request, and otherwise maps the app to a copy of the set chosen by
 * getHideMenuByWtcInteParam. The parameter's enable flag and scheme number pick one of three fixed
 * id sets. The union of all three is returned when the parameter is absent or disabled, when the
 * scheme matches none of them, or when the call fails.
 */
package kd.bos.ext.hr.menu;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IPortalAppMenuExtService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;

public class HSASAppMenuExtPlugin implements IPortalAppMenuExtService {
    private static final Log logger = LogFactory.getLog(HSASAppMenuExtPlugin.class);
    public static final String HSAS_APPID = "/UHMBBGZQ65X";
    /**
     * Sole argument passed to getSalaryParam to select the parameter.
     */
    public static final Long WTC_INTE_ID = 1629883639565276160L;
    /**
     * 方案一需要隐藏的菜单id
     */
    public static final Set<String> HIDE_MENU_ID_FOR_SCHEME_ONE = Sets.newHashSet();
    /**
     * 方案二需要隐藏的菜单id
     */
    public static final Set<String> HIDE_MENU_ID_FOR_SCHEME_TWO = Sets.newHashSet("1500026618150800384");
    /**
     * 方案三需要隐藏的菜单id
     */
    public static final Set<String> HIDE_MENU_ID_FOR_SCHEME_THREE = Sets.newHashSet("1979806501509919744", "1979807352383206400"
            , "1939303182404536320");
    /**
     * 未开启的三种方案需要隐藏的菜单id
     */
    public static final Set<String> HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE = new HashSet<>(HIDE_MENU_ID_FOR_SCHEME_ONE.size()
            + HIDE_MENU_ID_FOR_SCHEME_TWO.size() + HIDE_MENU_ID_FOR_SCHEME_THREE.size());

    static {
        // The three scheme sets are declared above this block, so they are already filled when it
        // runs; the union holds 0 + 1 + 3 = 4 ids.
        HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE.addAll(HIDE_MENU_ID_FOR_SCHEME_ONE);
        HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE.addAll(HIDE_MENU_ID_FOR_SCHEME_TWO);
        HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE.addAll(HIDE_MENU_ID_FOR_SCHEME_THREE);
    }

    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
        Map<String, Set<String>> hideAppMenuMap = Maps.newHashMapWithExpectedSize(HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE.size());
        // 只处理本应用的菜单
        if (appIdAndMenuIdMap == null || !appIdAndMenuIdMap.containsKey(HSAS_APPID)) {
            // A request for other apps gets an empty map, not null.
            return hideAppMenuMap;
        }
        // Copying keeps callers from changing the shared static sets that
        // getHideMenuByWtcInteParam returns.
        Set<String> hideMenuSet = new HashSet<>(HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE.size());
        // 根据参数分方案设置需要隐藏的菜单
        Set<String> hideMenuSetForWtcInteParam = getHideMenuByWtcInteParam();
        if (CollectionUtils.isNotEmpty(hideMenuSetForWtcInteParam)) {
            hideMenuSet.addAll(hideMenuSetForWtcInteParam);
        }
        hideAppMenuMap.put(HSAS_APPID, hideMenuSet);
        return hideAppMenuMap;
    }

    /**
     * 根据参数分方案设置需要隐藏的菜单
     */
    public Set<String> getHideMenuByWtcInteParam() {
        try {
            Map<String, Object> paramMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                    "swc", "hsbs", "IHSBSSalaryParameterService", "getSalaryParam", new Object[]{WTC_INTE_ID});
            if (paramMap == null || paramMap.size() == 0) {
                return HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE;
            }
            // 参数未启用时隐藏全部方案的菜单
            Boolean enableWtcInte = (Boolean) paramMap.get("enableWtcInte");
            if (!enableWtcInte) {
                return HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE;
            }
            // A missing scheme key counts as scheme 3. Scheme 1 hides nothing because its set is
            // empty, and scheme 2 hides the single id in HIDE_MENU_ID_FOR_SCHEME_TWO.
            int attScheme = (int) paramMap.getOrDefault("scheme", 3);
            if (attScheme == 3) {
                return HIDE_MENU_ID_FOR_SCHEME_THREE;
            } else if(attScheme == 1) {
                return HIDE_MENU_ID_FOR_SCHEME_ONE;
            } else if(attScheme == 2) {
                return HIDE_MENU_ID_FOR_SCHEME_TWO;
            }
        } catch (Exception e) {
            // Any exception is logged and falls through to the return below, so a failed call
            // hides the menus of every scheme; a scheme value other than 1, 2 or 3 reaches the
            // same return.
            logger.error("HSBSAppMenuExtPlugin hideMenuByWtcInteParam error:", e);
        }
        return HIDE_MENU_ID_FOR_UNENABLE_WTC_INTE;
    }


}
