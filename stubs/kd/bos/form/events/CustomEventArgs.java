// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    public CustomEventArgs(Object source) {
        super(source);
    }
}
