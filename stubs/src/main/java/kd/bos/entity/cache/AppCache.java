// Stand-in for the platform's application cache: one in-memory map per application.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String app) {
        return CACHES.computeIfAbsent(app, k -> new IAppCache() {
            private final Map<String, Object> map = new ConcurrentHashMap<>();

            public <T> T get(String key, Class<T> cls) {
                return cls.cast(map.get(key));
            }

            public void put(String key, Object value) {
                map.put(key, value);
            }
        });
    }
}
