/*
 * Holds one note as an ObjectBox entity that can also be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor move the seven fields in one fixed order,
 * and CREATOR rebuilds notes through that constructor. NoteCursor reads the same public fields and
 * getters when it stores a note.
 */
package com.alravio.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
@Keep
public class Note implements Parcelable{

    /**
     * ObjectBox key. NoteCursor.put writes the id returned by the store back into this field.
     */
    @Id
    public long noteId;
    public String title;
    public String content;
    public long timeCreated;
    public long timeUpdated;
    public String userID;
    public String key;

    /**
     * The argument order is title, then key, then content, which differs from the field order.
     * Callers passing strings by position must follow this signature.
     */
    public Note(long noteId, String title,String key, String content, long timeCreated, long timeUpdated, String userID) {
        this.noteId = noteId;
        this.title = title;
        this.content = content;
        this.timeCreated = timeCreated;
        this.timeUpdated = timeUpdated;
        this.userID = userID;
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    public String getTitle() {
        return title;
    }

    public String getUserID() {
        return userID;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "Note{" +
                "key=" + noteId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", timeCreated=" + timeCreated +
                ", timeUpdated=" + timeUpdated +
                ", userID ='" + userID + '\'' +
                ", key='" + key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes noteId, title, content, timeCreated, timeUpdated, userID and key, and Note(Parcel)
     * reads them in this exact sequence. Adding or reordering a field needs the same change in
     * both, or later values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(noteId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(timeCreated);
        dest.writeLong(timeUpdated);
        dest.writeString(userID);
        dest.writeString(key);
    }

    /**
     * Rebuilds a note from a parcel made by writeToParcel, and null strings written there come
     * back as null.
     */
    public Note(Parcel in) {
        noteId = in.readLong();
        title = in.readString();
        content = in.readString();
        timeCreated = in.readLong();
        timeUpdated = in.readLong();
        userID =in .readString();
        key =in .readString();
    }

    /**
     * Leaves every field at its Java default: 0 for the id and times, null for the strings.
     */
    public Note() {
    }

    /**
     * Static creator that Android uses to unparcel notes and to size Note arrays.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

}
