/*
 * Drives a home page that walks an administrator through a one-time system initialization and
 * links to the related configuration forms. Control clicks go to click and toolbar item clicks go
 * to itemClick, and both switch the page layout through setVisible. The four setting links open
 * forms in new main tabs through openNewForm and buildNewPageId. Initialization is recorded by
 * saving one row to the init check table, and afterBindData treats any row there as done on every
 * load. Start-init checks the parameter table first, then the destination account table, and asks
 * for confirmation through confirmCallBack before saving when that table is empty.
 */
package kd.bos.ext.imsc.ricc.form.other;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 首页控件事件
 */
public class HomePagePlugin extends AbstractFormPlugin {

    // 隐藏矢量icon
    private static final String HIDE_VECTOR_KEY = "hidevectorap";
    // 展示矢量icon
    private static final String SHOW_VECTOR_KEY = "showvectorap";
    // 初始化步骤图片容器
    private static final String INIT_STEP_PANEL = "initsteppanelap";


    // 开始初始化按钮
    private static final String START_INIT_BTN = "startinit";
    // 操作前提示
    private static final String BEFORE_OPERATE_TIPS = "beforeoperatetips";
    // 操作后提示
    private static final String AFTER_OPERATE_TIPS = "afteroperatetips";

    // 参数设置
    private static final String PARAMS_SETTING = "paramssetting";
    // 第三方应用申请
    private static final String THIRD_APPLY = "thirdapply";
    // 连接数据中心
    private static final String CONN_DATACENTER = "conndatacenter";
    // 同步解决方案配置
    private static final String SYSN_SCHEME_SETTING = "sysnschemesetting";

    // 初始化检查表
    private static final String RICC_INITCHECK = "ricc_initcheck";
    // 初始化配置表
    private static final String RICC_INITCONFIG = "ricc_initconfig";
    // open第三方应用申请
    private static final String OPEN_API_RDAPPS = "third_app";
    // 解决方案配置
    private static final String RICC_SCHEMECONFIG = "ricc_schemeconfig";
    // 目标账户表
    private static final String RICC_DESTACCOUNT = "ricc_destaccount";
    // 连接数据中心回调id值
    private static final String DATACENTRE_CALLBACKID = "dataCenterCallbackId";


    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 隐藏矢量icon
        Button hideVectorIcon = this.getControl(HIDE_VECTOR_KEY);
        // 展示矢量icon
        Button showVectorIcon = this.getControl(SHOW_VECTOR_KEY);
        hideVectorIcon.addClickListener(this);
        showVectorIcon.addClickListener(this);

        // 参数设置
        Label paramssetting = this.getControl(PARAMS_SETTING);
        paramssetting.addClickListener(this);
        // 第三方应用申请
        Label thirdApply = this.getControl(THIRD_APPLY);
        thirdApply.addClickListener(this);
        // 连接数据中心
        Label connDataCenter = this.getControl(CONN_DATACENTER);
        connDataCenter.addClickListener(this);
        // 同步解决方案设置
        Label sysnSchemeSetting = this.getControl(SYSN_SCHEME_SETTING);
        sysnSchemeSetting.addClickListener(this);

