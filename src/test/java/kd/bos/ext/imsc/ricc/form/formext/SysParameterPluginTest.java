/*
 * Tests the transfer button added to the parameter form. The button is enabled only when both
 * canAddPacket and supportAddToPacket are true; otherwise it is locked and carries a hover tip.
 * When canAddPacket is true but support is false, the tip points at the config item. When
 * canAddPacket is missing or false, the environment tip is shown even if support is also false.
 * Clicking the button opens ricc_sysparam_transfer in a new tab under app ricc, with this view's
 * params plus ServiceAppId.
 */
package kd.bos.ext.imsc.ricc.form.formext;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.mvc.form.FormView;

public class SysParameterPluginTest extends HostTestCase {

    /**
     * The definition is left open so that each test appends either "}" or a tip.
     */
    private static final String BUTTON = "{id=transfer_parameter, key=transfer_parameter, name=参数传输";

    @Test
    public void transferButtonOpensTheTransferFormWithThisViewsParams() {
        FormView view = open("ricc_sysparameter", "canAddPacket", true, "supportAddToPacket", true, "scope", "biz");
        assertLogged("[ricc_sysparameter] toolbarap.addControls([" + BUTTON + "}])");
        assertLogged("[ricc_sysparameter] setEnable(true, [transfer_parameter])");
        // The left panel is hidden, and the tree node for the scope, "/biz", is clicked on open.
        assertLogged("[ricc_sysparameter] splitcontainerap.hidePanel(left, false)");
        assertLogged("[ricc_sysparameter] paratree.treeNodeClick(/biz, public_parameter)");

        view.clickItem("toolbarap", "transfer_parameter");
        assertLogged("[ricc_sysparameter] showForm(FormShowParameter{formId=ricc_sysparam_transfer, pageId=ricc_sysparam_transferpage1, parentPageId=page1, "
                + "showType=MainNewTabPage, appId=ricc, caption=null, customParams={canAddPacket=true, supportAddToPacket=true, scope=biz, ServiceAppId=ricc}})");
    }

    @Test
    public void transferButtonIsLockedWithTheTipOfWhatIsMissing() {
        String configTip = ", tips={type=text, showIcon=false, triggerType=hover, content=当前配置项不支持打包传输，按钮被锁定，如需支持打包传输请到基础配置中心调整该配置项信息。}}])";
        String envTip = ", tips={type=text, showIcon=false, triggerType=hover, content=当前环境不支持添加到传输包，按钮被锁定，如需添加到传输包请到实施配置中心【基础设置】->【参数设置】修改环境管控配置策略。}}])";
        open("ricc_sysparameter", "canAddPacket", true, "supportAddToPacket", false);
        // canAddPacket true with support false gives the config-item tip.
        assertLogged("[ricc_sysparameter] toolbarap.addControls([" + BUTTON + configTip);
        assertLogged("[ricc_sysparameter] setEnable(false, [transfer_parameter])");

        FormView.clientLog().clear();
        open("ricc_sysparameter", "supportAddToPacket", true);
        assertLogged("[ricc_sysparameter] toolbarap.addControls([" + BUTTON + envTip);
        assertLogged("[ricc_sysparameter] setEnable(false, [transfer_parameter])");

        FormView.clientLog().clear();
        open("ricc_sysparameter", "canAddPacket", false, "supportAddToPacket", false);
        // canAddPacket false takes the environment tip even though support is false as well.
        assertLogged("[ricc_sysparameter] toolbarap.addControls([" + BUTTON + envTip);
    }
}
