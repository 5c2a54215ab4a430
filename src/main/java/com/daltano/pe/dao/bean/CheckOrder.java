/*
 * An order number plus union_type, an int that reads 0 unless set.
 */
package com.daltano.pe.dao.bean;

public class CheckOrder {

    private int union_type;
    private String order_num;

    public int getUnion_type() {
        return union_type;
    }

    public String getOrder_num() {
        return order_num;
    }
}
