// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class EntryHyperLinkClickEvent extends EventObject {
    private final Object pk;
    private final Object entryPk;

    public EntryHyperLinkClickEvent(Object source, Object pk, Object entryPk) {
        super(source);
        this.pk = pk;
        this.entryPk = entryPk;
    }

    public Object getPk() {
        return pk;
    }

    public Object getEntryPk() {
        return entryPk;
    }
}
