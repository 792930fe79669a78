// Stand-in for the host platform's class: only what this project calls.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean multiSelect;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    /**
     * This and setShowTitle drop their flag here; the platform keeps both.
     */
    public void setLookUp(boolean lookUp) {
    }

    public void setShowTitle(boolean showTitle) {
    }
}
