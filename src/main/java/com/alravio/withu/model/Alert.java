package com.alravio.withu.model;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A scheduled reminder for an event, stored by ObjectBox; nidKey is the key of the event it is
 * for, so a later schedule for the same key finds and replaces it.
 */
@Entity
@Keep
public class Alert {

    /**
     * 0 until AlertCursor.put writes back the id the store assigns.
     */
    @Id
    public long id;
    public String nidKey;
    public String title;
    public String content;
    public long time;

    public Alert() {
    }

    public Alert(String nidKey, String title, String content, long time) {
        this.nidKey = nidKey;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNidKey() {
        return nidKey;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
