/*
 * One message tied to an order: id, status, remark, username and order_num. status is the only
 * data field with a setter, so it can be changed on the local copy; checked starts false and
 * changes only through setChecked.
 */
package com.daltano.pe.dao.bean;

public class Msg {

    private String id;
    private String status;
    private String remark;
    private String username;
    private String order_num;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public String getUsername() {
        return username;
    }

    public String getOrder_num() {
        return order_num;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
