/*
 * Base list plugin that lets the caller shape the forms this list opens. preOpenForm applies
 * entries from the JSON in the pageenterparam custom parameter to the show parameter, by method
 * name. beforeShowBill passes ServiceAppId on and attaches ListenToSavePlugin to each bill opened
 * from the list; outside the ricc app it also activates that app's main page view.
 * beforeDoOperation switches the app id to ricc for detail import and export.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.ext.imsc.ricc.form.formext.ListenToSavePlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class DynamicListPlugin extends AbstractListPlugin {
	private static final String SETCUSTOMPARAM = "setCustomParam";
	private static final String SETAPPID = "setAppId";
	private static final String SETCAPTION = "setCaption";
	private static final String ADDCUSTPLUGIN = "addCustPlugin";

	/**
	 * 解析 pageenterparam 中的 params，按方法名把参数设置到打开参数上。
	 * @param e
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
		String  pageenterparam = (String) formShowParameter.getCustomParam("pageenterparam");
		if(pageenterparam != null && !pageenterparam.isEmpty()){
			// Expected shape is
			// {"params":{"setCustomParam":{"k":"v"},"setCaption":{"any":"Title"}}}. A missing
			// "params" leaves params null and the loop throws. Unknown method names are ignored. For
			// every method except setCustomParam, only the value is used, and the last entry wins.
			Map<String , Map<String,Object>> params = (Map) JSONObject.parseObject(pageenterparam).getJSONObject("params");
			// The outer key names the setter to apply; the inner map holds its arguments.
			for (Map.Entry<String , Map<String,Object>> entry :params.entrySet()){
				String key = entry.getKey();
				Map<String,Object> methodArgs = entry.getValue();
				for(Map.Entry<String,Object> argEntry : methodArgs.entrySet()){
					String name = argEntry.getKey();
					// Every argument value is cast to String, so a JSON number or object here
					// throws ClassCastException.
					String value = (String)argEntry.getValue();
					switch (key){
						case SETCUSTOMPARAM:
							formShowParameter.setCustomParam(name,value);
							break;
						case SETAPPID:
							formShowParameter.setAppId(value);
							break;
						case SETCAPTION:
							formShowParameter.setCaption(value);
							break;
						case ADDCUSTPLUGIN:
							formShowParameter.addCustPlugin(value);
							break;
					}
				}
			}
		}
	}

	public void beforeShowBill(BeforeShowBillFormEvent e) {
		BillShowParameter billShowParam = e.getParameter();

		// Copied even when null, so the bill carries the same ServiceAppId the list was opened
		// with.
		billShowParam.setCustomParam("ServiceAppId", this.getView().getFormShowParameter().getCustomParam("ServiceAppId"));
		billShowParam.addCustPlugin(ListenToSavePlugin.class.getName());

		String appId = this.getView().getFormShowParameter().getAppId();
		// A null app id or the ricc app skips the activation entirely.
		if(appId!= null && !"ricc".equals(appId)){
			String mainViewPageId = getMainViewPageId();
			if(mainViewPageId == null || mainViewPageId.trim().length() == 0) {
				return;
			}
			// The target page id is the app id followed by the main page id: app abc and page 123
			// give abc123.
			String appPageId = appId + mainViewPageId;
			IFormView baseview = getView().getViewNoPlugin(appPageId);
			// When no view is found under that id, nothing is activated.
			if(baseview!= null) {
				baseview.activate();
				getView().sendFormAction(baseview);
			}
		}
	}

	private String getMainViewPageId() {
		// Falls back to the root page id when the list has no main view.
		IFormView mainView = this.getView().getMainView();
		if (mainView != null) {
			return mainView.getPageId();
		} else {
			return this.getView().getFormShowParameter().getRootPageId();
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate op = (FormOperate) args.getSource();
		String opKey = op.getOperateKey();
		if("importdetails".equals(opKey) || "exportdetails".equals(opKey)) {
			// This changes the list's own show parameter, so it stays ricc afterwards and later
			// beforeShowBill calls skip the activation branch.
			this.getView().getFormShowParameter().setAppId("ricc");
		}
	}


}
