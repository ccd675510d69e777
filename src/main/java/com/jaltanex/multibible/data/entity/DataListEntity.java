package com.jaltanex.multibible.data.entity;

/** A Bible version listed by the data server */
public class DataListEntity {
    private String name;
    private String fullName;
    private String url;
    private String fileName;
    private int version;
    private boolean isDownloaded;
    private boolean isUpdate;

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
