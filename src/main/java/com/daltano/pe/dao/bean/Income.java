/*
 * One income line: created_at plus money, price, payment and share, all Strings, so nothing is
 * summed or rounded here.
 */
package com.daltano.pe.dao.bean;

public class Income {

    private String created_at;
    private String money;
    private String price;
    private String payment;
    private String share;

    public String getCreated_at() {
        return created_at;
    }

    public String getMoney() {
        return money;
    }

    public String getPrice() {
        return price;
    }

    public String getPayment() {
        return payment;
    }

    public String getShare() {
        return share;
    }
}
