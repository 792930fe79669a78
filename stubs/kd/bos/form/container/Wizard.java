// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.container;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Wizard extends Control {
    public Wizard(String key, FormView view) {
        super(key, view);
    }

    public void setWizardCurrentStep(Map<String, Object> step) {
        view.getState().wizardSteps.put(key, step);
    }
}
