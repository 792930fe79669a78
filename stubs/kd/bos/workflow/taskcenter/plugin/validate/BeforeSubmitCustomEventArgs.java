// Stand-in for the host platform's class: only what this project calls.
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;

/** The workflow task form's before-submit event; a cancel stops the submit. */
public class BeforeSubmitCustomEventArgs extends CustomEventArgs {
    private boolean cancel;

    public BeforeSubmitCustomEventArgs(Object source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
