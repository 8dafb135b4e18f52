// Stand-in for the platform's session store access: a session's attributes.
package kd.bos.session;

import java.util.Map;

public interface SessionDAO {
    Map<String, String> getAttributesAsMap(String[] names);
}
