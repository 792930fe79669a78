// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.plugin;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.form.FormView;

public class FormViewPluginProxy {
    private final FormView view;

    public FormViewPluginProxy(FormView view) {
        this.view = view;
    }

    public void fireCustomEvent(CustomEventArgs args) {
        view.customEvent(args);
    }
}
