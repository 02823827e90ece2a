// Stand-in for the platform's enum kd.bos.form.MessageBoxOptions.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
