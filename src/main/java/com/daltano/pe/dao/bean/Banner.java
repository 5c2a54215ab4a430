/*
 * Holds a single banner's picture string and nothing else.
 */
package com.daltano.pe.dao.bean;

public class Banner {

    private String picture;

    public String getPicture() {
        return picture;
    }
}
