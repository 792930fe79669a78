// Stand-in for the host platform's class: only what this project calls.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    void refresh();
}
