/*
 * A product order, Serializable so it can be put in an Intent or Bundle: id, status, name, intro,
 * price, picture and good_num, all Strings with getters only, so price and good_num are text, not
 * numbers.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;

public class MyProOrder implements Serializable {

    private String id;
    private String status;
    private String name;
    private String intro;
    private String price;
    private String picture;
    private String good_num;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getPrice() {
        return price;
    }

    public String getPicture() {
        return picture;
    }

    public String getGood_num() {
        return good_num;
    }
}
