// Stand-in for the platform's enum kd.bos.form.control.SplitDirection.
package kd.bos.form.control;

public enum SplitDirection {
    left
}
