/*
 * Reads, writes and removes string values in the platform DistributedCache, in one region per
 * account. getCacheHrUserVO parses a cached JSON value into an HrUserSessionVO and returns it only
 * while its timeout is still ahead of the current time.
 */
package kd.bos.ext.hr.web.util;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.DistributedCache;
import kd.bos.ext.hr.web.vo.HrUserSessionVO;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * HR guest users' cache (sessions, one-time auth info), per account, in the platform's distributed cache.
 */
public class HrUserCacheUtil {

    private static final Log LOGGER = LogFactory.getLog(HrUserCacheUtil.class);

    /**
     * The account id is appended to form the region, so account 42 uses region hr_42 and equal
     * keys in two accounts never collide.
     */
    private static final String REGION_PREFIX = "hr_";

    private HrUserCacheUtil() {
    }

    public static String get(String accountId, String key) {
        return DistributedCache.get(REGION_PREFIX + accountId, key);
    }

    public static void set(String accountId, String key, String value) {
        DistributedCache.put(REGION_PREFIX + accountId, key, value);
    }

    public static void remove(String accountId, String key) {
        DistributedCache.remove(REGION_PREFIX + accountId, key);
    }

    /**
     * The cached HR user session, or null when missing or timed out.
     */
    public static HrUserSessionVO getCacheHrUserVO(String accountId, String hrSessionId) {
        String value = get(accountId, hrSessionId);
        if (value == null) {
            return null;
        }
        HrUserSessionVO hrUserSessionVO = JSON.parseObject(value, HrUserSessionVO.class);
        // Timeout is in epoch milliseconds, like currentTimeMillis; an expired entry yields null
        // but is left in the cache.
        if (hrUserSessionVO.getTimeout() < System.currentTimeMillis()) {
            LOGGER.info("Hr user session timed out.");
            return null;
        }
        return hrUserSessionVO;
    }
}
