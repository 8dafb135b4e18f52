// Stand-in for the platform's close callback of a shown form: the plug-in (or its class name) and the action id.
package kd.bos.form;

public class CloseCallBack {
    private final Object plugin;
    private final String className;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this(null, className, actionId);
    }

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin, plugin.getClass().getName(), actionId);
    }

    private CloseCallBack(Object plugin, String className, String actionId) {
        this.plugin = plugin;
        this.className = className;
        this.actionId = actionId;
    }

    /** The plug-in instance given, or null when only the class name is known. */
    public Object getPlugin() {
        return plugin;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return className + "/" + actionId;
    }
}
