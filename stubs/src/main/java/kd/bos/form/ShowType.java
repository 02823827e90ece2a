// Stand-in for the platform's enum kd.bos.form.ShowType.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
