// Stand-in for the platform's class kd.bos.form.FormShowParameter.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String rootPageId;
    private String appId;
    private String caption;
    private String checkRightAppId;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private final List<String> custPlugins = new ArrayList<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Setter only: unlike the platform class, this stub has no getCaption, so only toString shows
     * the caption.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** Copies the given params in; null adds none. */
    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{formId=" + formId + ", pageId=" + pageId + ", parentPageId=" + parentPageId
                + ", showType=" + openStyle.getShowType() + ", appId=" + appId + ", caption=" + caption
                + ", customParams=" + customParams + (closeCallBack == null ? "" : ", closeCallBack=" + closeCallBack) + "}";
    }
}
