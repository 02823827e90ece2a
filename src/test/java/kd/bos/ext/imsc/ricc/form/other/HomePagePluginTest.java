package kd.bos.ext.imsc.ricc.form.other;

import org.junit.Test;

import kd.bos.ext.imsc.HostTestCase;
import kd.bos.mvc.form.FormView;

public class HomePagePluginTest extends HostTestCase {

    private static final String NOT_INITIALISED_SHOWN = "[ricc_homepage] setVisible(true, [hidevectorap, initsteppanelap, beforeoperatetips, startinit])";
    private static final String INITIALISED_SHOWN = "[ricc_homepage] setVisible(true, [showvectorap, afteroperatetips])";

    @Test
    public void homePageShowsInitialisationStateAndSwapsIcons() {
        FormView home = open("ricc_homepage");
        assertLogged("[ricc_homepage] setVisible(false, [showvectorap, afteroperatetips])");
        assertLogged(NOT_INITIALISED_SHOWN);

        FormView.clientLog().clear();
        home.click("hidevectorap");
        assertLogged("[ricc_homepage] setVisible(true, [showvectorap])");
        assertLogged("[ricc_homepage] setVisible(false, [hidevectorap, initsteppanelap])");
        home.click("showvectorap");
        assertLogged("[ricc_homepage] setVisible(false, [showvectorap])");
        assertLogged("[ricc_homepage] setVisible(true, [hidevectorap, initsteppanelap])");

        save("ricc_initcheck", "initdatetime", 1L);
        FormView.clientLog().clear();
        open("ricc_homepage");
        assertLogged(INITIALISED_SHOWN);
        assertLogged("[ricc_homepage] setVisible(false, [hidevectorap, initsteppanelap, beforeoperatetips, startinit])");
    }
}
