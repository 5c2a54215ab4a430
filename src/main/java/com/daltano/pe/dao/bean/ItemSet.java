/*
 * A test item or set as listed and picked, Serializable so it can be put in an Intent or Bundle.
 * Most fields have setters, so a screen can fill or change one on its local copy; pid, status and
 * type have getters only and keep whatever value the object was built with.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;
import java.util.List;

public class ItemSet implements Serializable {

    private String id;
    /**
     * Read-only, unlike id; nothing in this class links the two.
     */
    private String pid;
    private String name;
    private String code;
    private String picture;
    /**
     * price and money are two separate text amounts; neither is derived from the other here.
     */
    private String price;
    private String money;
    private String day;
    /**
     * setAdapt stores the caller's list itself, not a copy, so later changes to that list show
     * through getAdapt; null until set.
     */
    private List<String> adapt;
    private String habit;
    private String purpose;
    private String sub_id;
    private String significance;
    /**
     * An int, so it reads 0 when the data has no value.
     */
    private int status;
    private String type;
    /**
     * Starts false and changes only through setSelect.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<String> getAdapt() {
        return adapt;
    }

    public void setAdapt(List<String> adapt) {
        this.adapt = adapt;
    }

    public String getHabit() {
        return habit;
    }

    public void setHabit(String habit) {
        this.habit = habit;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getSub_id() {
        return sub_id;
    }

    public void setSub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public String getSignificance() {
        return significance;
    }

    public void setSignificance(String significance) {
        this.significance = significance;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
