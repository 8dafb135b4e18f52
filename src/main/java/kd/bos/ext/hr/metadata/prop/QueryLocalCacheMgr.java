/*
 * JVM-local store for QueryProp's nesting counters, keyed "qp_<traceId>_<entity>". Callers never
 * remove keys and each key carries a per-request trace id, so entries expire a few minutes after
 * their last write and the store keeps at most a bounded number of them.
 */
package kd.bos.ext.hr.metadata.prop;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class QueryLocalCacheMgr {

	private static final Cache<String, Object> CACHE = CacheBuilder.newBuilder().maximumSize(10000)
			.expireAfterWrite(5, TimeUnit.MINUTES).build();

	private QueryLocalCacheMgr() {
	}

	/**
	 * The value stored under the key, or null when there is none or it has expired.
	 */
	public static Object getCache(String key) {
		return CACHE.getIfPresent(key);
	}

	public static void putCache(String key, String value) {
		CACHE.put(key, value);
	}
}
