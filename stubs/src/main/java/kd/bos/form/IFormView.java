// Stand-in for the platform's interface kd.bos.form.IFormView.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares only part of the platform's IFormView; invokeOperation, for one, is absent here.
 */
public interface IFormView {
    <T extends Control> T getControl(String key);

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    IFormView getParentView();

    IFormView getMainView();

    IFormView getViewNoPlugin(String pageId);

    void activate();

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void openUrl(String url);

    void close();
}
