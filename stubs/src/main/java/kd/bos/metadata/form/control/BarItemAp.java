// Stand-in for the platform's class kd.bos.metadata.form.control.BarItemAp: a toolbar item's metadata.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.commonfield.DropdownItem;

public class BarItemAp {
    private String id;
    private String key;
    private LocaleString name;
    private Tips ctlTips;
    private int operationStyle;
    private final List<DropdownItem> dropdownItems = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    public void setOperationStyle(int operationStyle) {
        this.operationStyle = operationStyle;
    }

    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }

    /** The control as the client receives it. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", id);
        control.put("key", key);
        control.put("name", name);
        if (ctlTips != null) {
            control.put("tips", ctlTips);
        }
        if (!dropdownItems.isEmpty()) {
            control.put("items", dropdownItems);
            control.put("operationStyle", operationStyle);
        }
        return control;
    }
}
