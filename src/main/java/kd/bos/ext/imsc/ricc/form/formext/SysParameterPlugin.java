/*
 * Sets up the parameter transfer tree form and supplies the button that leads on from it. When new
 * data is created, it shows the left panel of the split container and clicks a fixed node of the
 * parameter tree. The three getters give the parent class the button key, its localized caption
 * and the form id 'ricc_sysparam_transfer' to open when the button is clicked.
 */
package kd.bos.ext.imsc.ricc.form.formext;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.imsc.ricc.form.AbstractDynamicFormPlugin;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;

// 参数传输树表单向导插件
public class SysParameterPlugin extends AbstractDynamicFormPlugin {

    private static final String SPLIT_CONTAINER = "splitcontainerap";
    private static final String TRANSFER_PARAMETER = "transfer_parameter";
    private static final String TREE_KEY = "paratree";

    private static final String SYS_PARAM_TRANSFER = "ricc_sysparam_transfer"; 

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 设置左侧树区域面板
        SplitContainer sc = this.getView().getControl(SPLIT_CONTAINER);
        // Passing false for the left side keeps the tree panel shown.
        sc.hidePanel(SplitDirection.left, false);
        // 点击树节点
        TreeView tree = this.getView().getControl(TREE_KEY);
        // A click is simulated on a fixed node, so the form starts on that node instead of with
        // nothing chosen.
        tree.treeNodeClick("/biz", "public_parameter");
    }

    @Override
    public String getBtKey() {
        return TRANSFER_PARAMETER;
    }

    @Override
    public LocaleString getBtName() {
        return new LocaleString(ResManager.loadKDString("参数传输", "SysParameterPlugin_0", "bos_ext_imsc"));
    }

    @Override
    public String getBtClickShowFormId() {
        return SYS_PARAM_TRANSFER;
    }

}
