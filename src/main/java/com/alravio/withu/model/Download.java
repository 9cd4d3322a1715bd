/*
 * Stores one download's url, name, type and key as an ObjectBox entity, with a getter and setter
 * for each field and a toString that prints all of them.
 */
package com.alravio.withu.model;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class Download {

    @Id
    public long id;
    /**
     * The strings start empty, so DownloadCursor writes all four for a new Download; only a setter
     * given null makes it skip one.
     */
    private String url = "";
    private String name = "";
    private String type = "";
    private String key = "";

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Download{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
