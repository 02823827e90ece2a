// Stand-in for the platform's class kd.bos.metadata.entity.commonfield.DropdownItem.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class DropdownItem {
    private String id;
    private String key;
    private LocaleString title;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", key=" + key + ", title=" + title + "}";
    }
}
