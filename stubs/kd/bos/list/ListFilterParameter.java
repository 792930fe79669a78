// Stand-in for the host platform's class: only what this project calls.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private QFilter filter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public QFilter getFilter() {
        return filter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
