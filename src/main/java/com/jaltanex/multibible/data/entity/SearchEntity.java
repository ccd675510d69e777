package com.jaltanex.multibible.data.entity;

public class SearchEntity {
    private int id;
    private String name;
    // A book is searched until it is unchecked
    private boolean isChecked = true;

    public SearchEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
