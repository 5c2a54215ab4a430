package com.daltano.pe.dao.bean;

/**
 * An event posted on EventBus.getDefault(): an action and an optional extra (an id or a position).
 */
public class RefreshEvent {

    private String action;
    private String extra;

    public RefreshEvent(String action) {
        this.action = action;
    }

    public RefreshEvent(String action, String extra) {
        this.action = action;
        this.extra = extra;
    }

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }
}
