// Stand-in for the platform login's tenant properties: the data file's "systemProperties" {tenant: {key: value}}.
package kd.bos.login.utils;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenant) {
        return kd.bos.session.SystemPropertyUtils.getProptyByTenant(key, tenant);
    }
}
