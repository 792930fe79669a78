// Stand-in for the host platform's class: only what this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {
    /**
     * Row-click and hyperlink listeners are only stored; unlike the platform's grid, this stub
     * never fires them.
     */
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** The host's row selection. */
    public void setSelectRows(int[] selectRows) {
        this.selectRows = selectRows;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }
}
