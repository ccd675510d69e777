package com.jaltanex.multibible.data.entity;

public class DataNameEntity {
    private String name;
    private boolean isShow;

    public DataNameEntity(String name, boolean isShow) {
        this.name = name;
        this.isShow = isShow;
    }

    public String getName() {
        return name;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
