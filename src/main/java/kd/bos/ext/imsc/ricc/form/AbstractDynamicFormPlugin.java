/*
 * Base form plugin that adds one custom button to a toolbar when new data is created, and opens a
 * chosen form when that button is clicked. Subclasses supply the button key, caption and target
 * form id. The toolbar key defaults to "toolbarap" and can be overridden. The button is enabled
 * only when the custom parameters "canAddPacket" and "supportAddToPacket" are both true; otherwise
 * it is locked and shows a hover tip. A click opens the target form in a new main tab and passes
 * on the current view's custom parameters.
 */
package kd.bos.ext.imsc.ricc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.ext.imsc.consts.CommonConsts;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.BarItemAp;

public abstract class AbstractDynamicFormPlugin extends AbstractFormPlugin {

    private static final String TOOLBARAP = "toolbarap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listening on the toolbar is what routes clicks on the injected button to itemClick. An
        // override of getToolBarKey must return the same toolbar here and in afterCreateNewData.
        this.addItemClickListeners(new String[]{getToolBarKey()});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Container toolbar = this.getView().getControl(getToolBarKey());
        // When the view has no such toolbar, no button is added and nothing is enabled or
        // disabled.
        if(!Objects.isNull(toolbar)){
            List<Map<String, Object>> items = new ArrayList();
            BarItemAp addDataPacket = new BarItemAp();
            String btKey = getBtKey();
            // Both the id and the key are set to the button key, and itemClick matches the clicked
            // item against this key.
            addDataPacket.setId(btKey);
            addDataPacket.setKey(btKey);
            addDataPacket.setName(getBtName());
            // 环境不支持、配置不相关 按钮默认锁定，异常提示
            boolean canAddPacket = canAddPacket();
            boolean supportAddToPacket = supportAddToPacket();
            // The tip must be attached before createControl, so that it is part of the control map
            // that is generated.
            setBtnLockTips(addDataPacket, canAddPacket, supportAddToPacket);

            Map<String, Object> addPacketControl = addDataPacket.createControl();
            items.add(addPacketControl);
            toolbar.addControls(items);
            // 环境或配置不支持时锁定按钮
            this.getView().setEnable(canAddPacket && supportAddToPacket, new String[]{getBtKey()});
        }

    }

    /**
     *异常提示
     * @param addDataPacket 按钮
     * @param canAddPacket 环境是否支持
     * @param supportAddToPacket 配置是否支持
     */
    private void setBtnLockTips(BarItemAp addDataPacket, boolean canAddPacket, boolean supportAddToPacket) {
        // A tip is built only when at least one flag is false. When both are false, the second
        // setContent replaces the first.
        if (!canAddPacket || !supportAddToPacket) {
            Tips tips = new Tips();
            tips.setType("text");
            tips.setShowIcon(false);
            tips.setTriggerType("hover");
            // 环境不支持时的提示会覆盖此提示
            if (!supportAddToPacket) {
                tips.setContent(
                        new LocaleString(
                                ResManager.loadKDString(
                                        "当前配置项不支持打包传输，按钮被锁定，如需支持打包传输请到基础配置中心调整该配置项信息。",
                                        "AbstractDynamicFormPlugin_0",
                                        CommonConsts.BOS_EXT_IMSC)));
            }
            if (!canAddPacket) {
                tips.setContent(
                        new LocaleString(
                                ResManager.loadKDString(
                                        "当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到实施配置中心【基础设置】->【参数设置】修改环境管控配置策略。",
                                        "DynamicButtonListPlugin_7",
                                        CommonConsts.BOS_EXT_IMSC)));
            }
            addDataPacket.setCtlTips(tips);
        }
    }

    /**
     * A missing parameter counts as false; a non-Boolean value makes the cast throw.
     * supportAddToPacket follows the same rule.
     */
    private boolean canAddPacket() {
        // 添加到传输包，是否可用
        Object canAddPacket = this.getView().getFormShowParameter().getCustomParam("canAddPacket");
        if(canAddPacket != null){
            return (Boolean) canAddPacket;
        }
        return false;
    }

    private boolean supportAddToPacket(){
        Object supportAddToPacket = this.getView().getFormShowParameter().getCustomParam("supportAddToPacket");
        if(supportAddToPacket != null ){
            return (Boolean) supportAddToPacket;
        }
        return false;
    }

    protected String getToolBarKey(){
        return TOOLBARAP;
    }

    // 自定义按钮的 key
    public abstract String getBtKey();

    //获取按钮的文本信息
    public abstract LocaleString getBtName();

    // 按钮点击后打开的 formId
    public abstract String getBtClickShowFormId();



    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The comparison ignores case, and clicks on other toolbar items are ignored. getBtKey
        // must not return null, or this call throws.
        if(getBtKey().equalsIgnoreCase(itemKey)){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            String btClickShowFormId = getBtClickShowFormId();
            formShowParameter.setFormId(btClickShowFormId);
            // The page id joins the target form id to this view's page id, so repeated clicks from
            // the same view give the same id.
            formShowParameter.setPageId(btClickShowFormId+this.getView().getPageId());
            // The whole custom-parameter map of this view is passed on, including the two lock
            // flags read above.
            formShowParameter.setCustomParams(getView().getFormShowParameter().getCustomParams());
            // "ricc" is the same value as CommonConsts.APP_RICC and is set both as the app id and
            // as the ServiceAppId parameter.
            formShowParameter.setAppId("ricc");
            formShowParameter.setCustomParam("ServiceAppId","ricc");
            this.getView().showForm(formShowParameter);
        }
    }
}
