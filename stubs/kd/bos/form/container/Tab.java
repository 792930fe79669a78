// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();

    public Tab(String key, FormView view) {
        super(key, view);
    }

    /**
     * Only recorded here; the platform's Tab also shows that tab.
     */
    public void activeTab(String tabKey) {
        view.getState().activeTabs.put(key, tabKey);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }
}