        // Toolbar item clicks are delivered to itemClick rather than click, and the start init
        // button is handled there, so registering the toolbar is what connects that button.
        this.addItemClickListeners(new String[]{"toolbar"});
    }

    /**
     * 绑定数据后事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 判断是否进行过系统初始化
        boolean hasFinishedInit = this.hasDataCheck(RICC_INITCHECK);
        // Passing null selects the full-page branch of setVisible. A finished init shows the show
        // icon and after-tips and hides the hide icon, step panel, before-tips and start button;
        // an unfinished one shows the reverse.
        setVisible(hasFinishedInit, null);
    }

    /**
     * 点击按钮事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String operateKey = control.getKey();

        // The two vector icons toggle each other. Hide passes true, so the show icon appears and
        // the hide icon and step panel vanish; show passes false for the reverse. Tips and the
        // start button keep their current state.
        if (HIDE_VECTOR_KEY.equals(operateKey)) {
            // 隐藏矢量icon
            setVisible(true, HIDE_VECTOR_KEY);
        } else if (SHOW_VECTOR_KEY.equals(operateKey)) {
            // 展示矢量icon
            setVisible(false, SHOW_VECTOR_KEY);
        } else if (PARAMS_SETTING.equals(operateKey) || THIRD_APPLY.equals(operateKey)
            || CONN_DATACENTER.equals(operateKey) || SYSN_SCHEME_SETTING.equals(operateKey)) {
            // 参数设置||第三方应用申请||连接数据中心||解决方案配置
            openNewForm(operateKey);
        }
    }

    /**
     * 开始初始化点击事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String clickBtnKey = evt.getItemKey();
        // The init table is queried again here instead of trusting the layout from bind time. If a
        // record now exists, the page only switches to the finished layout and reports success
        // without saving again.
        if (START_INIT_BTN.equals(clickBtnKey)) {
            // 判断是否进行过系统初始化,避免刷新不及时
            boolean hasFinishedInit = this.hasDataCheck(RICC_INITCHECK);
            if (hasFinishedInit) {
                setVisible(true, START_INIT_BTN);
                this.getView().showSuccessNotification(ResManager.loadKDString("初始化成功。", "HomePagePlugin_0", "bos_ext_imsc"), 3000);
            } else {
                // Only admin users reach the checks and the save; others get an error and nothing
                // changes.
                boolean isAdmin = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
                if (isAdmin) {
                    this.checkInitFinish();
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("您不是管理员，没有操作权限！", "HomePagePlugin_1", "bos_ext_imsc"));
                }
            }
        }
    }

    /**
     * 判断表中是否存在数据
     *
     * @return
     */
    private boolean hasDataCheck(String entityName) {
        // A filter of id not equal to null matches every row, so exists is true as soon as the
        // table holds one record, whatever its content.
        QFilter qFilter = new QFilter("id", "!=", null);
        return QueryServiceHelper.exists(entityName, qFilter.toArray());
    }

    /**
     * 设置页面控件展示
     *
     * @param visible      是否展示
     * @param clickBtnKey  点击事件key
     */
    private void setVisible(boolean visible, String clickBtnKey) {
        // There are two layouts. A null or start-init key toggles the full set of six controls,
        // and a vector icon key toggles only the show icon against the hide icon and step panel.
        // Any other key changes nothing.
        if (clickBtnKey == null || START_INIT_BTN.equals(clickBtnKey)) {
            this.getView().setVisible(visible, new String[]{SHOW_VECTOR_KEY, AFTER_OPERATE_TIPS});
            this.getView().setVisible(!visible, new String[]{HIDE_VECTOR_KEY, INIT_STEP_PANEL,
                BEFORE_OPERATE_TIPS, START_INIT_BTN});
        } else if (HIDE_VECTOR_KEY.equals(clickBtnKey) || SHOW_VECTOR_KEY.equals(clickBtnKey)) {
            this.getView().setVisible(visible, new String[]{SHOW_VECTOR_KEY});
            this.getView().setVisible(!visible, new String[]{HIDE_VECTOR_KEY, INIT_STEP_PANEL});
        }
    }

    /**
     * 参数设置||第三方应用申请||连接数据中心(打开已有列表)||解决方案配置
     */
    private void openNewForm(String clickKey) {
        // The ricc app's menus supply the menu ids that buildNewPageId puts in front of the root
        // page id for each opened form.
        List<AppMenuInfo> menus = AppMetadataCache.getAppMenusInfoByAppId("ricc");
        FormShowParameter formShowParameter = null;
        // The two settings cases open a single bill form in a new main tab. Third-party
        // applications and the data center open the generic list form bound to their entity. Any
        // other key leaves the parameter null, and nothing is shown.
        switch (clickKey) {
            // 参数设置
            case PARAMS_SETTING:
                formShowParameter = new BillShowParameter();
                formShowParameter.setFormId(RICC_INITCONFIG);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_INITCONFIG));
                break;
            // 第三方应用申请
            case THIRD_APPLY:
                formShowParameter = listShowParameter(OPEN_API_RDAPPS);
                formShowParameter.setPageId(buildNewPageId(menus, OPEN_API_RDAPPS));
                break;
            // 连接数据中心
            case CONN_DATACENTER:
                formShowParameter = listShowParameter(RICC_DESTACCOUNT);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_DESTACCOUNT));
                break;
            // 同步解决方案设置
            case SYSN_SCHEME_SETTING:
                formShowParameter = new BillShowParameter();
                formShowParameter.setFormId(RICC_SCHEMECONFIG);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setPageId(buildNewPageId(menus, RICC_SCHEMECONFIG));
                break;
            default:
                break;
        }
        if (formShowParameter != null) {
            // Setting the parent page id links the new tab to this home page.
            formShowParameter.setParentPageId(getView().getPageId());
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 根据配置的主页菜单构建pageId
     *
     * @param menus  配置的main主页菜单
     * @param formId 表单id
     * @return
     */
    private String buildNewPageId(List<AppMenuInfo> menus, String formId) {
        // The id is the first matching menu's id followed by the root page id. For example, menu
        // id M for ricc_initconfig and root R give "MR". If no menu has that form id, the form id
        // itself stands in front, giving "ricc_initconfigR".
        String rootPageId = this.getView().getFormShowParameter().getRootPageId();
        StringBuilder newPageId = new StringBuilder();
        for (AppMenuInfo menuInfo : menus) {
            if (formId.equals(menuInfo.getFormId())) {
                newPageId.append(menuInfo.getId());
                newPageId.append(rootPageId);
                // Only the first menu entry with this form id is used.
                break;
            }
        }
        // 如果表没配置到主页菜单
        if (newPageId.length() <= 0) {
            newPageId.append(formId);
            newPageId.append(rootPageId);
        }
        return newPageId.toString();
    }

    /**
     * 检查是否完成初始化（参数配置与连接数据中心）
     */
    private void checkInitFinish() {
        // 判断是否完成参数配置
        boolean initconfigCheck = hasDataCheck(RICC_INITCONFIG);
        // Parameters are checked first. Without any config record the method stops with a tip and
        // never looks at the data center.
        if (!initconfigCheck) {
            this.getView().showTipNotification(ResManager.loadKDString("请先在基础设置-参数设置中完成系统初始化设置。", "HomePagePlugin_2", "bos_ext_imsc"), 3000);
            return;
        }
        // 判断是否连接数据中心
        boolean connDataCenterCheck = hasDataCheck(RICC_DESTACCOUNT);
        // The data center is optional. An empty destination account table leads to a confirmation
        // dialog, and saving happens only if the user agrees; otherwise the record is saved at
        // once.
        if (!connDataCenterCheck) {
            this.dataCenterConfirm();
        } else {
            this.saveDataToInitCheck();
        }

    }

    /**
     * 连接数据中心确定弹窗
     */
    private void dataCenterConfirm() {
        String msg = ResManager.loadKDString("未设置连接数据中心，仅能通过离线下载上传补丁包方式进行传输，请确认是否完成初始化？", "HomePagePlugin_3", "bos_ext_imsc");
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // The callback id lets confirmCallBack tell this dialog's answer apart from any other
        // confirm on the form.
        ConfirmCallBackListener callBack = new ConfirmCallBackListener(DATACENTRE_CALLBACKID, this);
        this.getView().showConfirm(msg, options, callBack);
    }

    /**
     * 连接数据中心-confirmCallBack回调
     *
     * @param evt
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if (DATACENTRE_CALLBACKID.equals(evt.getCallBackId())) {
            MessageBoxResult messageboxResult = evt.getResult();
            // Only a Yes result saves the init record; any other answer leaves the system
            // uninitialized and the layout unchanged.
            if (MessageBoxResult.Yes.equals(messageboxResult)) {
                this.saveDataToInitCheck();
            }
        }
    }

    /**
     * 保存数据到初始化检查表
     */
    private void saveDataToInitCheck() {
        // One new record stores the current time and the current user as creator. Its existence is
        // what hasDataCheck later reads as initialization being finished.
        DynamicObject initCheckObject = BusinessDataServiceHelper.newDynamicObject(RICC_INITCHECK);
        initCheckObject.set("initdatetime", new Date());
        initCheckObject.set("creator", RequestContext.get().getCurrUserId());
        Object[] operateResult = SaveServiceHelper.save(new DynamicObject[]{initCheckObject});
        // A non-empty result array counts as success, and the page then switches to the finished
        // layout. An empty array shows an error and leaves the start button visible for another
        // try.
        if (operateResult.length > 0) {
            this.getView().showSuccessNotification(ResManager.loadKDString("初始化成功。", "HomePagePlugin_0", "bos_ext_imsc"), 3000);
            setVisible(true, START_INIT_BTN);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("初始化失败,请重新初始化！", "HomePagePlugin_4", "bos_ext_imsc"));
        }
    }

    /**
     * 创建ListShowParameter
     *
     * @param formId
     * @return
     */
    private ListShowParameter listShowParameter(String formId) {
        // The list opens through the generic bos_list form, with the bill form id naming the
        // entity whose records are listed.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId(formId);
        return listShowParameter;
    }

}
