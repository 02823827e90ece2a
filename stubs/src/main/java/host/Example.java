// Host-side example on the platform stand-in: seeds records, opens the home page as a user would, clicks, prints the client log.
package host;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class Example {
    public static void main(String[] args) {
        FormView.reset();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100L);
        save(record("bos_user", "id", 1L, "isadmin", true));
        DynamicObject app = record("bos_devportal_bizapp", "id", "1KBEY0C69Q92", "number", "ricc", "name", "实施配置中心");
        app.getDynamicObjectCollection("menus").add(record("menus", "id", "m01", "formid", "ricc_initconfig"));
        save(app);
        save(record("ricc_initconfig", "id", 1367275628033736704L, "batchpackcount", 500, "batchpackmanualcount", 100));

        FormShowParameter home = new FormShowParameter();
        home.setFormId("ricc_homepage");
        home.setAppId("ricc");
        FormView homeView = FormView.open(home);
        homeView.click("paramssetting");
        homeView.clickItem("toolbar", "startinit");
        homeView.answerConfirm(true);
        FormView.clientLog().forEach(System.out::println);
    }

    public static DynamicObject record(String entity, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    public static DynamicObject save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }
}
