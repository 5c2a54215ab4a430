/*
 * A doctor's profile, Serializable so it can be handed on through an Intent or Bundle. All
 * thirteen fields are Strings with getters only, including number-like values such as year, money
 * and score and the is_admin flag, so comparisons and arithmetic are left to callers and any field
 * absent from the data reads as null.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;

public class Doctor implements Serializable {

    private String id;
    private String name;
    private String sex;
    private String is_admin;
    private String year;
    private String identity;
    private String phone;
    private String picture;
    private String money;
    private String score;
    private String counselor;
    private String tel;
    private String org_address;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public String getYear() {
        return year;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getMoney() {
        return money;
    }

    public String getScore() {
        return score;
    }

    public String getCounselor() {
        return counselor;
    }

    public String getTel() {
        return tel;
    }

    public String getOrg_address() {
        return org_address;
    }
}
