/*
 * Read-only record of one money entry: name, order_num, money, pay_type and created_at, all kept
 * as text; the shown code never sets a field.
 */
package com.daltano.pe.dao.bean;

public class AgentFlow {

    private String name;
    private String order_num;
    private String money;
    private String pay_type;
    private String created_at;

    public String getName() {
        return name;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getMoney() {
        return money;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getCreated_at() {
        return created_at;
    }
}
