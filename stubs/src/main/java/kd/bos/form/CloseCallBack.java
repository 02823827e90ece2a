// Stand-in for the platform's class kd.bos.form.CloseCallBack: the plug-in (instance or class name) told when a child closes.
package kd.bos.form;

public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return actionId;
    }
}
