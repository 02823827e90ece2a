/*
 * Extends the generic dynamic list plugin with an "add to transfer packet" toolbar button that
 * carries a "fast transfer" dropdown item. beforeItemClick runs first and cancels the click unless
 * rows are selected, their count stays within SysParamHelper's packet limit and an import template
 * is configured. itemClick then opens the matching FormOpenUtil form with the current selection.
 * Both items are enabled only when the canAddPacket custom parameter is true, and a closed
 * callback reports success. Exports of bd_exrate_tree clear the indirect rate field, and the
 * ricc_sync key only shows a notice.
 */
package kd.bos.ext.imsc.ricc.form.listext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.imsc.ricc.util.FormOpenUtil;
import kd.bos.ext.imsc.ricc.util.SysParamHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.form.control.BarItemAp;

public class DynamicBdListPlugin extends DynamicListPlugin {
	public static final String RICC_ONCE_KEY = "ricconcekey";
	private static final String TOOLBAR = "toolbarap";
	private static final String SYNC_KEY = "ricc_sync";

	private static final String FASTTRANSFER_KEY = "fasttransfer";
	private static final String ADDPACKET_KEY = "addpacket";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// All three keys must be registered, otherwise beforeItemClick and itemClick receive no
		// events for them.
		this.addItemClickListeners(SYNC_KEY,FASTTRANSFER_KEY,ADDPACKET_KEY);
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt){
		super.beforeItemClick(evt);
		String itemKey = evt.getItemKey();
		ListSelectedRowCollection listSelectedRows =getSelectedRows();
		// Only the packet and fast-transfer clicks are checked; the sync item goes straight on to
		// itemClick.
		boolean isRiccItems = FASTTRANSFER_KEY.equals(itemKey) || ADDPACKET_KEY.equals(itemKey);
		if(isRiccItems) {
			if (listSelectedRows == null || listSelectedRows.isEmpty()) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择需要处理的数据！", "DynamicBdListPlugin_0", "bos_ext_imsc"));
				evt.setCancel(true);
				return;
			}
			int packDataLimit = SysParamHelper.getPackDataLimit();
			// The comparison is strictly greater: with a limit of 500, exactly 500 rows pass and
			// 501 are refused, and %d in the message shows the limit.
			boolean isOverPackLimit = listSelectedRows.size() > packDataLimit ;
			if(isOverPackLimit) {
				String msgTpl = ResManager.loadKDString("添加到传输包失败，为保障系统稳定性，单次添加传输数据数量不得超过%d条，请分批添加或联系管理员在【参数设置】中调整限制", "DynamicBdListPlugin_1", "bos_ext_imsc");
				this.getView().showTipNotification(String.format(msgTpl,packDataLimit));
				evt.setCancel(true);
				return;
			}
			//判断是否在取数实施配置中心已配置好导入模板。
			boolean isImport = SysParamHelper.isOpenImportTemplateId();
			if (!isImport) {
				this.getView().showErrorNotification(SysParamHelper.getImportTemplateTips());
				evt.setCancel(true);
			}
		}
	}

	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// Because beforeItemClick cancels bad clicks, the branches below only run with a non-empty
		// selection within the limit.
		ListSelectedRowCollection listSelectedRows =getSelectedRows();
		if (SYNC_KEY.equalsIgnoreCase(itemKey)) {
			showBdSyncConfirm();
		} else if (ADDPACKET_KEY.equals(itemKey)) {
			FormOpenUtil.openAddPacketForm(listSelectedRows, this.getView().getPageId(), null, this.getView(), getPluginName());
		} else if (FASTTRANSFER_KEY.equals(itemKey)) {
			FormOpenUtil.openAddTransferForm(listSelectedRows, this.getView().getPageId(), null, this.getView(), getPluginName());
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Container toolbar = this.getView().getControl(TOOLBAR);
		if (!Objects.isNull(toolbar)) {
			List<Map<String, Object>> items = new ArrayList<>();
			BarItemAp addDataPacket = new BarItemAp();
			addDataPacket.setId(ADDPACKET_KEY);
			addDataPacket.setKey(ADDPACKET_KEY);
			addDataPacket.setName(new LocaleString(ResManager.loadKDString("添加到传输包", "DynamicBdListPlugin_2", "bos_ext_imsc")));
			// Fast transfer is a dropdown child of the packet button, not a separate toolbar
			// button.
			DropdownItem fastTransfer = new DropdownItem();
			fastTransfer.setId(FASTTRANSFER_KEY);
			fastTransfer.setKey(FASTTRANSFER_KEY);
			fastTransfer.setTitle(new LocaleString(ResManager.loadKDString("快速传输", "DynamicBdListPlugin_3", "bos_ext_imsc")));

			// A missing parameter counts as false, so by default both items are disabled and show
			// a hover tip explaining why.
			boolean canAddPacket = canAddPacket();
			if(!canAddPacket){
				Tips tips = new Tips();
				tips.setContent(new LocaleString(ResManager.loadKDString("当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到实施配置中心【基础设置】->【参数设置】修改环境管控配置策略。", "DynamicBdListPlugin_4", "bos_ext_imsc")));
				tips.setType("text");
				tips.setShowIcon(false);
				tips.setTriggerType("hover");
				addDataPacket.setCtlTips(tips);
			}

			addDataPacket.getDropdownItems().add(fastTransfer);
			addDataPacket.setOperationStyle(1);
			Map<String, Object> addPacketControl = addDataPacket.createControl();


			items.add(addPacketControl);
			toolbar.addControls(items);
			// Both keys are passed, so the dropdown item always shares the packet button's enabled
			// state.
			this.getView().setEnable(canAddPacket,ADDPACKET_KEY,FASTTRANSFER_KEY);
		}
	}

	private boolean canAddPacket() {
		Object canAddPacket = this.getView().getFormShowParameter().getCustomParam("canAddPacket");
		if (canAddPacket != null) {
			return (boolean)canAddPacket;
		} else {
			return false;
		}
	}

	/**
	 * 提示基础资料同步功能已下架
	 */
	private void showBdSyncConfirm() {
		getView().showSuccessNotification(ResManager.loadKDString("该功能已下架，请在基础配置中心进行数据的打包传输", "DynamicBdListPlugin_8", "bos_ext_imsc"));
	}


	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		// 获取actionId 与showForm时的标识对应
		String actionId = event.getActionId();
		// The action id must match the one used when the packet form was opened; only a return
		// value of exactly "success" shows the message.
		if ("addPacketClose".equalsIgnoreCase(actionId)) {
			// 获取 showForm 时页面关闭回传的参数
			Object returnData = event.getReturnData();
			if ("success".equals(returnData)) {
				this.getView().showSuccessNotification(ResManager.loadKDString("添加到传输包成功。", "DynamicBdListPlugin_5", "bos_ext_imsc"));
			}
		}
	}

	/***
	 *
	 * @param e
	 *            导出后事件
	 */
	public void afterQueryOfExport(AfterQueryOfExportEvent e) {
		//增加公式汇率表导出的时候，处理间接汇率字段的数据不做导出
		String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("riccFormId");
		DynamicObject[] queryValues = e.getQueryValues();
		// Only the exchange-rate tree export is affected: each queried row gets indirectexrate set
		// to null before export, so that column comes out empty.
		if(queryValues!=null && queryValues.length!=0 && "bd_exrate_tree".equals(entityNumber)){
			for (DynamicObject exrate:queryValues){
				exrate.set("indirectexrate",null);
			}
		}
	}
}
