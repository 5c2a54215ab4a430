/*
 * One coupon: price, efficient_time, lose_time and type, all kept as text with getters only, so
 * amounts and times are parsed by callers.
 */
package com.daltano.pe.dao.bean;

public class Coupon {

    private String price;
    private String efficient_time;
    private String lose_time;
    private String type;

    public String getPrice() {
        return price;
    }

    public String getEfficient_time() {
        return efficient_time;
    }

    public String getLose_time() {
        return lose_time;
    }

    public String getType() {
        return type;
    }
}
