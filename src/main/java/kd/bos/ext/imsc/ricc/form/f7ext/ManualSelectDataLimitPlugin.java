/*
 * Blocks confirming a list selection when more rows are selected than a configured limit allows.
 * registerListener attaches this plugin to the OK button's clicks. On a click of that button,
 * beforeClick compares the selected row count with the 'batchpackmanualcount' system parameter.
 * When the count is larger, it shows a tip naming the limit and cancels the click.
 */
package kd.bos.ext.imsc.ricc.form.f7ext;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.imsc.ricc.util.SysParamHelper;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 手工选择行数限制插件
 */
public class ManualSelectDataLimitPlugin extends AbstractListPlugin {

    public static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is added only when the form actually has an OK button.
        Button btnOk = this.getControl(BTNOK);
        if (btnOk != null) {
            btnOk.addClickListener(this);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        if (evt.getSource() instanceof Button) {
            // 获取点击的按钮
            Button btn = (Button) evt.getSource();
            String btnKey = btn.getKey();
            if (BTNOK.equals(btnKey)) {
                int selectedCount = this.getSelectedRows().size();
                // 获取配置的最大选择行数
                DynamicObject initConfig = SysParamHelper.getParam();
                int limit = initConfig.getInt("batchpackmanualcount");
                // The limit itself is allowed: with a limit of 100, selecting 100 rows passes and
                // selecting 101 is cancelled.
                if (selectedCount > limit) {
                    // 提示并不允许确认
                    this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("手工选择不允许超过%d条，请通过选择过滤条件进行查询", "ManualSelectDataLimitPlugin_0", "bos_ext_imsc"), limit));
                    evt.setCancel(true);
                }
            }
        }
    }

}
