// Stand-in for the platform's class kd.bos.form.control.Toolbar.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class Toolbar extends Container {
}
