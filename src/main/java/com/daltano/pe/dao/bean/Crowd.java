/*
 * A selectable crowd entry, Serializable so it can be put in an Intent or Bundle. The id is
 * read-only, the name can be replaced, and select is false until setSelect changes it.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;

public class Crowd implements Serializable {

    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
