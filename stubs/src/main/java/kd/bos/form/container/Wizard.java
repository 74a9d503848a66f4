// Stand-in for Kingdee Cosmic kd.bos.form.container.Wizard, written from the project's callers.
package kd.bos.form.container;

import java.util.Map;

import kd.bos.mvc.form.FormView;

public class Wizard extends Container {
    public Wizard(String key, FormView view) {
        super(key, view);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        view.setProperty(key, "currentStep", currentStep);
    }
}
