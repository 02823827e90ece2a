/*
 * Runs a step-by-step initialization guide page. Before the page opens, it picks an enabled
 * initialization scheme for the app and the user's permitted orgs, and puts the scheme id and a
 * default org into the show parameters; opening is cancelled when nothing fits. Once the page
 * exists, it fills the task grid from one step group and derives the wizard steps, the percentage
 * label and the progress bar from progress-unit records for the default org. Marking rows done or
 * undone is checked against fresh records and the scheme's modify time, sent to a remote mark
 * service, and then redrawn locally. The page cache holds the state these methods share: default
 * org id, app number, current step index and the modify-time baseline.
 */
package kd.bos.ext.imsc.imic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.imsc.imic.util.OpenPageUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 初始化向导表单插件
 */
public class InitGuideFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener, WizardStepsListener {

    //基础
    private static final String INIT_ITEMS = "inititem";
    /**
     * Custom parameter key for the app number. When it is absent, preOpenForm uses the show
     * parameter's app id instead.
     */
    private static final String INIT_APPNUMBER = "initAppId";
    private static final String DIMENSION = "dimension";
    private static final String ORG = "org";
    private static final String INITIAL_SCHEME = "initialscheme";
    private static final String MARK_COMPLETE = "markcomplete";
    private static final String MARK_UN_COMPLETE = "markuncomplete";
    /**
     * Key of the task grid. Each row is one item of the currently shown step group.
     */
    private static final String INIT_SUB_ITEMS_ENTRY = "inititemsentry";
    /**
     * Status field of a grid row. COMPLETE and NOT_COMPLETE are compared as plain strings in
     * validate and setInitSchedule.
     */
    private static final String COMPLETE_STATUS = "completestatus";
    private static final String COMPLETE = "A";
    private static final String NOT_COMPLETE = "B";

    private static final String USEDIMENSION = "usedimension";
    private static final String COMPLETEDUSER = "completeduser";
    private static final String COMPLETEDTIME = "completedtime";
    /**
     * Progress bar showing progress over the whole scheme, not just the shown group.
     */
    private static final String PROGRESS_BAR = "progressbarap";
    private static final String WIZARDAP = "wizardap";

    /**
     * Used both as a custom show parameter and as a page cache key, holding the org id as a
     * string. When it is null, progress queries get no dimension condition.
     */
    private static final String DEFAULT_ORG_ID = "defaultOrgId";
    private static final String BOS_ORG = "bos_org";
    /**
     * Grid field telling whether the item's query entity has rows: HASDATA_A when it has,
     * HASDATA_B when it has none or no table, null when it cannot be determined.
     */
    private static final String HASDATA = "hasdata";
    private static final String HASDATA_A = "A";
    private static final String HASDATA_B = "B";
    private static final String NAME = "name";
    private static final String NUMBER = "number";

    //向导进度相关
    private static final String IMIC_INITIAL_SCHEME = "imic_initialscheme";
    /**
     * Collection of step groups on the scheme. Each group holds its items under INITENTRY_ITEMS.
     */
    private static final String ITEM_GROUP = "itemgroup";
    private static final String INITENTRY_ITEMS = "imic_initentry_items";
    /**
     * Entity whose records mark an item as complete for a dimension. Having a record is what
     * counts as complete throughout this class.
     */
    private static final String IMIC_PROGRESSUNIT = "imic_progressunit";
    /**
     * When this custom parameter is present with any non-null value, the page shows the scheme
     * without reading progress records, and every item shows as not complete.
     */
    private static final String PREVIEW = "preview";
    /**
     * Key in the map given to Wizard.setWizardCurrentStep, next to currentStep.
     */
    private static final String CURRENT_STATUS = "currentStatus";
    private static final String INITIALSCHEMEENTRYID = "initialschemeentryid";


    /**
     * Runs before the page exists, so results go forward only through the show parameter. The
     * initSchemeId and defaultOrgId set here are read back in afterCreateNewData.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        //校验方案是否启用/有效的业务组织范围
        FormShowParameter formShowParameter = e.getFormShowParameter();
        String appNumber = (String) formShowParameter.getCustomParam(INIT_APPNUMBER);
        appNumber = appNumber == null ? formShowParameter.getAppId() : appNumber;
        // getScheme may also write defaultOrgId into the same show parameter as a side effect.
        DynamicObject scheme = getScheme(appNumber, e.getFormShowParameter());

        // A null scheme means no enabled scheme was reachable through the user's permitted orgs.
        // The message names the app, loaded by number from bos_devportal_bizapp.
        if (scheme == null) {
            //提示出来，一个组织都没有
            DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", new QFilter[]{new QFilter(NUMBER, "=", appNumber)});
            String appName = bizApp.getLocaleString(NAME).getLocaleValue();
            String tip = ResManager.loadKDString("您有权限的组织未找到%s应用下启用的初始化方案，请联系管理员在实施服务云-初始化管理中心中进行初始化方案设置", "InitGuideFormPlugin_0", "imsc-imic-platform", new Object[0]);
            tip = String.format(tip, appName);
            e.setCancel(true);
            e.setCancelMessage(tip);
        } else {
            // Dimension schemes are accepted only when the dimension type is bos_org. Other types
            // cancel opening with the scheme name in the message.
            boolean useDimension = scheme.getBoolean(USEDIMENSION);
            if (useDimension) {
                DynamicObject dimensionType = scheme.getDynamicObject("dimensiontype");
                String typeNumber = dimensionType.getString(NUMBER);
                if (!(BOS_ORG.equals(typeNumber))) {
                    String schemeName = scheme.getLocaleString(NAME).getLocaleValue();
                    String tip = ResManager.loadKDString("初始化方案%s的维度类型不是组织类型，暂不支持非组织维度的初始化方案，请联系管理员在实施服务云-初始化管理中心中对初始化方案进行调整", "InitGuideFormPlugin_10", "imsc-imic-platform", new Object[0]);
                    tip = String.format(tip, schemeName);
                    e.setCancel(true);
                    e.setCancelMessage(tip);
                }
            } else {
                // A scheme without a dimension clears the default org, so later progress queries
                // carry no dimension condition.
                e.getFormShowParameter().setCustomParam(DEFAULT_ORG_ID, null);
            }
            e.getFormShowParameter().setCustomParam("initSchemeId", scheme.getPkValue());
        }

    }

    /**
     * Finds the scheme in this order. In preview, it loads the passed initSchemeId without
     * permission checks. A user with neither all-org permission nor any permitted org gets null.
     * An explicit dimension parameter selects the passed scheme. Otherwise it scans the app's
     * enabled schemes. Every branch that returns a scheme also sets defaultOrgId, except preview
     * and the non-org dimension case.
     */
    private DynamicObject getScheme(String appNumber, FormShowParameter formShowParameter) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(IMIC_INITIAL_SCHEME);
        Object isPreView = formShowParameter.getCustomParam(PREVIEW);
        if (!Objects.isNull(isPreView)) {
            Object initSchemeId = formShowParameter.getCustomParam("initSchemeId");
            return BusinessDataServiceHelper.loadSingle(initSchemeId, dataEntityType);
        }
        //有权限的组织.
        long curUserId = UserServiceHelper.getCurrentUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(curUserId, false);
        List<Long> hasPermOrgs = userHasPermOrgs.getHasPermOrgs();
        if (!userHasPermOrgs.hasAllOrgPerm() && hasPermOrgs.isEmpty()) {
            return null;
        }
        //获取自定义参数方案
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        // The dimension custom parameter is cast to Long, so a caller passing an org id must pass
        // a Long.
        Long orgId = (Long) customParams.get("dimension");

