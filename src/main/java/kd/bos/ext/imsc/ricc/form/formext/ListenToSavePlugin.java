/*
 * After a save on several kinds of configuration forms, asks whether to add the saved data to a
 * transport packet and, on Yes, opens the add-packet form with rows describing that data. Saves
 * are caught in three ways: by button clicks on workflow scheme and operation-rule forms, by
 * toolbar item clicks on conversion-rule and write-back-rule editors, and by afterDoOperation for
 * successful operations whose key contains 'save'. Each path ends in ejectConfirm, whose callback
 * builds rows through getSelectedRows. That method chooses by form id between parsing cached rule
 * JSON, reading custom parameters from the opener, and reading the current model. closedCallBack
 * reports success when the packet form returns it.
 */
package kd.bos.ext.imsc.ricc.form.formext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.imsc.consts.CommonConsts;
import kd.bos.ext.imsc.ricc.util.FormOpenUtil;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ListenToSavePlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(ListenToSavePlugin.class);

    /**
     * Callback id that links the confirm box opened in ejectConfirm to its handling in
     * confirmCallBack.
     */
    private static final String BTN_SAVE = "bar_save";
    /**
     * Parameter of the finished operation; a value of 'close' is cleared in afterDoOperation.
     */
    private static final String AFTER_OPERATION = "afterOperation";
    private static final String CLOSE = "close";

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);

        // Listeners are registered for controls of several forms at once; the handlers check both
        // form id and control key, so a key from another form has no effect.
        this.addItemClickListeners("tbar_main", "bar_main");
        this.addClickListeners("savebtn");
        this.addClickListeners("btn_saveandnew", "btn_save");

        this.addClickListeners("tbmain");
    }

    @Override
    public void click(EventObject evt) {
        final Control ctl = (Control) evt.getSource();
        final String key = ctl.getKey();
        // Each check pairs a form id with that form's own save button, so a button with the same
        // key on another form asks nothing.
        boolean isWfProcess = StringUtils.equalsIgnoreCase("wf_processconfig_scheme", this.getView().getFormShowParameter().getFormId());
        boolean isSaveBtn = StringUtils.equalsIgnoreCase("savebtn", key);
        if (isWfProcess && isSaveBtn) {
            ejectConfirm();
        }

        boolean isSpPerm = StringUtils.equalsIgnoreCase("perm_operationrule_edit", this.getView().getFormShowParameter().getFormId());
        boolean isSaveOp = StringUtils.equalsIgnoreCase("btn_saveandnew", key) || StringUtils.equalsIgnoreCase("btn_save", key);
        if (isSpPerm && isSaveOp) {
            ejectConfirm();
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String barItemKey = evt.getItemKey();
        String toolbarKey = ((Toolbar) evt.getSource()).getKey();

        String formId = this.getView().getFormShowParameter().getFormId();
        boolean isBotp = StringUtils.equalsIgnoreCase("botp_convertrule", formId);
        // Both rule editors save through the 'btnsave' item of 'tbar_main'; isSave is reused below
        // for the write-back editor.
        boolean isSave = StringUtils.equalsIgnoreCase("tbar_main", toolbarKey) && "btnsave".equalsIgnoreCase(barItemKey);
        if (isBotp && isSave) {

            // 校验是否有权限
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // Without the edit permission on conversion rules, the click returns silently and no
            // question is asked.
            boolean isHasRight = checkRuleHasRight(checkRightAppId, CommonConsts.EDIT_PERM);
            if (!isHasRight) {
                return;
            }

            // getSelectedRows later parses this cached 'Rules' tree, so an empty cache fails here
            // with an error instead of after the user answers Yes.
            String json = this.getPageCache().get("Rules");
            if (StringUtils.isBlank(json)) {
                throw new KDBizException(ResManager.loadKDString("从缓存中读取转换规则树失败！", "ListenToSavePlugin_0", "bos_ext_imsc"));
            }

            this.ejectConfirm();
        }

        boolean isWriteBack = StringUtils.equalsIgnoreCase("botp_writebackruleedit", formId);

        if (isWriteBack && isSave) {
            // The same guard applies to the write-back editor, whose rule is cached under 'rule'.
            String json = this.getPageCache().get("rule");
            if (StringUtils.isBlank(json)) {
                throw new KDBizException(ResManager.loadKDString("从缓存中读取反写规则失败！", "ListenToSavePlugin_1", "bos_ext_imsc"));
            }
            this.ejectConfirm();
        }
    }

    // 监听全表单的保存操作
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        OperationResult operationResult = evt.getOperationResult();

        Object evtSource = evt.getSource();
        // Saves made through SaveAndNew are skipped. For other saves a substring match is used, so
        // any operation key containing 'save' qualifies, and its source is cast to FormOperate.
        boolean isSaveAndNew = evtSource instanceof SaveAndNew;

        if (operateKey.contains("save") && operationResult.isSuccess() && !isSaveAndNew) {
            FormOperate operate = (FormOperate) evtSource;
            Map<String, Object> parameter = operate.getParameter();
            // If the operation was set to close the form afterwards, that setting is cleared and
            // written back before the confirm box appears.
            if (CLOSE.equals(parameter.get(AFTER_OPERATION))) {
                parameter.put(AFTER_OPERATION, null);
                operate.setParameter(parameter);
            }
            this.ejectConfirm();
        }

    }

    public void ejectConfirm() {
        // The answer arrives later in confirmCallBack under BTN_SAVE, so nothing after showConfirm
        // waits for it.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BTN_SAVE, this);
        this.getView().showConfirm(ResManager.loadKDString("是否添加到传输包？", "ListenToSavePlugin_2", "bos_ext_imsc"), MessageBoxOptions.YesNo, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        if (BTN_SAVE.equals(messageBoxClosedEvent.getCallBackId())) {
            // Only Yes opens the packet form, with the parent view's page id as its parent page id,
            // or none for a form opened without a parent.
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                IFormView parentView = this.getView().getParentView();
                // 打开添加到传输包表单
                FormOpenUtil.openAddPacketForm(this.getSelectedRows(), parentView == null ? null : parentView.getPageId(), null, this.getView(), this.getPluginName());
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // A message appears only when the packet form closes with this action id and returns
        // exactly 'success'; any other return value, including null, shows nothing.
        if ("addPacketClose".equals(actionId)) {
            Object returnData = e.getReturnData();
            if ("success".equals(returnData)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("添加到传输包成功。", "ListenToSavePlugin_3", "bos_ext_imsc"));
            }
        }
    }

    /**
     * Rows for rule, workflow and operation-rule forms take their form id from the 'riccFormId'
     * custom parameter, not from the current view.
     */
    private ListSelectedRow createListSelectedRow(Object selectId, String number, String name) {
        ListSelectedRow listSelectedRow = new ListSelectedRow();
        listSelectedRow.setPrimaryKeyValue(selectId);
        listSelectedRow.setNumber(number);
        listSelectedRow.setName(name);
        listSelectedRow.setFormID((String) this.getView().getFormShowParameter().getCustomParam("riccFormId"));
        return listSelectedRow;
    }

    private ListSelectedRow createCommonListSelectedRow() {
        // 内码字段固定，可以直接获取
        Object id = this.getModel().getValue("id");
        // Name and number are each read inside their own try, so a model lacking either field
        // still yields a row. A failed name read leaves an empty string and a failed number read
        // leaves null; a null name value also lands in the catch through toString.
        String name = "";
        try {
            Object nameValue = this.getModel().getValue("name");
            if (nameValue instanceof OrmLocaleValue) {
                // Multilingual names are reduced to a single string with getLocaleValue.
                name = ((OrmLocaleValue) nameValue).getLocaleValue();
            } else {
                name = nameValue.toString();
            }
        } catch (Exception e) {
            log.info("ListenToSavePlugin.createCommonListSelectedRow error1: " + e.getCause());
        }
        String number = null;
        try {
            number = (String) this.getModel().getValue("number");
        } catch (Exception e) {
            log.info("ListenToSavePlugin.createCommonListSelectedRow error2: " + e.getCause());
        }
        ListSelectedRow listSelectedRow = new ListSelectedRow();
        listSelectedRow.setPrimaryKeyValue(id);
        listSelectedRow.setNumber(number);
        listSelectedRow.setName(name);
        // Unlike createListSelectedRow, this row's form id is the view's own entity id.
        listSelectedRow.setFormID(this.getView().getEntityId());
        return listSelectedRow;
    }

    private boolean checkRuleHasRight(String appId, String permItemId) {
        // The check covers the 'botp_crlist' entity with organization id 0 only; a result of 1
        // means granted, and any other value counts as denied.
        long userId = RequestContext.get().getCurrUserId();
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(0L);
        // 组织传0
        int result = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", orgIds, appId, "botp_crlist", permItemId);
        return result == 1;
    }

    /**
     * Walks the rule tree depth first. Each entry of a node's 'children' map becomes a row whose
     * map key serves as both primary key and number, and then that entry's own children are
     * visited. For example, a root with child A, which holds child B, adds A before B. A node with
     * no 'children' ends the recursion.
     */
    private void getBotpIds(HashMap<Object, Object> rootNode, ListSelectedRowCollection listSelectedRows) {
        if (rootNode.containsKey("children")) {
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> rules = (HashMap<Object, Object>) rootNode.get("children");
            for (Entry<Object, Object> entry : rules.entrySet()) {
                Object key = entry.getKey();
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> rule = (HashMap<Object, Object>) entry.getValue();
                String name = (String) rule.get("name");

                ListSelectedRow listSelectedRow = createListSelectedRow(key, key.toString(), name);
                listSelectedRows.add(listSelectedRow);
                getBotpIds(rule, listSelectedRows);
            }
        }
    }

    /**
     * Called from confirmCallBack after Yes. The rows depend on the form id, and only the last,
     * general branch touches the parent view.
     */
    private ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
        String formId = this.getView().getFormShowParameter().getFormId();
        if (StringUtils.equalsIgnoreCase("botp_convertrule", formId)) {
            String json = this.getPageCache().get("Rules");
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> rootNode = (HashMap<Object, Object>) SerializationUtils.fromJsonString(json, HashMap.class);
            getBotpIds(rootNode, listSelectedRows);

        } else if (StringUtils.equalsIgnoreCase("botp_writebackruleedit", formId)) {
            String json = this.getPageCache().get("rule");
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> rule = (HashMap<Object, Object>) SerializationUtils.fromJsonString(json, HashMap.class);
            // Write-back rule JSON uses 'Id' and 'Name' with capitals, unlike the 'name' of the
            // conversion tree; the id serves as both key and number.
            String ruleId = (String) rule.get("Id");
            String name = rule.get("Name").toString();

            ListSelectedRow listSelectedRow = createListSelectedRow(ruleId, ruleId, name);
            listSelectedRows.add(listSelectedRow);

        } else if (StringUtils.equalsIgnoreCase("wf_processconfig_scheme", formId)) {
            ListSelectedRow listSelectedRow = createListSelectedRow(this.getView().getFormShowParameter().getCustomParam("riccSelectedId"), (String) this.getView().getFormShowParameter().getCustomParam("riccSelectedNumber"),
                    (String) this.getView().getFormShowParameter().getCustomParam("riccSelectedName"));
            listSelectedRows.add(listSelectedRow);
        } else if (StringUtils.equalsIgnoreCase("perm_operationrule_edit", formId)) {
            // Operation rules pass only an id, so number and name are empty strings.
            ListSelectedRow listSelectedRow = createListSelectedRow(this.getView().getFormShowParameter().getCustomParam("riccSelectedId"), "", "");
            listSelectedRows.add(listSelectedRow);
        } else {
            // 普通的单据/基础数据
            ListSelectedRow listSelectedRow = createCommonListSelectedRow();
            listSelectedRows.add(listSelectedRow);

            // 刷新父页面列表并选中当前数据
            IFormView parentView = this.getView().getParentView();
            // Reloads the parent list and marks the saved record as selected there; the selection
            // is cleared first, so afterwards only this record is selected. This is skipped when
            // there is no parent view or the parent has no 'billlistap' list.
            if (parentView != null) {
                BillList parentList = parentView.getControl("billlistap");
                if (parentList != null) {
                    parentList.clearSelection();
                    parentList.refreshData();
                    parentList.refresh();
                    parentList.getSelectedRows().add(listSelectedRow);
                    parentView.updateView("billlistap");
                }
            }
        }

        return listSelectedRows;
    }

}
