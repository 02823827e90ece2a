/*
 * Adds a "view execution data log" button to a list toolbar. When it is clicked with exactly one
 * row selected, it reads that row's flow state from the isc IscFlowService getState service and
 * turns the output variables ricc_number_list and ricc_id_list into a filter. It then opens the
 * isc_data_copy_execution list in a new main tab, restricted by that filter. The button must be
 * registered in registerListener and placed on toolbarap in afterCreateNewData before itemClick
 * can react to it.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.imsc.ricc.util.FormOpenUtil;
import kd.bos.ext.imsc.ricc.util.SelectedIdsAdapter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

public class CheckFlowLogPlugin  extends AbstractListPlugin{

    /**
     * Key of the flow output variable holding record numbers; also the key under which
     * getFlowVarById stores them.
     */
    public static final String RICC_NUMBER_LIST = "ricc_number_list";
    /**
     * Key of the flow output variable holding record ids as strings; getFlowVarById converts them
     * to Long before they reach the filter.
     */
    public static final String RICC_ID_LIST = "ricc_id_list";
    private static final String CHECK_LOG = "check_log";
    private static final String TOOLBARAP = "toolbarap";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration itemClick is never called for the button added at runtime.
        this.addItemClickListeners(CHECK_LOG);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The button is added at runtime; if the form has no toolbarap container, nothing is added
        // and the button never appears.
        Container toolbar = this.getView().getControl(TOOLBARAP);
        if (!Objects.isNull(toolbar)) {
            List<Map<String, Object>> items = new ArrayList<>();
            BarItemAp checkLog = new BarItemAp();
            checkLog.setId(CHECK_LOG);
            checkLog.setKey(CHECK_LOG);
            checkLog.setName(new LocaleString(ResManager.loadKDString("查看执行数据日志", "CheckFlowLogPlugin_0", "bos_ext_imsc")));
            // createControl turns the bar item definition into the control map that addControls
            // expects.
            Map<String, Object> checkLogControl = checkLog.createControl();
            items.add(checkLogControl);
            toolbar.addControls(items);
        }
    }

    public void itemClick(ItemClickEvent evt) {
        if (CHECK_LOG.equalsIgnoreCase(evt.getItemKey())){
            String formId = (String)this.getView().getFormShowParameter().getCustomParam("riccFormId");
            // The selection is resolved through SelectedIdsAdapter for the riccFormId custom
            // parameter rather than read from the list directly.
            ListSelectedRowCollection listSelectedRows = SelectedIdsAdapter.getSelectedRows(formId,this.getView());
            if(listSelectedRows == null || listSelectedRows.isEmpty()){
                this.getView().showTipNotification(ResManager.loadKDString("请先选择要查看的行！", "CheckFlowLogPlugin_1", "bos_ext_imsc"));
                return;
            }
            // Exactly one row is required because the flow state is fetched for a single primary
            // key.
            if(listSelectedRows.size() > 1){
                this.getView().showTipNotification(ResManager.loadKDString("请勿选择多行！", "CheckFlowLogPlugin_2", "bos_ext_imsc"));
                return;
            }
            // The map holds at most two entries, one per list key, and either may be absent.
            Map<String,List<Object>> resultMap = getFlowVarById(listSelectedRows.get(0).getPrimaryKeyValue());
            List<QFilter> qFilterList = new ArrayList<>(1);
            QFilter filter = null;
            // Numbers and ids are combined with OR: numbers [A, B] and ids [5] give number in (A,
            // B) or id in (5).
            if(!CollectionUtils.isEmpty(resultMap.get(RICC_NUMBER_LIST))){
                filter = new QFilter("number","in",resultMap.get(RICC_NUMBER_LIST));
            }
            if(!CollectionUtils.isEmpty(resultMap.get(RICC_ID_LIST))){
                if(filter == null){
                    filter = new QFilter("id","in",resultMap.get(RICC_ID_LIST));
                }else{
                    filter = filter.or("id","in",resultMap.get(RICC_ID_LIST));
                }
            }
            // When both lists are empty or absent, filter would stay null; id = 1 gives the list a
            // concrete filter, so qFilterList never holds null.
            if(CollectionUtils.isEmpty(resultMap.get(RICC_NUMBER_LIST)) && CollectionUtils.isEmpty(resultMap.get(RICC_ID_LIST))){
                filter = new QFilter("id", "=",1L);
            }
            qFilterList.add(filter);
            ListShowParameter listShowParameter = FormOpenUtil.listShowParameter("isc_data_copy_execution", "bos_list", ShowType.MainNewTabPage, null, qFilterList,"","");
            // The new tab's parent is this view's parent page when one is set, otherwise its root
            // page.
            listShowParameter.setParentPageId(getParentPageId(this.getView()));
            this.getView().showForm(listShowParameter);
        }
    }

    private Map<String,List<Object>> getFlowVarById(Object primaryKeyValue) {
        // The service returns a map whose output entry holds the flow variables keyed by variable
        // name.
        Map<String, Object> result = (Map<String, Object>)DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "getState", new Object[]{primaryKeyValue});
        Map<String,Object> variables = (Map<String,Object>)result.get("output");
        Iterator<Map.Entry<String, Object>> iterator = variables.entrySet().iterator();
        Map<String,List<Object>> resultMap = new HashMap<>(2);
        // Only the two ricc list keys are picked up; every other variable is ignored.
        while (iterator.hasNext()){
            Map.Entry<String, Object> entry =iterator.next();
            if(RICC_NUMBER_LIST.equals(entry.getKey())) {
                List<String> resultList = (List<String>)entry.getValue();
                List<Object> numberList = new ArrayList<>(5);
                numberList.addAll(resultList);
                resultMap.put(RICC_NUMBER_LIST,numberList);
            }
            if(RICC_ID_LIST.equals(entry.getKey())) {
                List<String> resultList = (List<String>)entry.getValue();
                List<Object> idList = new ArrayList<>(resultList.size());
                for (String s : resultList) {
                    // Long.valueOf throws NumberFormatException for a non-numeric id string, which
                    // aborts the whole click.
                    idList.add(Long.valueOf(s));
                }
                resultMap.put(RICC_ID_LIST,idList);
            }
        }
        return resultMap;
    }
    private String getParentPageId(IFormView view) {
        // The root page id is the fallback when the show parameter carries no parent page id.
        String parentPageId = view.getFormShowParameter().getRootPageId();
        String pageId = view.getFormShowParameter().getParentPageId();
        if (!StringUtils.isEmpty(pageId)) {
            parentPageId = pageId;
        }
        return parentPageId;
    }
}
