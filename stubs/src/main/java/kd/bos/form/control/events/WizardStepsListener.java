// Stand-in for the platform's interface kd.bos.form.control.events.WizardStepsListener.
package kd.bos.form.control.events;

public interface WizardStepsListener {
    void update(StepEvent e);
}
