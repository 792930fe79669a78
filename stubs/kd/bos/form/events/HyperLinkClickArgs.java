// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.events;

public class HyperLinkClickArgs extends HyperLinkClickEvent {
    private boolean cancel;

    public HyperLinkClickArgs(Object source, String fieldName, int rowIndex) {
        super(source, fieldName, rowIndex);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
