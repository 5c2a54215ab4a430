/*
 * Read-only explanation of one item: name, english, scope and significance, all Strings with
 * getters only.
 */
package com.daltano.pe.dao.bean;

public class AiExplain {

    private String name;
    private String english;
    private String scope;
    private String significance;

    public String getName() {
        return name;
    }

    public String getEnglish() {
        return english;
    }

    public String getScope() {
        return scope;
    }

    public String getSignificance() {
        return significance;
    }
}