        //传入了维度时，直接按该维度和方案加载
        if (orgId != null) {
            Object schemePk = customParams.get(INITIAL_SCHEME);
            DynamicObject paramScheme = BusinessDataServiceHelper.loadSingle(schemePk, dataEntityType);
            boolean useDimension = paramScheme.getBoolean("usedimension");
            boolean isShare = paramScheme.getBoolean("isalluse");
            //不是共享方案，有权限才进入
            if(useDimension && !isShare){
                if(userHasPermOrgs.hasAllOrgPerm()){
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
                    return paramScheme;
                } else if(hasPermOrgs.contains(orgId)){
                    formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
                    return paramScheme;
                }else{
                    return null;
                }
            }
            // For shared or non-dimension schemes, the passed org becomes the default without a
            // permission check.
            formShowParameter.setCustomParam(DEFAULT_ORG_ID, orgId.toString());
            return paramScheme;
        }


        QFilter appFilter = new QFilter("bizapp.number", "=", appNumber);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        List<Object> enableSchemeIds = QueryServiceHelper.queryPrimaryKeys(IMIC_INITIAL_SCHEME, new QFilter[]{appFilter, enableFilter}, null, -1);
        if (!enableSchemeIds.isEmpty()) {
            long loginOrgId = RequestContext.get().getOrgId();
            // The login org is the first guess at the default. The branches below may overwrite
            // it.
            formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(loginOrgId));
            DynamicObject[] schemes = BusinessDataServiceHelper.load(enableSchemeIds.toArray(), dataEntityType);
            List<DynamicObject> allotSchemes = new ArrayList<>(8);
            // The first scheme that has no dimension, or is shared and has orgs in reach, is
            // returned at once. A dimension scheme of a non-org type is also returned at once, and
            // preOpenForm then cancels. Org-dimension schemes that are not shared are collected
            // for the assignment lookup after the loop.
            for (DynamicObject scheme : schemes) {
                boolean useDimension = scheme.getBoolean("usedimension");
                boolean isShare = scheme.getBoolean("isalluse");
                if (!useDimension) {
                    //不按维度的方案直接使用
                    if (!userHasPermOrgs.hasAllOrgPerm() && !hasPermOrgs.contains(loginOrgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(hasPermOrgs.get(0)));
                    } else {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(loginOrgId));
                    }
                    return scheme;
                }

