package com.jaltanex.multibible.data.entity;

/** A chapter audio language: a document of the cloud "audio" collection */
public class AudioFirebaseEntity {
    private int id;
    private String name;
    private String fullName;
    private String base_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBase_url() {
        return base_url;
    }
}
