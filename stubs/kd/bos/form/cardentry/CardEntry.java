// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;

public class CardEntry extends EntryGrid {
    public CardEntry(String key, FormView view) {
        super(key, view);
    }

    public String getEntryKey() {
        return key;
    }

    /** Recorded per entry row as "entry#row" -> the merged properties. */
    public void setCustomProperties(String entryKey, int row, Map<String, Object> properties) {
        view.getState().cardProperties.computeIfAbsent(entryKey + "#" + row, k -> new java.util.LinkedHashMap<>())
                .putAll(properties);
    }

    public void setChildVisible(boolean visible, int row, String... childKeys) {
        view.setVisible(visible, row, childKeys);
    }
}
