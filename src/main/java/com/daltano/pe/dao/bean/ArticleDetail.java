/*
 * An article's full view: text, name, author, created_at and count. All are Strings, so count
 * stays text and callers parse it if they need a number.
 */
package com.daltano.pe.dao.bean;

public class ArticleDetail {

    private String text;
    private String name;
    private String author;
    private String created_at;
    private String count;

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCount() {
        return count;
    }
}
