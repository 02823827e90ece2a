// Stand-in for the platform's class kd.bos.form.container.Wizard; changing the step is the user's gesture.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;

public class Wizard extends Container {
    private final List<WizardStepsListener> listeners = new ArrayList<>();

    public void addWizardStepsListener(WizardStepsListener listener) {
        listeners.add(listener);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        log("setWizardCurrentStep(" + currentStep + ")");
    }

    public void changeStep(int step) {
        StepEvent evt = new StepEvent(this, step);
        view.run(() -> listeners.forEach(listener -> listener.update(evt)));
    }
}
