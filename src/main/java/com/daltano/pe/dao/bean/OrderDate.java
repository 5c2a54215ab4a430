package com.daltano.pe.dao.bean;

/**
 * A sampling date: scalar is "yyyy-MM-dd" from the server; timeStrCn and timeStr are the label and
 * the month-day text shown.
 */
public class OrderDate {

    private String scalar;
    private String timeStrCn;
    private String timeStr;
    private boolean select;

    public OrderDate() {
    }

    public OrderDate(String timeStrCn, String timeStr) {
        this.timeStrCn = timeStrCn;
        this.timeStr = timeStr;
    }

    public String getScalar() {
        return scalar;
    }

    public void setScalar(String scalar) {
        this.scalar = scalar;
    }

    public String getTimeStrCn() {
        return timeStrCn;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
