// Stand-in for the platform's instance info: the cluster name.
package kd.bos.instance;

public class Instance {

    public static String getClusterName() {
        return "local";
    }
}
