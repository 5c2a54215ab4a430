/*
 * One expert-explanation record: id and order_id, project_name, abnormal, name, ename, created_at
 * and updated_at. Every field is a String with only a getter, so ids and times are compared as
 * text.
 */
package com.daltano.pe.dao.bean;

public class ExpertExplain {

    private String id;
    private String order_id;
    private String project_name;
    private String abnormal;
    private String name;
    private String ename;
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getAbnormal() {
        return abnormal;
    }

    public String getName() {
        return name;
    }

    public String getEname() {
        return ename;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
