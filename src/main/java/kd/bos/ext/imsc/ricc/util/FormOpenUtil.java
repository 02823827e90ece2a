/*
 * Opens the two modal packet forms and builds list show parameters for callers to show later. Both
 * public openers differ only in the form id and the close-callback action id, and both pass
 * everything else to openPacketForm unchanged. That method applies the caller's custom params
 * first and then stores the selected rows under the selected-data key, so the rows take precedence
 * over any caller entry with that key. listShowParameter only configures a ListShowParameter and
 * returns it; nothing is shown until the caller passes it to a view.
 */
package kd.bos.ext.imsc.ricc.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.imsc.consts.CommonConsts;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Opens the transfer-packet forms and builds list show parameters.
 */
public class FormOpenUtil {

    private static final String RICC_ADDPACKET = "ricc_addpacket";
    private static final String RICC_ADDTRANSFER = "ricc_addtransfer";

    /**
     * Private so the class is used only through its static methods.
     */
    private FormOpenUtil() {
    }

    /**
     * 打开添加到传输包表单
     */
    public static void openAddPacketForm(ListSelectedRowCollection selectedRows, String parentPageId, Map<String, Object> customParams, IFormView view, String pluginName) {
        // The close action id lets the plugin named by pluginName tell the packet form's close
        // apart from the quick-transfer form's close.
        openPacketForm(RICC_ADDPACKET, CommonConsts.ADDPACKET_CLOSE, selectedRows, parentPageId, customParams, view, pluginName);
    }

    /**
     * 打开快速传输表单
     */
    public static void openAddTransferForm(ListSelectedRowCollection selectedRows, String parentPageId, Map<String, Object> customParams, IFormView view, String pluginName) {
        openPacketForm(RICC_ADDTRANSFER, CommonConsts.ADDTRANSFER_CLOSE, selectedRows, parentPageId, customParams, view, pluginName);
    }

    private static void openPacketForm(String formId, String actionId, ListSelectedRowCollection selectedRows, String parentPageId,
                                       Map<String, Object> customParams, IFormView view, String pluginName) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // Modal, so the opening page waits for the packet form and gets its result through the
        // close callback.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setParentPageId(parentPageId);
        // A null map leaves the parameter's own custom params as they are instead of passing null
        // in.
        if (customParams != null) {
            formShowParameter.setCustomParams(customParams);
        }
        // This is set after the caller's map, so the selected rows are not overwritten by that
        // map.
        formShowParameter.setCustomParam(CommonConsts.SELECTED_DATA, selectedRows);
        // The closing form calls back the named plugin with this action id.
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, actionId));
        view.showForm(formShowParameter);
    }

    /**
     * Unlike openPacketForm, customParams is passed without a null check. Filters are appended to
     * the parameter's existing QFilter list, and a null list adds none. A blank caption or pageId
     * leaves the parameter's own value in place.
     */
    public static ListShowParameter listShowParameter(String billFormId, String formId, ShowType showType, Map<String, Object> customParams,
                                                      List<QFilter> filters, String caption, String pageId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.setFormId(formId);
        listShowParameter.getOpenStyle().setShowType(showType);
        listShowParameter.setCustomParams(customParams);
        if (filters != null) {
            listShowParameter.getListFilterParameter().getQFilters().addAll(filters);
        }
        if (StringUtils.isNotBlank(caption)) {
            listShowParameter.setCaption(caption);
        }
        if (StringUtils.isNotBlank(pageId)) {
            listShowParameter.setPageId(pageId);
        }
        return listShowParameter;
    }
}
