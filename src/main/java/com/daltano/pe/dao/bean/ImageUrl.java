/*
 * Holds one image string in img, read through its getter only.
 */
package com.daltano.pe.dao.bean;

public class ImageUrl {

    private String img;

    public String getImg() {
        return img;
    }
}
