// Stand-in for the platform's proxy holding a list's plug-ins.
package kd.bos.list.plugin;

import java.util.List;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class AbstractListViewPluginProxy extends FormViewPluginProxy {

    public AbstractListViewPluginProxy(List<IFormPlugin> plugIns) {
        super(plugIns);
    }
}
