/*
 * One selectable category: id and name are read-only, while slected is false until setSlected
 * changes it.
 */
package com.daltano.pe.dao.bean;

public class CategoryItem {

    private String id;
    private String name;
    private boolean slected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSlected() {
        return slected;
    }

    public void setSlected(boolean slected) {
        this.slected = slected;
    }
}
