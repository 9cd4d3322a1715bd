/*
 * Holds one event for ObjectBox storage and for passing between Android components as a
 * Parcelable. The fields are public, so EventCursor reads repeaType directly while it reads the
 * other values through getters. writeToParcel and the Parcel constructor move id, userID, content,
 * subContent, eDate, eType, createdDate and key in the same order.
 */
package com.alravio.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
@Keep
public class Event implements Parcelable {
    @Id
    public long id;
    public String userID;
    public String content;
    public String subContent;
    public long eDate;
    public long eType;
    public long createdDate;
    public String key;
    /**
     * Has no getter or setter; EventCursor reads the field directly and stores it in a long slot.
     */
    public int repeaType;

    public long getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public long geteType() {
        return eType;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getUserID() {
        return userID;
    }

    public long geteDate() {
        return eDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubContent(String subContent) {
        this.subContent = subContent;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void seteDate(long eDate) {
        this.eDate = eDate;
    }

    public void seteType(long eType) {
        this.eType = eType;
    }

    /**
     * The parameters put eType before eDate, the reverse of the field order, so swapped long
     * arguments would compile without any warning.
     */
    public Event(String userID, String content, String subContent, String key, long eType, long eDate, long createdDate) {
        this.userID = userID;
        this.content = content;
        this.subContent = subContent;
        this.key = key;
        this.eType = eType;
        this.eDate = eDate;
        this.createdDate = createdDate;
    }

    /**
     * id stays 0 until EventCursor.put assigns one.
     */
    public Event() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Event(Parcel) reads these eight values in this same order; any change here must be made
        // there too, because a Parcel carries no field names.
        dest.writeLong(this.id);
        dest.writeString(this.userID);
        dest.writeString(this.content);
        dest.writeString(this.subContent);
        dest.writeLong(this.eDate);
        dest.writeLong(this.eType);
        dest.writeLong(this.createdDate);
        dest.writeString(this.key);
    }

    public Event(Parcel in) {
        this.id = in.readLong();
        this.userID = in.readString();
        this.content = in.readString();
        this.subContent = in.readString();
        this.eDate = in.readLong();
        this.eType = in.readLong();
        this.createdDate = in.readLong();
        this.key = in.readString();
    }

    /**
     * CREATOR lets Android rebuild Events and Event arrays from a Parcel.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    @Override
    public String toString() {
        // subContent is printed under the label sub_content, and createdDate is not printed.
        return "Event{" +
                "id=" + id +
                ", userID='" + userID + '\'' +
                ", content='" + content + '\'' +
                ", sub_content='" + subContent + '\'' +
                ", eDate=" + eDate +
                ", eType=" + eType +
                ", key='" + key + '\'' +
                '}';
    }
}
