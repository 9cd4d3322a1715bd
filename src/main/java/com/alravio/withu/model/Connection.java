/*
 * Holds one connection's email, room key, uid, update key and list position as plain mutable
 * fields, with a getter and setter for each and no logic or persistence attached.
 */
package com.alravio.withu.model;

import androidx.annotation.Keep;

@Keep
public class Connection {

    private String email;
    private String roomKey;
    private String uid;
    private String updateUIDKey;
    private int position;

    /**
     * Arguments run uid, email, roomKey, updateUIDKey, position, which is not the field order;
     * there is no no-argument constructor.
     */
    public Connection(String uid,String email, String roomKey, String updateUIDKey,int position) {
        this.uid = uid;
        this.email = email;
        this.roomKey = roomKey;
        this.updateUIDKey = updateUIDKey;
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public int getPosition() {
        return position;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateUIDKey() {
        return updateUIDKey;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateUIDKey(String updateUIDKey) {
        this.updateUIDKey = updateUIDKey;
    }
}
