// Stand-in for the platform's class kd.bos.mvc.form.FormView: the host of one open form, its plug-ins, controls and model.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.export.ExportDataTask;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView implements IFormView, IClientViewProxy {
    private static final List<String> CLIENT_LOG = new ArrayList<>();
    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static int pageSeq;

    private final FormShowParameter parameter;
    private final FormView opener;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, List<ClickListener>> clickListeners = new HashMap<>();
    private final Map<String, List<ItemClickListener>> itemClickListeners = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Model model;
    private ConfirmCallBackListener confirm;
    private MessageBoxOptions confirmOptions;
    private Object returnData;

    private FormView(FormShowParameter parameter, FormView opener, List<AbstractFormPlugin> plugins) {
        this.parameter = parameter;
        this.opener = opener;
        this.plugins = plugins;
        JSONObject controlTypes = FormMetadataCache.getEntry(parameter.getFormId()).getJSONObject("controls");
        for (String key : controlTypes == null ? Collections.<String>emptySet() : controlTypes.keySet()) {
            Control control = newControl(controlTypes.getString(key));
            control.init(this, key);
            controls.put(key, control);
        }
        this.model = new Model();
    }

    private static Control newControl(String simpleName) {
        for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.container.", "kd.bos.form.field.", "kd.bos.list."}) {
            try {
                return (Control) Class.forName(pkg + simpleName).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no control class " + simpleName);
    }

    private static AbstractFormPlugin newPlugin(String className) {
        try {
            return (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- host side: the example and the tests play the user and the platform through these ----

    public static List<String> clientLog() {
        return CLIENT_LOG;
    }

    /** Empties the client log, the open pages and the record store. */
    public static void reset() {
        CLIENT_LOG.clear();
        PAGES.clear();
        pageSeq = 0;
        BusinessDataServiceHelper.clear();
    }

    /** Opens a form as the user does from the portal (root page "root"); null when its opening is cancelled. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** The open view of this page id. */
    public static FormView page(String pageId) {
        return PAGES.get(pageId);
    }

    /** The open view opened last whose form or list entity is this number. */
    public static FormView find(String number) {
        FormView found = null;
        for (FormView view : PAGES.values()) {
            if (number.equals(view.parameter.getFormId()) || number.equals(view.getEntityId())) {
                found = view;
            }
        }
        return found;
    }

    private static FormView open(FormShowParameter parameter, FormView opener) {
        if (parameter.getRootPageId() == null) {
            parameter.setRootPageId(opener == null ? "root" : opener.parameter.getRootPageId());
        }
        if (parameter.getParentPageId() == null && opener != null) {
            parameter.setParentPageId(opener.getPageId());
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + ++pageSeq);
        }
        JSONArray declared = FormMetadataCache.getEntry(parameter.getFormId()).getJSONArray("plugins");
        List<String> pluginNames = declared == null ? new ArrayList<>() : declared.toJavaList(String.class);
        pluginNames.addAll(parameter.getCustPlugins());
        List<AbstractFormPlugin> plugins = new ArrayList<>();
        pluginNames.forEach(name -> plugins.add(newPlugin(name)));
        int custPlugins = parameter.getCustPlugins().size();
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        String caller = opener == null ? "[host] " : "[" + opener.name() + "] ";
        if (preOpen.isCancel()) {
            CLIENT_LOG.add(caller + "openCancelled(" + parameter.getFormId() + ": " + preOpen.getCancelMessage() + ")");
            return null;
        }
        parameter.getCustPlugins().subList(custPlugins, parameter.getCustPlugins().size()).forEach(name -> plugins.add(newPlugin(name)));
        CLIENT_LOG.add(caller + "showForm(" + parameter + ")");
        FormView view = new FormView(parameter, opener, plugins);
        PAGES.put(parameter.getPageId(), view);
        EventObject e = new EventObject(view);
        view.run(() -> {
            plugins.forEach(plugin -> plugin.setView(view));
            plugins.forEach(plugin -> plugin.registerListener(e));
            BillList list = view.getControl("billlistap");
            if (list != null) {
                list.createColumns();
            }
            view.model.quiet = true;
            plugins.forEach(plugin -> plugin.afterCreateNewData(e));
            view.model.quiet = false;
            plugins.forEach(plugin -> plugin.afterBindData(e));
            if (list != null) {
                list.refreshData();
            }
        });
        return view;
    }

    /** Runs a gesture; a business error it raises reaches the user as a message, as the platform shows it. */
    public void run(Runnable gesture) {
        try {
            gesture.run();
        } catch (KDBizException e) {
            log("KDBizException(" + e.getMessage() + ")");
        }
    }

    public void log(String call) {
        CLIENT_LOG.add("[" + name() + "] " + call);
    }

    private String name() {
        return parameter instanceof ListShowParameter ? parameter.getFormId() + ":" + getEntityId() : parameter.getFormId();
    }

    public List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> listPlugins = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> listPlugins.add((AbstractListPlugin) p));
        return listPlugins;
    }

    public void addClickListener(String key, ClickListener listener) {
        clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    public void addItemClickListener(String key, ItemClickListener listener) {
        itemClickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    /** The user clicks a control; OK on a list returns its selected rows and closes it. */
    public void click(String key) {
        Control control = controls.get(key);
        List<ClickListener> listeners = clickListeners.getOrDefault(key, Collections.<ClickListener>emptyList());
        BeforeClickEvent before = new BeforeClickEvent(control);
        run(() -> {
            listeners.forEach(listener -> listener.beforeClick(before));
            if (before.isCancel()) {
                return;
            }
            listeners.forEach(listener -> listener.click(new EventObject(control)));
            BillList list = getControl("billlistap");
            if ("btnok".equals(key) && list != null) {
                returnDataToParent(list.getSelectedRows());
                close();
            }
        });
    }

    /** The user clicks an item of a toolbar. */
    public void clickItem(String toolbarKey, String itemKey) {
        Set<ItemClickListener> listeners = new LinkedHashSet<>(itemClickListeners.getOrDefault(toolbarKey, Collections.<ItemClickListener>emptyList()));
        listeners.addAll(itemClickListeners.getOrDefault(itemKey, Collections.<ItemClickListener>emptyList()));
        Control toolbar = controls.get(toolbarKey);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
        run(() -> {
            listeners.forEach(listener -> listener.beforeItemClick(before));
            if (!before.isCancel()) {
                listeners.forEach(listener -> listener.itemClick(new ItemClickEvent(toolbar, itemKey)));
            }
        });
    }

    /** The user answers the open confirm: OK or Yes, else Cancel or No. */
    public void answerConfirm(boolean positive) {
        ConfirmCallBackListener listener = confirm;
        MessageBoxResult result = positive ? MessageBoxResult.Yes : confirmOptions == MessageBoxOptions.YesNo ? MessageBoxResult.No : MessageBoxResult.Cancel;
        confirm = null;
        run(() -> listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result)));
    }

    /** The user invokes an operation; save and saveandnew save the model's data entity. */
    public void invokeOperation(String key, Map<String, Object> options) {
        FormOperate operate = "saveandnew".equals(key) ? new SaveAndNew(key) : new FormOperate(key);
        if (options != null) {
            operate.getParameter().putAll(options);
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        run(() -> {
            plugins.forEach(plugin -> plugin.beforeDoOperation(before));
            if (before.isCancel()) {
                return;
            }
            boolean success = !key.startsWith("save") || SaveServiceHelper.save(new DynamicObject[]{model.data}).length > 0;
            log("operation(" + key + ", success=" + success + ")");
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, new OperationResult(success));
            plugins.forEach(plugin -> plugin.afterDoOperation(after));
            if ("close".equals(operate.getParameter().get("afterOperation"))) {
                close();
            }
        });
    }

    /** The user opens a record of this list (null: a new one) in its bill form. */
    public void openBill(Object pkId) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getEntityId());
        bill.setPkId(pkId);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent evt = new BeforeShowBillFormEvent(this, bill);
        run(() -> {
            listPlugins().forEach(plugin -> plugin.beforeShowBill(evt));
            showForm(bill);
        });
    }

    /** The user exports this list, all records (with the filter typed in its filter bar) or the selected ones. */
    public void exportList(String taskClassName, boolean exportAll, QFilter filter) {
        Map<String, Object> params = new HashMap<>();
        params.put("isExportAll", exportAll);
        params.put("filters", filter == null ? null : filter.toSerializedString());
        run(() -> {
            try {
                ((ExportDataTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance()).execute(this, params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    // ---- IFormView ----

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        // Any type gives back this view in this stub, whereas the platform returns the service for
        // that type; asking for a type that FormView does not implement fails with
        // ClassCastException at the caller's cast.
        return (T) this;
    }

    @Override
    public IFormView getParentView() {
        return PAGES.get(parameter.getParentPageId());
    }

    @Override
    public IFormView getMainView() {
        return PAGES.get(parameter.getRootPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public void activate() {
        // This stub only logs the call, while the platform sends it to the client.
        log("activate()");
    }

    @Override
    public void sendFormAction(IFormView view) {
        // This stub only logs the page id of the given view, while the platform sends that view's
        // actions to the client.
        log("sendFormAction(" + view.getPageId() + ")");
    }

    @Override
    public void showForm(FormShowParameter child) {
        open(child, this);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("showSuccessNotification(" + message + ")");
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // This stub ignores the duration, while the platform shows the notification for that time.
        showSuccessNotification(message);
    }

    @Override
    public void showTipNotification(String message) {
        log("showTipNotification(" + message + ")");
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // This stub ignores the duration, while the platform shows the notification for that time.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("showErrorNotification(" + message + ")");
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // This stub shows no dialog: the listener and options wait until the host calls
        // answerConfirm, and a second showConfirm before then replaces the first.
        confirm = listener;
        confirmOptions = options;
        log("showConfirm(" + options + ", " + message + ")");
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // This stub only logs the call, while the platform shows or hides the controls on the
        // client.
        log("setVisible(" + visible + ", " + Arrays.toString(keys) + ")");
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // This stub only logs the call, while the platform enables or disables the controls on the
        // client.
        log("setEnable(" + enable + ", " + Arrays.toString(keys) + ")");
    }

    @Override
    public void updateView() {
        // This stub only logs the data entity, while the platform sends the model's values to the
        // client.
        log("updateView(" + model.data + ")");
    }

    @Override
    public void updateView(String key) {
        log("updateView(" + controls.get(key) + ")");
    }

    @Override
    public void openUrl(String url) {
        // This stub only logs the address, while the platform opens it in the user's browser.
        log("openUrl(" + url + ")");
    }

    /** Closes the page; the plug-in named by its CloseCallBack, in the view that opened it, gets the returned data. */
    @Override
    public void close() {
        log("close()");
        PAGES.remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && opener != null) {
            ClosedCallBackEvent evt = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            opener.run(() -> opener.plugins.stream()
                    .filter(plugin -> plugin == callBack.getPlugin() || plugin.getClass().getName().equals(callBack.getPlugin()))
                    .forEach(plugin -> plugin.closedCallBack(evt)));
        }
    }

    // ---- IClientViewProxy ----

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        // This stub only logs the call, while the platform sends the property to the client.
        log("setFieldProperty(" + key + ", " + property + ", " + value + ")");
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        // This stub only logs the call, while the platform sends the method call to the client.
        log("invokeControlMethod(" + key + ", " + methodName + ", " + Arrays.toString(args) + ")");
    }

    /** The form's data entity: header fields as set, entries and their defaults from the metadata. */
    private class Model implements IDataModel {
        private final DynamicObject data;
        private final JSONObject entries;
        private boolean quiet;

        Model() {
            Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
            DynamicObject record = pkId == null ? null : BusinessDataServiceHelper.loadSingle(pkId, parameter.getFormId());
            data = record == null ? new DynamicObject(parameter.getFormId()) : record;
            JSONObject declared = FormMetadataCache.getEntry(parameter.getFormId()).getJSONObject("entries");
            entries = declared == null ? new JSONObject() : declared;
        }

        private String entryOf(String key) {
            for (String entry : entries.keySet()) {
                if (entries.getJSONObject(entry).containsKey(key)) {
                    return entry;
                }
            }
            return null;
        }

        private DynamicObject target(String key, int row) {
            String entry = entryOf(key);
            return entry == null ? data : data.getDynamicObjectCollection(entry).get(row);
        }

        @Override
        public Object getValue(String key) {
            return data.get(key);
        }

        @Override
        public Object getValue(String key, int row) {
            return target(key, row).get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            setValue(key, value, 0);
        }

        /** A changed value tells the plug-ins, except while new data is created. */
        @Override
        public void setValue(String key, Object value, int row) {
            DynamicObject target = target(key, row);
            Object oldValue = target.get(key);
            target.set(key, value);
            if (!quiet && !Objects.equals(DynamicObject.pkOf(oldValue), DynamicObject.pkOf(value))) {
                PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key), new ChangeData[]{new ChangeData(oldValue, value)});
                plugins.forEach(plugin -> plugin.propertyChanged(args));
            }
        }

        @Override
        public int createNewEntryRow(String entryKey) {
            DynamicObject row = new DynamicObject(entryKey);
            entries.getJSONObject(entryKey).forEach(row::set);
            DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
            rows.add(row);
            return rows.size() - 1;
        }

        @Override
        public void deleteEntryData(String entryKey) {
            data.getDynamicObjectCollection(entryKey).clear();
        }

        @Override
        public DynamicObjectCollection getEntryEntity(String entryKey) {
            return data.getDynamicObjectCollection(entryKey);
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return data;
        }
    }
}
