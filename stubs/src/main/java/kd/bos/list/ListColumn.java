// Stand-in for the platform's class kd.bos.list.ListColumn.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {
    private LocaleString caption;
    private String key;
    private String listFieldKey;
    private String fieldName;
    private int seq;
    private LocaleString width;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return key + "(" + caption + ", field=" + fieldName + ", seq=" + seq + ", width=" + width + ")";
    }
}
