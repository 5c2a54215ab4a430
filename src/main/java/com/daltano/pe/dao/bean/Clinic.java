/*
 * Read-only profile of a clinic: name, type, licence, username, phone, area, address and
 * created_at. Every field is a String with a getter only, so any field absent from the data stays
 * null and numbers or dates are left for callers to parse.
 */
package com.daltano.pe.dao.bean;

public class Clinic {

    private String name;
    private String type;
    private String licence;
    private String username;
    private String phone;
    private String area;
    private String address;
    private String created_at;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLicence() {
        return licence;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getCreated_at() {
        return created_at;
    }
}
