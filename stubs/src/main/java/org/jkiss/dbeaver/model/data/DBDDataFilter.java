// Stand-in for the host platform: the filter of a data viewer: a condition and an order, as text.
package org.jkiss.dbeaver.model.data;

public class DBDDataFilter {

    private String where;
    private String order;

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
