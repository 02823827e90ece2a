/*
 * Opens a target form from a configuration map. openConfigForm loads the runtime metadata for the
 * form number and reads the keys "parameter", "name", "opentype" and "parametertype" from the map.
 * From these it chooses a show-parameter kind and a show type, and builds the matching
 * FormShowParameter. It then links the new page to the current view and shows it. setParentPageId
 * is public, but it branches on the show type, so the show type must be set before it is called.
 */
package kd.bos.ext.imsc.imic.util;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.report.ReportShowParameter;

public class  OpenPageUtil {
    private static final String LIST_SHOW_PARAMETER = "ListShowParameter";
    private static final String FORM_SHOW_PARAMETER = "FormShowParameter";
    private static final String BASE_FORM_MODEL = "BaseFormModel";
    private static final String BILL_FORM_MODEL = "BillFormModel";
    private static final String MODAL = "Modal";
    private static final String REPORT_SHOW_PARAMETER = "ReportShowParameter";
    private static final String REPORT_FORM_MODEL = "ReportFormModel";
    private static final String BASE_SHOW_PARAMETER = "BaseShowParameter";
    private static final String BILL_SHOW_PARAMETER = "BillShowParameter";

    private OpenPageUtil() {
    }

    /**
     *  打开指定的页面
     * @param formId
     * @param currentView
     * @param params
     */
    public static void openConfigForm(String formId, IFormView currentView, Map<String, Object> params) {
        // The form number is first turned into a metadata id. The loaded metadata is used only to
        // read the model type in getOpenType.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        // The "parameter" entry must be a Map or be absent; any other type makes this cast throw.
        // A null value is passed through to setCustomParams.
        Map<String, Object> custParams = (Map<String, Object>) params.get("parameter");
        String showParameterType = getOpenType(params, formMetadata);
        String caption = (String) params.get("name");
        ShowType showType = getShowType(params);

        // This call sets the show type, which setParentPageId then reads, so the two steps must
        // stay in this order.
        FormShowParameter formShowParameter = getShowParameter(formId, custParams, showParameterType, caption, showType);
        setParentPageId(currentView, formShowParameter);

        // The page id joins the form id to the root page id, for example "bd_material" and "r1"
        // give "bd_materialr1". Opening the same form again under the same root therefore produces
        // the same page id.
        formShowParameter.setPageId(formId+currentView.getFormShowParameter().getRootPageId());
        currentView.showForm(formShowParameter);
    }

    /**
     * 根据类型，来获取对应的ShowParameter
     * @param formId
     * @param custParams
     * @param showParameterType
     * @param caption
     * @param showType
     * @return
     */
    private static FormShowParameter getShowParameter(String formId, Map<String, Object> custParams, String showParameterType, String caption, ShowType showType) {
        FormShowParameter showParameter;
        // For lists, formId names the bill form, and the list form id to open is looked up from
        // that bill form's list configuration.
        if (LIST_SHOW_PARAMETER.equals(showParameterType)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId(formId);
            FormConfig listFormConfig = FormMetadataCache.getListFormConfig(formId);
            listShowParameter.setFormId(listFormConfig.getListFormId());
            showParameter = listShowParameter;
        } else if (REPORT_SHOW_PARAMETER.equals(showParameterType)) {
            showParameter = new ReportShowParameter();
        }else if (BASE_SHOW_PARAMETER.equals(showParameterType)) {
            showParameter = new BaseShowParameter();
        }  else if(BILL_SHOW_PARAMETER.equals(showParameterType)){
            showParameter = new BillShowParameter();
        } else {
            // Any parameter type not matched above, including "FormShowParameter" or a misspelled
            // value, gets a plain FormShowParameter.
            showParameter = new FormShowParameter();
        }

        // The list branch has already set its form id to the list form id, and setting formId here
        // would overwrite it.
        if (!LIST_SHOW_PARAMETER.equals(showParameterType)) {
            showParameter.setFormId(formId);
        }
        showParameter.setCustomParams(custParams);
        showParameter.setCaption(caption);
        showParameter.getOpenStyle().setShowType(showType);
        return showParameter;
    }

    /**
     * 灵活加载父子页面关系
     * @param currentView
     * @param targetShowParameter
     */
    public static void setParentPageId(IFormView currentView, FormShowParameter targetShowParameter) {
        String parentPageId = null;
        // A modal page hangs off the current page. A tab page instead takes the current page's own
        // parent, or the root page when there is no parent, so a chain of tabs all share one
        // parent rather than nesting.
        if (ShowType.Modal.equals(targetShowParameter.getOpenStyle().getShowType())) {
            parentPageId = currentView.getPageId();
        } else {
            if (currentView.getFormShowParameter().getParentPageId() != null) {
                parentPageId = currentView.getFormShowParameter().getParentPageId();
            }
            else{
                parentPageId = currentView.getFormShowParameter().getRootPageId();
            }
        }
        targetShowParameter.setParentPageId(parentPageId);
    }

    /**
     * 弹出窗体的类型（模态，新页签)
     * @param params
     * @return
     */
    private static ShowType getShowType(Map<String, Object> params) {
        ShowType showType;
        String opentype = (String) params.get("opentype");
        // Only the exact text "Modal" gives a modal window; "modal", other values, empty or
        // missing all give a new main tab.
        if (!StringUtils.isEmpty(opentype)) {
            if (MODAL.equals(opentype)) {
                showType = ShowType.Modal;
            } else {
                showType = ShowType.MainNewTabPage;
            }
        } else {
            showType = ShowType.MainNewTabPage;
        }
        return showType;
    }

    /**
     * 弹出窗体的类型（列表页/单据页)
     * @param param
     * @param formMetadata
     * @return
     */
    private static String getOpenType(Map<String, Object> param, FormMetadata formMetadata) {
        String modelType = formMetadata.getModelType();
        String openType;
        String parameterType = (String) param.get("parametertype");
        // An explicit "parametertype" wins even when the metadata says otherwise. Without it, base
        // and bill models open as lists, report models open as reports, and everything else opens
        // as a plain form.
        if (!StringUtils.isBlank(parameterType)) {
            openType = parameterType;
        } else if (StringUtils.equals(BASE_FORM_MODEL, modelType) || StringUtils.equals(BILL_FORM_MODEL, modelType)) {
            openType = LIST_SHOW_PARAMETER;
        } else {
            if (REPORT_FORM_MODEL.equals(modelType)) {
                openType = REPORT_SHOW_PARAMETER;
            } else {
                openType = FORM_SHOW_PARAMETER;
            }
        }
        return openType;
    }

}
