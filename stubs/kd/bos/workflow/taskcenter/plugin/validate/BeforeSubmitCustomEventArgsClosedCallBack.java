// Stand-in for the host platform's class: only what this project calls.
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.IFormView;

/** The before-submit event fired again after a dialog closed. */
public class BeforeSubmitCustomEventArgsClosedCallBack extends BeforeSubmitCustomEventArgs {
    private boolean doSubmitTask;

    public BeforeSubmitCustomEventArgsClosedCallBack(IFormView view, String taskId, String key, Object args) {
        super(view);
    }

    public void setDoSubmitTask(boolean doSubmitTask) {
        this.doSubmitTask = doSubmitTask;
    }

    public boolean isDoSubmitTask() {
        return doSubmitTask;
    }
}
