/*
 * One order row: id, order_num, union_number, type, name, project_name, count, price and time, all
 * Strings with getters only, so counts and prices are text.
 */
package com.daltano.pe.dao.bean;

public class Order {

    private String id;
    private String order_num;
    private String union_number;
    private String type;
    private String name;
    private String project_name;
    private String count;
    private String price;
    private String time;
    /**
     * The only writable field, false for every row until setCheck changes it.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getUnion_number() {
        return union_number;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