                if (isShare) {
                    DynamicObject orgViewType = scheme.getDynamicObject("orgviewtype");
                    if (orgViewType == null) {
                        //未设置组织视图，直接使用
                        if (!userHasPermOrgs.hasAllOrgPerm() && !hasPermOrgs.contains(loginOrgId)) {
                            formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(hasPermOrgs.get(0)));
                        } else {
                            formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(loginOrgId));
                        }
                        return scheme;
                    }
                    //查询组织视图范围内的组织
                    List<Long> viewOrgList = null;
                    if (userHasPermOrgs.hasAllOrgPerm()) {
                        viewOrgList = OrgUnitServiceHelper.getAllOrg(orgViewType.getString("fnumber"));
                    } else {
                        viewOrgList = OrgUnitServiceHelper.filterOrgDuty(hasPermOrgs, orgViewType.getString("fnumber"));
                    }
                    //如果包含当前登录组织，直接使用
                    if (viewOrgList.contains(loginOrgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(loginOrgId));
                        return scheme;
                    } else if (!viewOrgList.isEmpty() && !viewOrgList.contains(loginOrgId)) {
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, String.valueOf(viewOrgList.get(0)));
                        return scheme;
                    }

                } else {
                    DynamicObject dimensionType = scheme.getDynamicObject("dimensiontype");
                    String typeNumber = dimensionType.getString(NUMBER);
                    if (!(BOS_ORG.equals(typeNumber))) {
                        return scheme;
                    }
                    allotSchemes.add(scheme);
                }
            }

            //优先查询当前登录组织，如果有，并且有权限，使用.如果没有，使用第一个有权限的组织
            if (!allotSchemes.isEmpty()) {
                List<Object> allotSchemeIds = allotSchemes.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
                Long schemeId = null;
                QFilter allotSchemeFilter = new QFilter("initialscheme", "in", allotSchemeIds);
                QFilter loginOrgFilter = new QFilter(ORG, "=", loginOrgId);
                //查询当前组织指定的方案
                DynamicObject loginOrgAllot = BusinessDataServiceHelper.loadSingle("imic_assignrecord", "initialscheme", new QFilter[]{allotSchemeFilter, loginOrgFilter});
                //当前组织有指定方案，并且有权限.
                if (loginOrgAllot != null && (userHasPermOrgs.hasAllOrgPerm() || hasPermOrgs.contains(loginOrgId))) {
                    // The default org stays the login org set before the loop.
                    schemeId = loginOrgAllot.getLong("initialscheme_id");
                } else {
                    //没有，使用方案下第一个指定的组织
                    QFilter allOrgFilter = null;
                    if (userHasPermOrgs.hasAllOrgPerm()) {
                        allOrgFilter = allotSchemeFilter;
                    } else {
                        allOrgFilter = allotSchemeFilter.and(new QFilter(ORG, "in", hasPermOrgs));
                    }
                    // queryOne gives one matching assignment row, whose org becomes the default
                    // org id.
                    DynamicObject otherOrgAllot = QueryServiceHelper.queryOne("imic_assignrecord", "initialscheme.id, org.id", allOrgFilter.toArray());
                    if (otherOrgAllot != null) {
                        schemeId = otherOrgAllot.getLong("initialscheme.id");
                        String defaultOrgId = otherOrgAllot.getString("org.id");
                        formShowParameter.setCustomParam(DEFAULT_ORG_ID, defaultOrgId);
                    }
                }

                // Maps the chosen id back to a loaded scheme. If no assignment was found, schemeId
                // stays null and the method returns null.
                for (DynamicObject scheme : allotSchemes) {
                    if (schemeId != null && schemeId.equals(scheme.getPkValue())) {
                        return scheme;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        // Sends grid hyperlink clicks, the org F7 picker and wizard step changes to this plugin's
        // hyperLinkClick, beforeF7Select and update handlers.
        super.registerListener(e);
        EntryGrid entryGrid = this.getView().getControl(INIT_SUB_ITEMS_ENTRY);
        entryGrid.addHyperClickListener(this);
        BasedataEdit basedataEdit = this.getControl(ORG);
        basedataEdit.addBeforeF7SelectListener(this);

        Wizard wizard = this.getControl(WIZARDAP);
        wizard.addWizardStepsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // initSchemeId was placed in the show parameter by preOpenForm.
        Object initSchemeId = getView().getFormShowParameter().getCustomParam("initSchemeId");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(IMIC_INITIAL_SCHEME, new QFilter[]{new QFilter("id", "=", initSchemeId)});
        getModel().setValue(INITIAL_SCHEME, scheme);
        //保存方案一开始修改时间
        getView().getPageCache().put("schemeFirstModifyTime", String.valueOf(scheme.getDate("modifytime").getTime()));

        String defaultOrgId = (String) getView().getFormShowParameter().getCustomParam(DEFAULT_ORG_ID);

        // Later queries read the org from the page cache, not the show parameter. It is null for
        // non-dimension schemes, so their progress is read without a dimension condition.
        if (defaultOrgId != null) {
            getPageCache().put(DEFAULT_ORG_ID, defaultOrgId);
            getModel().setValue(ORG, Long.parseLong(defaultOrgId));
        }

        //设置业务应用编码
        getPageCache().put("bizAppNumber", scheme.getDynamicObject("bizapp").getString("number"));
        // The grid must be filled before setInitSchedule counts its rows. The progress bar is
        // computed separately over all groups.
        setItemEntryValues(getNotCompleteIndex());
        setInitSchedule();
        setGuideProgress();
    }

    /**
     * Computes progress over every item of every group, while setInitSchedule covers only the
     * shown group. Example: 10 items in total and 3 progress records for the org give 3/10 = 0.30,
     * so 30. With HALF_DOWN at two places, 2/3 gives 0.67, so 67.
     */
    private void setGuideProgress() {
        ProgressBar bar = this.getView().getControl(PROGRESS_BAR);
        Object preView = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (!Objects.isNull(preView)) {
            bar.setPercent(0);
            return;
        }
        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection(ITEM_GROUP);
        List<Object> allItemsId = new ArrayList<>(10);
        for (DynamicObject itemGroup : itemGroups) {
            DynamicObjectCollection schemeItems = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
            allItemsId.addAll(schemeItems.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }
        QFilter qFilter = new QFilter(INITIALSCHEMEENTRYID, "in", allItemsId);
        // The org condition is added only when a default org is cached, matching the other
        // progress queries.
        String defaultOrgId = this.getView().getPageCache().get(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            qFilter.and(new QFilter(DIMENSION, "=", defaultOrgId));
        }
        List<Object> exists = QueryServiceHelper.queryPrimaryKeys(IMIC_PROGRESSUNIT, qFilter.toArray(), null, -1);

        BigDecimal total = new BigDecimal(allItemsId.size());
        BigDecimal complete = new BigDecimal(exists.size());

        // A scheme without items shows 0 instead of dividing by zero.
        int percent = allItemsId.isEmpty() ? 0 : complete.divide(total, 2, RoundingMode.HALF_DOWN).movePointRight(2).intValue();
        bar.setPercent(percent);
    }

    /**
     * Builds the wizard steps, one per step group, with wait, process or finish from counted
     * progress records, and selects the current step.
     */
    private void setWizardStepValue() {
        Wizard wizardAp = this.getControl(WIZARDAP);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(WIZARDAP, "visualStyle", 1);

        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection(ITEM_GROUP);

        //查询向导分组对应的完成记录信息（分组对应扩展单元.）
        List<List<Object>> itemEntryIdsList = new ArrayList<>(10);
        // Besides returning the filter, this fills itemEntryIdsList with one id list per group in
        // group order. That list and countMap are both indexed by group position below.
        QFilter qFilters = getCompleteQfilter(itemGroups, itemEntryIdsList);

        DynamicObjectCollection allRecords = QueryServiceHelper.query(IMIC_PROGRESSUNIT, "id, initialschemeentryid", qFilters.toArray());


        //以向导分组，按步骤顺序已完成条目集合
        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);


        List<StepsOption> stepsOptionList = new ArrayList<>(10);
        Object preView = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        Map<Integer, String> statusMapping = new HashMap<>(8);
        int groupIndex = 0;
        int currentIndex = -1;
        // Example: three groups of 3 items with 3, 1 and 0 completed records become finish,
        // process and wait. currentIndex becomes 1, the first group that is not finished.
        for (DynamicObject oneStep : itemGroups) {
            StepsOption stepsOption = new StepsOption();
            stepsOption.setTitle(new LocaleString(oneStep.getLocaleString("stepname").getLocaleValue()));
            //预览的话，直接加载
            if (!Objects.isNull(preView)) {
                stepsOptionList.add(stepsOption);
                continue;
            }

            // groupIndex advances only outside preview, keeping it aligned with itemEntryIdsList
            // and countMap.
            List<Object> itemsList = itemEntryIdsList.get(groupIndex);
            Integer completeCount = countMap.get(groupIndex);
            //等于0，wait，小于，process，等于finish
            //默认当前为finish,后续设为最近的，wait，process
            String stepStatus = null;
            if (completeCount == 0) {
                stepStatus = "wait";
                currentIndex = currentIndex == -1 ? groupIndex : currentIndex;
            } else if (completeCount < itemsList.size()) {
                stepStatus = "process";
                currentIndex = currentIndex == -1 ? groupIndex : currentIndex;
            } else {
                stepStatus = "finish";
            }
            stepsOption.setStatus(stepStatus);
            statusMapping.put(groupIndex, stepStatus);
            groupIndex++;

            stepsOptionList.add(stepsOption);
        }

        //加载步骤
        sendRequestToView(stepsOptionList);

        //设置当前步骤
        Map<String, Object> currentStepMap = new HashMap<>(2);
        // When every group is finished, currentIndex stays -1 and the last step is selected. With
        // no groups at all, it remains -1.
        currentIndex = currentIndex == -1 ? stepsOptionList.size() - 1 : currentIndex;
        if (!Objects.isNull(preView)) {
            currentIndex = 0;
        }

        //如果有缓存，那么优先使用缓存
        String stepCurrentIndex = this.getView().getPageCache().get("stepCurrentIndex");
        if (stepCurrentIndex == null) {
            //设置缓存再返回值
            this.getView().getPageCache().put("stepCurrentIndex", String.valueOf(currentIndex));
        } else {
            currentIndex = Integer.parseInt(stepCurrentIndex);
        }

        currentStepMap.put("currentStep", currentIndex);
        // With the index at -1, the status is forced to finish. In preview, statusMapping is empty
        // and the status sent is null.
        if (currentIndex == -1) {
            currentStepMap.put(CURRENT_STATUS, "finish");
        } else {
            currentStepMap.put(CURRENT_STATUS, statusMapping.get(currentIndex));
        }

        wizardAp.setWizardCurrentStep(currentStepMap);
    }


    /**
     * Builds the progress-unit filter for all items of all groups, plus the org condition when an
     * org is cached. The "id is not null" condition is only the base that the others are added to.
     * The caller must pass an empty list, because group id lists are appended to it.
     */
    private QFilter getCompleteQfilter(DynamicObjectCollection itemGroups, List<List<Object>> itemEntryIdsList) {
        QFilter qFilters = new QFilter("id", "is not null", " ");
        String defaultOrgId = this.getView().getPageCache().get(DEFAULT_ORG_ID);
        if (defaultOrgId != null) {
            qFilters.and(new QFilter(DIMENSION, "=", defaultOrgId));
        }
        List<Object> allItemsList = new ArrayList<>(10);
        for (DynamicObject itemGroup : itemGroups) {
            DynamicObjectCollection schemeItems = itemGroup.getDynamicObjectCollection(INITENTRY_ITEMS);
            //一个分组条目对应的id集合
            List<Object> itemEntryIds = schemeItems.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            itemEntryIdsList.add(itemEntryIds);
            allItemsList.addAll(itemEntryIds);
        }
        qFilters = qFilters.and(new QFilter(INITIALSCHEMEENTRYID, "in", allItemsList));
        return qFilters;
    }

    /**
     * Counts, for each group, the progress records whose entry id is in that group's id list. This
     * costs groups times records comparisons. Keys run from 0 to the number of groups minus one.
     */
    private Map<Integer, Integer> getItemGroupCompItemsMap(List<List<Object>> itemEntryIdsList, DynamicObjectCollection allRecords) {
        Map<Integer, Integer> countMap = new HashMap<>(2);
        for (int i = 0; i < itemEntryIdsList.size(); i++) {
            List<Object> oneStepIdList = itemEntryIdsList.get(i);
            int count = 0;
            for (DynamicObject allRecord : allRecords) {
                Long entryId = allRecord.getLong(INITIALSCHEMEENTRYID);
                if (oneStepIdList.contains(entryId)) {
                    count++;
                }
            }
            countMap.put(i, count);
        }
        return countMap;
    }

    private void sendRequestToView(List<StepsOption> stepsOptionList) {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Each step is sent to the client-side setWizardStepsOptions method as a title/status map.
        // The status is left out when it is null, as happens in preview.
        proxy.invokeControlMethod(WIZARDAP, "setWizardStepsOptions", stepsOptionList.stream().map(stepsOption -> {
            Map<String, Object> map = new HashMap<>(2);
            map.put("title", stepsOption.getTitle());
            if (stepsOption.getStatus() != null) {
                map.put("status", stepsOption.getStatus());
            }
            return map;
        }).collect(Collectors.toList()));
    }

    /**
     * A group index; -1 (everything complete) shows the last group.
     */
    private void setItemEntryValues(int groupIndex) {
        // An index of -1 comes from getNotCompleteIndex when every group is complete, and is
        // mapped to the last group.
        DynamicObject scheme = getSchemeForForm();

        DynamicObjectCollection itemGroup = scheme.getDynamicObjectCollection(ITEM_GROUP);
        int index = groupIndex == -1 ? itemGroup.size() - 1 : groupIndex;
        DynamicObject selectedGroup = itemGroup.get(index);
        DynamicObjectCollection schemeItems = selectedGroup.getDynamicObjectCollection(INITENTRY_ITEMS);

        // The grid is cleared before refilling so rows from the previously shown group do not
        // remain.
        this.getModel().deleteEntryData(INIT_SUB_ITEMS_ENTRY);

        // setFieldsValue creates rows in the same order as schemeItems, so grid row i matches
        // schemeItems index i in the loops below.
        setFieldsValue(schemeItems);

        Object isPreView = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (!Objects.isNull(isPreView)) {
            //预览时默认全部未完成
            for (int i = 0; i < schemeItems.size(); i++) {
                this.getModel().setValue(COMPLETE_STATUS, NOT_COMPLETE, i);
                this.getModel().setValue(COMPLETEDUSER, null, i);
                this.getModel().setValue(COMPLETEDTIME, null, i);
            }
        } else {
            //单元条目信息
            List<Object> itemEntryIds = new ArrayList<>(10);
            schemeItems.forEach(item -> itemEntryIds.add(item.getPkValue()));
            QFilter qFilter = new QFilter(INITIALSCHEMEENTRYID, "in", itemEntryIds);
            String defaultOrgId = this.getView().getPageCache().get(DEFAULT_ORG_ID);
            if (defaultOrgId != null) {
                qFilter.and(new QFilter(DIMENSION, "=", defaultOrgId));
            }
            // Only progress units for this group's items and the cached org are loaded, keyed by
            // entry id. Rows without a unit keep the state setFieldsValue gave them.
            DynamicObject[] existUnit = BusinessDataServiceHelper.load(IMIC_PROGRESSUNIT, "completeduser,completedtime,initialschemeentryid", qFilter.toArray());
            Map<Object, DynamicObject> entryIdDyMap = new HashMap<>(8);
            Arrays.stream(existUnit).forEach(unit -> entryIdDyMap.put(unit.getLong("initialschemeentryid_id"), unit));

            for (int i = 0; i < schemeItems.size(); i++) {
                DynamicObject schemeItem = schemeItems.get(i);
                DynamicObject progressUnit = entryIdDyMap.get(schemeItem.getPkValue());
                if (progressUnit != null) {
                    this.getModel().setValue(COMPLETE_STATUS, COMPLETE, i);
                    this.getModel().setValue(COMPLETEDUSER, progressUnit.get(COMPLETEDUSER), i);
                    this.getModel().setValue(COMPLETEDTIME, progressUnit.get(COMPLETEDTIME), i);
                }
            }
        }
    }

    /**
     * Creates one grid row per scheme item, copying identity, name, page parameters, the must-set
     * flag and the description, and computes hasdata for each row.
     */
    private void setFieldsValue(DynamicObjectCollection schemeItems) {
        for (DynamicObject schemeItem : schemeItems) {
            int subEntryRow = this.getModel().createNewEntryRow(INIT_SUB_ITEMS_ENTRY);
            this.getModel().setValue("itementryid", schemeItem.getPkValue(), subEntryRow);
            this.getModel().setValue("itemname", schemeItem.getLocaleString("itemname"), subEntryRow);
            DynamicObject item = schemeItem.getDynamicObject(INIT_ITEMS);
            this.getModel().setValue(INIT_ITEMS, item, subEntryRow);
            String pageParam = schemeItem.getString("pageparam");
            this.getModel().setValue("pageparam", pageParam, subEntryRow);
            setHasData(subEntryRow, item, pageParam);
            this.getModel().setValue("mustset", schemeItem.get("initconfigmustset"), subEntryRow);
            this.getModel().setValue("initconfigdescription", schemeItem.getLocaleString("initconfigdescription"), subEntryRow);
            String entryUrl = schemeItem.getString("initconfigurl");
            // The knowledge link label appears only when the item has a URL. hyperLinkClick opens
            // the stored actualurl when that label is clicked.
            if (StringUtils.isNotBlank(entryUrl)) {
                this.getModel().setValue("configurl", ResManager.loadKDString("社区知识", "InitGuideFormPlugin_1", "imsc-imic-platform", new Object[0]), subEntryRow);
                this.getModel().setValue("actualurl", entryUrl, subEntryRow);
            }
        }
    }

    /**
     * Returns the index of a group whose completed-record count is below its item count. It
     * returns -1 when every group is complete and 0 in preview. Example: counts 3, 1, 0 for groups
     * of 3 return either 1 or 2, never 0.
     */
    private int getNotCompleteIndex() {
        Object preView = this.getView().getFormShowParameter().getCustomParam(PREVIEW);
        if (!Objects.isNull(preView)) {
            return 0;
        }

        DynamicObject scheme = getSchemeForForm();
        DynamicObjectCollection itemGroups = scheme.getDynamicObjectCollection(ITEM_GROUP);
        List<List<Object>> itemEntryIdsList = new ArrayList<>(10);
        QFilter qFilters = getCompleteQfilter(itemGroups, itemEntryIdsList);
        DynamicObjectCollection allRecords = QueryServiceHelper.query(IMIC_PROGRESSUNIT, "id, initialschemeentryid", qFilters.toArray());

        Map<Integer, Integer> countMap = getItemGroupCompItemsMap(itemEntryIdsList, allRecords);
        for (Map.Entry<Integer, Integer> countEntry : countMap.entrySet()) {
            Integer key = countEntry.getKey();
            Integer value = countEntry.getValue();
            if (value < itemEntryIdsList.get(key).size()) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Decides hasdata for one row. A queryentity in the page parameter JSON overrides the item's
     * own number as the entity to check.
     */
    private void setHasData(int subEntryRow, DynamicObject item, String pageParam) {
        String queryEntity = "";
        String spQueryEntity = "";
        if (StringUtils.isNotBlank(pageParam)) {
            JSONObject paramJson = JSON.parseObject(pageParam);
            spQueryEntity = paramJson.getString("queryentity");
        }

        if (item != null) {
            String modelType = item.getString("modeltype");

            // Items that are neither bill nor base forms, and have no override entity, get a null
            // hasdata.
            if (!StringUtils.equals("BillFormModel", modelType) && !StringUtils.equals("BaseFormModel", modelType) && StringUtils.isBlank(spQueryEntity)) {
                this.getModel().setValue(HASDATA, null, subEntryRow);
                return;
            }

            queryEntity = StringUtils.isBlank(spQueryEntity) ? item.getString(NUMBER) : spQueryEntity;
            // An empty entity name leaves hasdata as it was set on row creation.
            if (!StringUtils.isEmpty(queryEntity)) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(queryEntity);
                // An entity type without an alias has no table, so it is marked as having no data
                // without a query.
                if (StringUtils.isEmpty(entityType.getAlias())) {
                    //无表实体，肯定无数据
                    this.getModel().setValue(HASDATA, HASDATA_B, subEntryRow);
                } else {
                    // The check uses no filter, so any row in the entity counts, regardless of
                    // org.
                    boolean exists = QueryServiceHelper.exists(queryEntity, null);
                    String hasData = exists ? HASDATA_A : HASDATA_B;
                    this.getModel().setValue(HASDATA, hasData, subEntryRow);
                }
            }
        } else {
            this.getModel().setValue(HASDATA, null, subEntryRow);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Wizard steps and field visibility depend on controls, so they are set after data binding
        // rather than in afterCreateNewData.
        super.afterBindData(e);
        setWizardStepValue();
        setControlVisibleAndValue();
    }

    /**
     * The model field holds the scheme reference. The full scheme, with groups and modifytime, is
     * reloaded from cache by its primary key on every call.
     */
    private DynamicObject getSchemeForForm() {
        DynamicObject value = (DynamicObject) getModel().getValue(INITIAL_SCHEME);
        Object pk = value.getPkValue();
        return BusinessDataServiceHelper.loadSingleFromCache(pk, IMIC_INITIAL_SCHEME);
    }

    /**
     * 设置初始化进度
     */
    private int setInitSchedule() {
        // Counts only rows of the grid, which holds the group currently shown.
        DynamicObjectCollection subEntryData = getModel().getDataEntity(true).getDynamicObjectCollection(INIT_SUB_ITEMS_ENTRY);
        //总共的任务条目数
        int totality = subEntryData.size();
        int completeAmount = 0;
        for (DynamicObject subEntryDatum : subEntryData) {
            String completeStatus = subEntryDatum.getString(COMPLETE_STATUS);
            if (StringUtils.equals(completeStatus, COMPLETE)) {
                completeAmount++;
            }
        }
        Label schedule = this.getView().getControl("schedule");
        BigDecimal total = new BigDecimal(totality);
        BigDecimal complete = new BigDecimal(completeAmount);

        // Example: 1 of 4 rows complete gives 0.25, so 25 percent; a group without rows gives 0.
        // The result drives the wait/process/finish status in setSchedule and update.
        int percent = totality == 0 ? 0 : complete.divide(total, 2, RoundingMode.HALF_DOWN).movePointRight(2).intValue();

        schedule.setText(percent + "%");
        return percent;
    }

    /**
     * An org dimension hides the dimension field and leaves org visible. Any other dimension type
     * hides org. A scheme without a dimension hides both.
     */
    private void setControlVisibleAndValue() {
        DynamicObject initialScheme = getSchemeForForm();
        boolean useDimension = initialScheme.getBoolean(USEDIMENSION);
        if (useDimension) {
            DynamicObject dimensionType = initialScheme.getDynamicObject("dimensiontype");
            String typeNumber = dimensionType.getString(NUMBER);
            if (StringUtils.equals(typeNumber, BOS_ORG)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{DIMENSION});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{ORG});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{DIMENSION});
            this.getView().setVisible(Boolean.FALSE, new String[]{ORG});
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first change in the set is examined.
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        // Only a DynamicObject new value triggers the switch, so clearing the org field does
        // nothing here.
        if (StringUtils.equals(name, ORG) && newValue instanceof DynamicObject) {
            DynamicObject newOrg = (DynamicObject) newValue;
            boolean success = orgUpdateAction(String.valueOf(newOrg.getPkValue()));
            if (!success) {
                // When the new org has no scheme, the previous org value is written back.
                this.getModel().setValue(ORG, oldValue);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Both mark operations pass through validate. The status given is the one the selected
        // rows must not already have.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        int[] entrySelectRows = getEntrySelectRows();
        if (StringUtils.equals(key, MARK_COMPLETE)) {
            boolean validate = validate(entrySelectRows, COMPLETE);
            if (!validate) {
                args.setCancel(true);
            }
        } else if (StringUtils.equals(key, MARK_UN_COMPLETE)) {
            boolean validate = validate(entrySelectRows, NOT_COMPLETE);
            if (!validate) {
                args.setCancel(true);
            }
        }
    }

    /**
     * Returns false and shows a message when the scheme changed, nothing is selected, a selected
     * row already has the given status, or fresh progress records disagree with the grid.
     */
    private boolean validate(int[] entrySelectRows, String status) {
        // On a changed scheme, schemeWhetherModify has already shown the close prompt.
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            return false;
        }
        DynamicObjectCollection itemEntity = this.getModel().getEntryEntity(INIT_SUB_ITEMS_ENTRY);
        String tip = "";
        if (entrySelectRows.length == 0) {
            tip = ResManager.loadKDString("请选择初始化任务清单列表数据", "InitGuideFormPlugin_2", "imsc-imic-platform", new Object[0]);
            this.getView().showTipNotification(tip);
            return false;
        } else {
            List<Integer> tipList = new ArrayList<>(10);
            for (int entrySelectRow : entrySelectRows) {
                // Zero-based grid rows are turned into one-based numbers for the message. Example:
                // rows 0 and 2 appear as [1, 3] through Arrays.toString.
                String completeStatus = itemEntity.get(entrySelectRow).getString(COMPLETE_STATUS);
                if (StringUtils.equals(completeStatus, status)) {
                    entrySelectRow++;
                    tipList.add(entrySelectRow);
                }
            }
            if (!tipList.isEmpty()) {
                String tips = StringUtils.equals(status, COMPLETE) ? ResManager.loadKDString("第%s行任务项已经标记完成，未完成才允许标记完成", "InitGuideFormPlugin_3", "imsc-imic-platform", new Object[0]) : ResManager.loadKDString("第%s行任务项标记未完成，已完成标记才允许取消标记", "InitGuideFormPlugin_4", "imsc-imic-platform", new Object[0]);
                tip = String.format(tips, Arrays.toString(tipList.toArray()));
                this.getView().showTipNotification(tip);
                return false;
            }

            DynamicObject schemeForForm = getSchemeForForm();

            boolean useDimension = schemeForForm.getBoolean("usedimension");
            List<QFilter> filterList = new ArrayList<>(10);

            QFilter schemeFilter = new QFilter("initialscheme", "=", schemeForForm.getPkValue());
            filterList.add(schemeFilter);
            // The dimension condition is added only for dimension schemes and uses the cached org
            // id.
            if (useDimension) {
                String defaultOrgId = this.getView().getPageCache().get(DEFAULT_ORG_ID);
                QFilter filterDimension = new QFilter("dimension", "=", defaultOrgId);
                filterList.add(filterDimension);
            }

            List<Object> selectsEntryIds = getSelectsEntryIds(entrySelectRows);

            QFilter entryIdFilter = new QFilter("initialschemeentryid.detailid", "in", selectsEntryIds);
            filterList.add(entryIdFilter);

            // Re-reads progress records to catch changes made by others since the page loaded.
            // When marking complete, any existing record is a conflict. When unmarking, fewer
            // records than selected rows means some were already unmarked; an entry's seq counts
            // from 1, the grid rows from 0.
            Map<Object, DynamicObject> completeRecord = BusinessDataServiceHelper.loadFromCache(IMIC_PROGRESSUNIT, "id,initialschemeentryid.detailid,initialschemeentryid.enteryseq,initialschemeentryid.itemname,initialscheme",
                    filterList.toArray(new QFilter[0]));
            StringBuilder tipSb = new StringBuilder();
            if (StringUtils.equals(status, COMPLETE)) {
                if (completeRecord.size() > 0) {
                    completeRecord.values().forEach(record -> tipSb.append(record.getLocaleString("initialschemeentryid.itemname").getLocaleValue()).append(','));
                    // Removes the trailing comma left by the join.
                    tipSb.deleteCharAt(tipSb.lastIndexOf(","));
                    tip = String.format(ResManager.loadKDString("任务项[%s]已经被标记完成，请刷新当前页面后再操作", "InitGuideFormPlugin_5", "imsc-imic-platform", new Object[0]), tipSb);
                }
            } else if (completeRecord.size() < entrySelectRows.length) {
                List<Integer> entrySeq = new ArrayList<>(10);
                completeRecord.values().forEach(record -> entrySeq.add(record.getInt("initialschemeentryid.enteryseq")));

                List<Integer> entryRowList = Arrays.stream(entrySelectRows).boxed().collect(Collectors.toList());
                // Example: rows 0, 1 and 2 selected, with records whose seq values are 1 and 3,
                // leaves row 1 as already unmarked.
                List<Integer> unmarkedRows = entryRowList.stream().filter(row -> !entrySeq.contains(row + 1)).collect(Collectors.toList());
                for (Integer row : unmarkedRows) {
                    LocaleString itemName = (LocaleString) this.getModel().getValue("itemname", row);
                    tipSb.append(itemName.getLocaleValue()).append(',');
                }
                if (tipSb.length() > 0) {
                    tipSb.deleteCharAt(tipSb.lastIndexOf(","));
                    tip = String.format(ResManager.loadKDString("任务项[%s]已经被取消标记，请刷新当前页面后再操作", "InitGuideFormPlugin_6", "imsc-imic-platform", new Object[0]), tipSb);
                }
            }


            // A non-empty builder means a conflict was found and tip holds the matching message.
            if (tipSb.length() > 0) {
                this.getView().showTipNotification(tip);
                return false;
            }
        }


        return true;
    }

    /**
     * Returns the itementryid of each selected row in selection order.
     */
    private List<Object> getSelectsEntryIds(int[] entrySelectRows) {
        List<Object> entryItemIdList = new ArrayList<>(10);
        for (int entrySelectRow : entrySelectRows) {
            Object itemEntryId = this.getModel().getValue("itementryid", entrySelectRow);
            entryItemIdList.add(itemEntryId);
        }
        return entryItemIdList;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        DynamicObject scheme = getSchemeForForm();

        int[] entrySelectRows = getEntrySelectRows();
        // This flag is the scheme's usedimension value.
        boolean isOrg = scheme.getBoolean(USEDIMENSION);
        String dimensionId;
        // Dimension schemes use the cached org id as the dimension. Others use the scheme's
        // business app primary key as a string.
        if (isOrg) {
            dimensionId = this.getView().getPageCache().get(DEFAULT_ORG_ID);
        } else {
            dimensionId = scheme.getDynamicObject("bizapp").getPkValue().toString();
        }
        // Entry ids are collected for every operation, though they are used only by the two mark
        // branches.
        List<Long> itemEntryIdList = beforeMark(entrySelectRows);


        // The remote markComplete service receives positional arguments in this order: scheme pk,
        // entry ids, dimension flag, dimension id, current user id and current time.
        // markUnComplete below receives only scheme pk, entry ids and dimension id.
        if (StringUtils.equals(operateKey, MARK_COMPLETE) && args.getOperationResult().isSuccess()) {
            ArrayList<Object> params = new ArrayList<>(10);
            params.add(scheme.getPkValue());
            params.add(itemEntryIdList);
            params.add(isOrg);
            params.add(dimensionId);
            params.add(UserServiceHelper.getCurrentUserId());
            params.add(new Date());
            // The result is cast to JSONObject. afterMark reads its flag and errorMsg keys.
            JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "markComplete", params.toArray());

            afterMark(result, entrySelectRows, true);
        } else if (StringUtils.equals(operateKey, MARK_UN_COMPLETE) && args.getOperationResult().isSuccess()) {
            ArrayList<Object> params = new ArrayList<>(10);
            params.add(scheme.getPkValue());
            params.add(itemEntryIdList);
            params.add(dimensionId);
            JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imsc", "imic", "markService", "markUnComplete", params.toArray());
            afterMark(result, entrySelectRows, false);
        }

    }

    private List<Long> beforeMark(int[] entrySelectRows) {
        //收集选中行的条目id
        List<Long> itemEntryIdList = new ArrayList<>(10);
        for (int entrySelectRow : entrySelectRows) {
            Object itemEntryId = this.getModel().getValue("itementryid", entrySelectRow);
            // Each itementryid value is cast to Long, so the grid field must hold Long ids.
            itemEntryIdList.add((Long) itemEntryId);
        }
        return itemEntryIdList;
    }


    private void afterMark(JSONObject result, int[] selectRow, boolean isComplete) {
        // On success, the grid rows are updated locally instead of reloaded, then the group and
        // scheme progress are recomputed before updateView. On failure, the grid stays untouched
        // and errorMsg is shown.
        boolean flag = result.getBoolean("flag");
        if (flag) {
            setCompleteInfo(selectRow, isComplete);
            setSchedule();
            String tip = ResManager.loadKDString("标记成功", "InitGuideFormPlugin_11", "imsc-imic-platform", new Object[0]);
            this.getView().showSuccessNotification(tip);
            this.getView().updateView();
        } else {
            String tip = ResManager.loadKDString("标记失败，%s", "InitGuideFormPlugin_7", "imsc-imic-platform", new Object[0]);
            tip = String.format(tip, result.getString("errorMsg"));
            this.getView().showErrorNotification(tip);
        }
    }


    /**
     * Writes status, user and time to the selected rows. Completed rows get the current user and
     * the local current time, while cleared rows get nulls.
     */
    private void setCompleteInfo(int[] selectRow, boolean isComplete) {
        String status = isComplete ? COMPLETE : NOT_COMPLETE;
        for (int row : selectRow) {
            this.getModel().setValue(COMPLETE_STATUS, status, row);
        }

        if (isComplete) {
            for (int row : selectRow) {
                this.getModel().setValue(COMPLETEDUSER, UserServiceHelper.getCurrentUserId(), row);
                this.getModel().setValue(COMPLETEDTIME, new Date(), row);
            }
        } else {
            for (int row : selectRow) {
                this.getModel().setValue(COMPLETEDUSER, null, row);
                this.getModel().setValue(COMPLETEDTIME, null, row);
            }
        }
    }

    /**
     * Recomputes the group percentage after a mark and sets the wizard's current step status: 0 is
     * wait, 100 is finish, anything else is process. Example: 2 of 4 rows done gives 50, so
     * process. It then refreshes the scheme-wide progress bar.
     */
    private void setSchedule() {
        int schedule = setInitSchedule();
        Wizard wizardAp = this.getControl(WIZARDAP);

        //设置当前步骤
        Map<String, Object> currentStepMap = new HashMap<>(2);
        // The step index was cached by setWizardStepValue or update.
        String stepCurrentIndex = this.getPageCache().get("stepCurrentIndex");
        currentStepMap.put("currentStep", Integer.valueOf(stepCurrentIndex));
        if (schedule == 0) {
            currentStepMap.put(CURRENT_STATUS, "wait");
        } else if (schedule == 100) {
            currentStepMap.put(CURRENT_STATUS, "finish");
        } else {
            currentStepMap.put(CURRENT_STATUS, "process");
        }

        wizardAp.setWizardCurrentStep(currentStepMap);
        setGuideProgress();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldKey = evt.getFieldName();
        // The grid's focus row is taken as the clicked row.
        int rowIndex = getItemEntryFocusRow();
        if (INIT_ITEMS.equals(fieldKey)) {
            DynamicObject initItems = (DynamicObject) this.getModel().getValue(INIT_ITEMS, rowIndex);
            if (initItems != null) {
                String formId = initItems.getString(NUMBER);
                String formParamStrs = (String) this.getModel().getValue("pageparam", rowIndex);
                Map<String, Object> map = new HashMap<>(8);
                // The page parameter JSON supplies caption, parametertype, opentype and a nested
                // paramsentry JSON that is parsed into a map. Without page parameters, the map
                // stays empty and only the form id is passed to OpenPageUtil.
                if (!StringUtils.isBlank(formParamStrs)) {
                    Map<String, Object> parameter = SerializationUtils.fromJsonString(formParamStrs, Map.class);
                    map.put("formnumber", formId);
                    String paramsentry = (String) parameter.get("paramsentry");
                    if (!StringUtils.isBlank(paramsentry)) {
                        map.put("parameter", SerializationUtils.fromJsonString(paramsentry, Map.class));
                    }
                    map.put("name", parameter.get("caption"));
                    map.put("parametertype", parameter.get("parametertype"));
                    map.put("opentype", parameter.get("opentype"));
                }

                OpenPageUtil.openConfigForm(formId, this.getView(), map);
            }
        } else if (StringUtils.equals(fieldKey, "configurl")) {
            String url = (String) this.getModel().getValue("actualurl", rowIndex);
            this.getView().openUrl(url);
        }
    }

    /**
     * 获取焦点行
     */
    private int getItemEntryFocusRow() {
        // Reads the focus row from the grid's entry state.
        EntryGrid entryGrid = this.getView().getControl(INIT_SUB_ITEMS_ENTRY);
        return entryGrid.getEntryState().getFocusRow();
    }

    /**
     * 获取选择行
     */
    private int[] getEntrySelectRows() {
        // Selected row indexes are zero-based grid rows.
        EntryGrid entryGrid = this.getView().getControl(INIT_SUB_ITEMS_ENTRY);
        return entryGrid.getSelectRows();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Limits the org picker to the scheme's org view, when one is set, and to the user's
        // permitted orgs.
        String key = evt.getProperty().getName();
        //按方案的组织视图过滤
        if (StringUtils.equals(key, ORG)) {
            DynamicObject schemeForForm = getSchemeForForm();
            DynamicObject orgViewType = schemeForForm.getDynamicObject("orgviewtype");
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            QFilter qfilter = null;
            if (orgViewType != null) {
                qfilter = OrgUnitServiceHelper.getBizOrgFilter(orgViewType.getString("fnumber"));
            }
            //限制为有权限的组织
            long curUserId = UserServiceHelper.getCurrentUserId();
            HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(curUserId, false);
            // Users without all-org permission may also pick the current login org, which is added
            // to the permitted list.
            if (!userHasPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = userHasPermOrgs.getHasPermOrgs();
                // 加入当前登录业务组织
                hasPermOrgs.add(RequestContext.get().getOrgId());
                if (qfilter == null) {
                    qfilter = new QFilter("id", "in", hasPermOrgs);
                } else {
                    qfilter.and(new QFilter("id", "in", hasPermOrgs));
                }
            }
            // The filter is null for all-org users on a scheme with no org view, which leaves the
            // list unfiltered.
            formShowParameter.getListFilterParameter().setFilter(qfilter);
            // The orgClose callback routes the picked org to closedCallBack instead of setting the
            // field directly.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "orgClose"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if (StringUtils.equals(actionId, "orgClose") && evt.getReturnData() != null) {
            String tip = ResManager.loadKDString("切换组织将重新加载初始化页面，确认是否操作", "InitGuideFormPlugin_8", "imsc-imic-platform", new Object[0]);
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) evt.getReturnData();
            // The first selected row's key is kept in the page cache as a string, because the
            // confirm callback receives no data of its own.
            Object primaryKeyValue = returnData.get(0).getPrimaryKeyValue();
            this.getPageCache().put("orgSelect", primaryKeyValue.toString());
            this.getView().showConfirm(tip, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("orgConfirm", this));

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        // Yes on the org confirm switches the org. The closePage confirm comes from
        // schemeWhetherModify, which offers only OK, so the page closes regardless of the result.
        if (StringUtils.equals(callBackId, "orgConfirm") && e.getResult() == MessageBoxResult.Yes) {
            String orgSelect = this.getPageCache().get("orgSelect");
            orgUpdateAction(orgSelect);
        } else if (StringUtils.equals(callBackId, "closePage")) {
            this.getView().close();
        }

    }

    /**
     * Switches the page to another org. The scheme may change with it, so the modify-time baseline
     * and the cached step are reset, and the steps, rows, schedule and progress bar are rebuilt. Returns false,
     * leaving the page unchanged, when the org has no scheme.
     */
    private boolean orgUpdateAction(String orgSelect) {
        // The app number was cached in afterCreateNewData. getSchemeByOrg uses it only for
        // dimension schemes that are not shared.
        String bizAppNumber = this.getPageCache().get("bizAppNumber");
        DynamicObject schemeByOrg = getSchemeByOrg(bizAppNumber, Long.parseLong(orgSelect));
        if (schemeByOrg == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("该组织下未找到初始化方案，请联系管理员在实施服务云-初始化管理中心中进行初始化方案设置", "InitGuideFormPlugin_9", "imsc-imic-platform", new Object[0]));
            return false;
        } else {
            // The scheme is set before anything else because getSchemeForForm reads it from the
            // model.
            this.getModel().setValue(INITIAL_SCHEME, schemeByOrg);
            this.getModel().setValue(ORG, Long.parseLong(orgSelect));

            this.getView().getPageCache().put(DEFAULT_ORG_ID, orgSelect);
            // The modify-time baseline is reset to the new scheme so later checks compare against
            // it.
            this.getView().getPageCache().put("schemeFirstModifyTime", String.valueOf(schemeByOrg.getDate("modifytime").getTime()));
            //更换组织，原来的缓存信息需要不可用。
            this.getView().getPageCache().remove("stepCurrentIndex");
            // With the cached step removed, setWizardStepValue computes and caches a fresh index.
            // The grid is then refilled before setInitSchedule counts it.
            setWizardStepValue();
            setItemEntryValues(getNotCompleteIndex());
            setInitSchedule();
            setGuideProgress();
            return true;
        }


    }

    /**
     * A dimension scheme that is not shared is looked up through the new org's assignment record
     * among the app's enabled schemes; it returns null when the org has none. Shared and
     * non-dimension schemes keep the current scheme.
     */
    private DynamicObject getSchemeByOrg(String appNumber, long orgId) {

        DynamicObject currentScheme = getSchemeForForm();
        boolean usedimension = currentScheme.getBoolean("usedimension");
        boolean isShare = currentScheme.getBoolean("isalluse");

        if (usedimension && !isShare) {
            AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
            QFilter appFilter = new QFilter("initialscheme.bizapp", "=", appInfo.getId());
            QFilter enableFilter = new QFilter("initialscheme.enable", "=", Boolean.TRUE);
            QFilter orgFilter = new QFilter(ORG, "=", orgId);
            DynamicObject orgAllot = QueryServiceHelper.queryOne("imic_assignrecord", "initialscheme", new QFilter[]{appFilter, enableFilter, orgFilter});

            if (orgAllot != null) {
                //当前组织有指定方案
                Object schemeId = orgAllot.getLong("initialscheme");
                return BusinessDataServiceHelper.loadSingle(schemeId, IMIC_INITIAL_SCHEME);
            } else {
                return null;
            }
        }

        return currentScheme;
    }


    @Override
    public void update(StepEvent e) {
        // The step index sent by the client is a zero-based group position.
        int stepIndex = e.getValue();
        //每次都需要先校验方案是否已修改
        boolean isModify = schemeWhetherModify();
        if (isModify) {
            return;
        }
        setItemEntryValues(stepIndex);
        Wizard wizardAp = this.getControl(WIZARDAP);

        // The step is cached so that setSchedule and later rebinding keep the user's chosen step.
        this.getView().getPageCache().put("stepCurrentIndex", String.valueOf(stepIndex));

        Map<String, Object> currentStepMap = new HashMap<>(2);
        // The percentage is computed after setItemEntryValues, so it reflects the newly shown
        // group. 0 gives wait, 100 gives finish, anything else gives process.
        int schedule = setInitSchedule();
        currentStepMap.put("currentStep", stepIndex);
        if (schedule == 0) {
            currentStepMap.put(CURRENT_STATUS, "wait");
        } else if (schedule == 100) {
            currentStepMap.put(CURRENT_STATUS, "finish");
        } else {
            currentStepMap.put(CURRENT_STATUS, "process");
        }

        wizardAp.setWizardCurrentStep(currentStepMap);
    }

    /**
     * Compares the cached baseline with the scheme's current modifytime in milliseconds. On a
     * mismatch, it shows an OK-only prompt whose closePage callback closes the page in
     * confirmCallBack, and returns true.
     */
    private boolean schemeWhetherModify() {
        String schemeFirstModifyTime = this.getView().getPageCache().get("schemeFirstModifyTime");
        // The baseline is written in afterCreateNewData and orgUpdateAction.
        long schemeFirstModifyTimeLong = Long.parseLong(schemeFirstModifyTime);
        DynamicObject schemeForForm = getSchemeForForm();
        long modifyTime = schemeForForm.getDate("modifytime").getTime();

        if (schemeFirstModifyTimeLong == modifyTime) {
            return false;
        }
        //提示当前方案已修改，请关闭重新加载
        this.getView().showConfirm(ResManager.loadKDString("初始化方案已发生更改，请退出重新加载", "InitGuideFormPlugin_12", "imsc-imic-platform", new Object[0]), MessageBoxOptions.OK, new ConfirmCallBackListener("closePage", this));
        return true;
    }


}
