/*
 * One selectable item type: id and name are read-only, and select is false until setSelect changes
 * it.
 */
package com.daltano.pe.dao.bean;

public class ItemType {

    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
