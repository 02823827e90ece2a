// Stand-in for the platform's interface kd.bos.list.IListColumn.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();
}
