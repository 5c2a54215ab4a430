package com.daltano.pe.dao.bean;

/**
 * An entry of the "mine" menu: its name and icon resource.
 */
public class MineMenu {

    private String name;
    private int resId;

    public MineMenu(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
