// Stand-in for the platform's class kd.bos.entity.Tips: a control's tip.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private boolean showIcon;
    private String triggerType;
    private LocaleString content;

    public void setType(String type) {
        this.type = type;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", showIcon=" + showIcon + ", triggerType=" + triggerType + ", content=" + content + "}";
    }
}
