/*
 * Hides menus of app APP_HTM_ID when a remote configuration service reports that a feature is off.
 * getHideMenuIdsByBizAppIds answers only when the request lists menus for that app, and returns
 * null otherwise or on any exception. getHideMenu looks up the app's menus in the metadata cache,
 * keeps those whose form id is in SIHC_PAGE_SET, and adds a fixed parent menu id.
 */
package kd.bos.ext.hr.menu;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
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

public class HTMAppMenuPlugin implements IPortalAppMenuExtService {
    private static final Log LOG = LogFactory.getLog(HTMAppMenuPlugin.class);

    String APP_HTM_ID = "1WTT6K3V3TD/";

    private static final Set<String> SIHC_PAGE_SET  = new HashSet<>(
            Arrays.asList( "htm_filetransletterhandle",
                    "htm_filetranslettermanage",
                    "htm_admintroletter"));

    /**
     * This parent id is added as is, without a cache lookup, whenever the feature is off.
     */
    private static final Set<String> SIHC_PARENTMENUE_SET = new HashSet<>(
            Collections.singletonList("1747248125443061760"));

    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appIdAndMenuIdMap) {
        try {
            Set<String> menuIdSet = appIdAndMenuIdMap.get(APP_HTM_ID);
            if (CollectionUtils.isEmpty(menuIdSet)) {
                return null;
            }
            Map<String,Set<String>> result = new HashMap<>();
            result.put(APP_HTM_ID,getHideMenu());
            return result;
        }catch (Exception ex){
            // Failures here, including those raised in getHideMenu, are logged and reported as
            // null instead of being rethrown.
            LOG.error(ex);
            return null;
        }
    }

    private Set<String> getHideMenu() {
        Boolean enableSihc = (Boolean) DispatchServiceHelper.invokeBizService("hrmp", "soecs", "SystemConfigMService", "enableSihc", new Object[]{});
        if (!enableSihc) {
            List<AppMenuInfo> appMenusInfoByAppId = AppMetadataCache.getAppMenusInfoByAppId(APP_HTM_ID);
            // Menus are matched by form id but reported by menu id.
            Set<String> result = appMenusInfoByAppId.stream().filter(appMenusInfo -> SIHC_PAGE_SET.contains(appMenusInfo.getFormId())).map(AppMenuInfo::getId).collect(Collectors.toSet());
            result.addAll(SIHC_PARENTMENUE_SET);
            return result;
        }
        // When the feature is on, a new empty set is returned, so nothing is hidden.
        return Sets.newHashSet();
    }

}
