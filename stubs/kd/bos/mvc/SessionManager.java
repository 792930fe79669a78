// Stand-in for the host platform's class: only what this project calls.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/** The open views of the session, by page id. */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    public void put(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }

    public void clear() {
        views.clear();
    }
}
