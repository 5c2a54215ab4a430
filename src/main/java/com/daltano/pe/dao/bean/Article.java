/*
 * One article as listed: id, name, introduction, created_at and picture. It is Serializable so it
 * can be put in an Intent or Bundle as an extra; only getters exist.
 */
package com.daltano.pe.dao.bean;

import java.io.Serializable;

public class Article implements Serializable {

    private String id;
    private String name;
    private String introduction;
    private String created_at;
    private String picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPicture() {
        return picture;
    }
}
