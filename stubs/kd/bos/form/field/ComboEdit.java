// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class ComboEdit extends Control {
    public ComboEdit(String key, FormView view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        view.getState().comboItems.put(key, new ArrayList<>(items));
    }

    public List<ComboItem> getComboItems() {
        return view.getState().comboItems.getOrDefault(key, new ArrayList<>());
    }
}
