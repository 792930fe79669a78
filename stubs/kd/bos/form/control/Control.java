// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

/** A control of a view; what it is told is recorded on its view. */
public class Control {
    protected final String key;
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void setMustInput(boolean mustInput) {
        view.getState().mustInput.put(key, mustInput);
    }
}
