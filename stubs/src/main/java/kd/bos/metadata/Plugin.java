// Stand-in for the platform's plug-in registration of a designer element: class name and enabled flag.
package kd.bos.metadata;

public class Plugin {
    private String className;
    private boolean enabled = true;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
