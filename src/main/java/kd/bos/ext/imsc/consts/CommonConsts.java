/*
 * Holds the string constants shared by this extension: form type ids, field keys, permission item
 * ids, operation keys, custom-parameter keys and import keys. The private constructor means the
 * class only carries static values. AbstractDynamicFormPlugin passes BOS_EXT_IMSC as the resource
 * project when it loads localized tip texts through ResManager.loadKDString.
 */
package kd.bos.ext.imsc.consts;

public class CommonConsts {
    /**
     * Form type identifiers, one per kind of form layout: dynamic form, standard list, template
     * tree list and tree list.
     */
    public static final String FORM_TYPE_FORM = "bos_dynamicform";
    public static final String FORM_TYPE_STANDLIST = "bos_list";
    public static final String FORM_TYPE_TEMPLATETREELIST = "bos_templatetreelist";
    public static final String FORM_TYPE_TREELIST = "bos_treelist";
    /**
     * 基础字段
     */
    public static final String ID = "id";
    /**
     * BILL_STATUS and BASE_STATUS both hold a status, but under different field keys ("billstatus"
     * and "status"), so the key has to match the kind of entity that is read.
     */
    public static final String NAME = "name";
    public static final String BILL_NO = "billno";
    public static final String NUMBER = "number";
    public static final String BILL_STATUS ="billstatus";
    public static final String BASE_STATUS ="status";
    public static final String BILL_ENABLE ="enable";
    public static final String BILL_GROUP ="group";
    public static final String BILL_PARENT ="parent";
    public static final String BILL_LONGNUMBER ="longnumber";


    /**
     * 模块标识
     */
    public static final String APP_RICC= "ricc";

    public static final String BOS_EXT_IMSC = "bos_ext_imsc";
    /**
     * 权限
     */
    public static final String QUERY_PERM = "47150e89000000ac";
    /**
     * The permission item ids are opaque values that are compared as they stand, so they must be
     * copied character for character.
     */
    public static final String ADD_PERM = "47156aff000000ac";
    public static final String EDIT_PERM = "4715a0df000000ac";
    public static final String DELETE_PERM = "4715e1f1000000ac";
    public static final String DISABLE_PERM ="47160c2b000000ac";
    public static final String ENABLE_PERM ="4730fc5d000000ac";

    public static final String COPY_PERM ="4730fc9f000020ae";
    public static final String SAVE_PERM ="0=KX5+QVF5+R";
    /**
     * 操作
     */
    public static final String NEW_OPKEY = "new";
    public static final String SAVE_OPKEY = "save";
    public static final String DELETE_OPKEY = "delete";
    public static final String MODIFY_OPKEY ="modify";
    public static final String COPY_OPKEY ="copy";
    public static final String ADDNEW_OPKEY = "addnew";
    public static final String REFRESH_OPKEY ="refresh";
    public static final String DISABLE_OPKEY = "disable";
    public static final String ENABLE_OPKEY = "enable";
    public static final String EXPORT_OPKEY = "exportlist";
    public static final String IMPORT_OPKEY = "importdata";

    /**
     * Keys for custom parameters passed between pages; DATAPACKET_OPEN_FROM_GUIDE is a value for
     * the DATAPACKET_OPEN_FROM key, not a key itself.
     */
    public static final String DATAPACKET_OPEN_FROM = "dataPacketOpenFrom";
    public static final String DATAPACKET_OPEN_FROM_GUIDE = "openFromGuide";
    public static final String SELECTED_DATA = "selectedData";

    public static final String RICC_FORM_ID = "riccFormId";
    public static final String GUIDE_ID = "guideId";

    public static final String CUST_PARAM_PAGE = "custParamPage";

    /**
     * 是传递到基础资料的id
     */
    public static final String RICC_SELECTEDID = "riccSelectedId";
    /**
     * The name and number travel under their own keys alongside RICC_SELECTEDID, so a receiver can
     * read each one separately.
     */
    public static final String RICC_SELECTEDNAME = "riccSelectedName";
    public static final String RICC_SELECTEDNUMBER = "riccSelectedNumber";

    public static final String ADDPACKET_CLOSE = "addPacketClose";
    public static final String ADDTRANSFER_CLOSE = "addTransferClose";

    /**
     * Application id kept as an opaque literal; it is separate from the APP_RICC module key
     * "ricc".
     */
    public static final String RICC_APPID ="1KBEY0C69Q92";

    /**
     * 导入
     */
    public static final String PACKET_TYPE ="packettype";
    /**
     * Import keys: the packet type and the id of the import template.
     */
    public static final String IMPORT_TEMPLATEID ="importtemplateid";

    /**
     * Private, so no instance can be created.
     */
    private CommonConsts() {
    }

}
