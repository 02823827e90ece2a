// Stand-in for the platform's enum kd.bos.metadata.dao.MetaCategory.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form
}
