// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class Label extends Control {
    public Label(String key, FormView view) {
        super(key, view);
    }

    public void setText(String text) {
        view.getState().labels.put(key, text);
    }
}
