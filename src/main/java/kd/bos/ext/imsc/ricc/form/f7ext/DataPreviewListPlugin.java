/*
 * Replaces the columns of a data-browsing list with up to four columns taken from the metadata of
 * the entity named by the 'entityNumber' custom parameter, and hides the OK button once data is
 * bound. beforeCreateListColumns asks getPreviewFields for that entity's property names and builds
 * each column with createListColumn. A column is added only when its property name is non-empty.
 * Basedata entities give number, name and main org, bills use the bill number for both number and
 * name, and any other entity type gets only the primary key column.
 */
package kd.bos.ext.imsc.ricc.form.f7ext;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 数据浏览列表插件
 */
public class DataPreviewListPlugin extends AbstractListPlugin {

    /**
     * These are keys of the map returned by getPreviewFields, not entity property names; each maps
     * to the real property name or to null.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_MAINORG = "mainorg";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 隐藏确定按钮
        this.getView().setVisible(Boolean.FALSE, new String[] { "btnok" });
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 获取列表数据实体标识
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The opener passes the entity to preview as a custom parameter; no default is applied
        // when it is absent.
        String entityNumber = (String) customParams.get("entityNumber");
        // 设置列表的列
        HashMap<String, String> keyFieldsMap = getPreviewFields(entityNumber);

        List<IListColumn> listColumns = args.getListColumns();
        // The default columns are dropped so only the columns below remain, with seq 0 to 3. For
        // example, a bill with no main org gets id, the bill number twice (as code and as name),
        // and no organization column.
        listColumns.clear();
        if (!StringUtils.isEmpty(keyFieldsMap.get(FIELD_ID))) {
            listColumns.add(createListColumn(keyFieldsMap.get(FIELD_ID), ResManager.loadKDString("内码", "DataPreviewListPlugin_0", "bos_ext_imsc"), 0));
        }
        if (!StringUtils.isEmpty(keyFieldsMap.get(FIELD_NUMBER))) {
            listColumns.add(createListColumn(keyFieldsMap.get(FIELD_NUMBER), ResManager.loadKDString("编码", "DataPreviewListPlugin_1", "bos_ext_imsc"), 1));
        }
        if (!StringUtils.isEmpty(keyFieldsMap.get(FIELD_NAME))) {
            listColumns.add(createListColumn(keyFieldsMap.get(FIELD_NAME), ResManager.loadKDString("名称", "DataPreviewListPlugin_2", "bos_ext_imsc"), 2));
        }
        if (!StringUtils.isEmpty(keyFieldsMap.get(FIELD_MAINORG))) {
            // The main org property refers to an organization, so the column key appends '.name'
            // to show the organization's name. This column is added through args rather than the
            // cleared list.
            args.addListColumn(createListColumn(keyFieldsMap.get(FIELD_MAINORG) + ".name", ResManager.loadKDString("主业务组织", "DataPreviewListPlugin_3", "bos_ext_imsc"), 3));
        }
    }

    /**
     * 创建列表列信息
     * 
     * @param key       列key
     * @param caption   列标题文本
     * @param colIndex  列顺序
     * @return 列
     */
    private ListColumn createListColumn(String key, String caption, int colIndex) {
        // Key, list field key and field name all get the same property path, so the property name
        // is also the column's identity; every column has the same 8% width.
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        col.setWidth(new LocaleString("8%"));
        return col;
    }

    /**
     * 获取实体相应字段的字段名
     * 
     * @param entityNumber  实体标识
     * @return 实体相应字段的字段名
     */
    private HashMap<String, String> getPreviewFields(String entityNumber) {
        // 主键内码字段名
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The primary key name is read for every entity type, while number, name and main org stay
        // null unless the type is basedata or bill.
        String id = entityType.getPrimaryKey().getName();
        String number = null;
        String name = null;
        String mainorg = null;
        // 基础资料的编码、名称和主业务组织
        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) entityType;
            number = basedataEntityType.getNumberProperty();
            name = basedataEntityType.getNameProperty();
            // Basedata gives the main org property name directly, whereas bills go through a
            // MainOrgProp that may be null.
            mainorg = basedataEntityType.getMainOrg();
        }
        // 单据的单据编号和主业务组织
        else if (entityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) entityType;
            // 编码和名称都使用单据编号字段
            number = billEntityType.getBillNo();
            name = billEntityType.getBillNo();
            MainOrgProp mainOrgProperty = billEntityType.getMainOrgProperty();
            if (mainOrgProperty != null) {
                mainorg = mainOrgProperty.getName();
            }
        }
        // All four keys are always put, so a missing field appears as a null value that the caller
        // treats as empty.
        HashMap<String, String> keyFieldsMap = new HashMap<>(4);
        keyFieldsMap.put(FIELD_ID, id);
        keyFieldsMap.put(FIELD_NUMBER, number);
        keyFieldsMap.put(FIELD_NAME, name);
        keyFieldsMap.put(FIELD_MAINORG, mainorg);
        return keyFieldsMap;
    }

}
