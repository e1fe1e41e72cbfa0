/*
 * Plain holder of an id, a string id, a name and a sub-name; of these, only the name can be set
 * through the methods shown.
 */
package com.lorrelix.neodoctor.models;

/**
 * One entry of a list picker dialog.
 */
public class Data {
    private int id;
    private String strId;
    private String name;
    private String subName;

    public Data() {
    }

    public int getId() {
        return id;
    }

    public String getStrId() {
        return strId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }
}
