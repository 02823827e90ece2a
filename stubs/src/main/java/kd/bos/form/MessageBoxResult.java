// Stand-in for the platform's enum kd.bos.form.MessageBoxResult.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
