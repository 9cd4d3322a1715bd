/*
 * Represents one stored chat message row for ObjectBox and can be passed between Android
 * components as a Parcelable. For content, status and thumbnail, the getters return an empty
 * string in place of any value MediaFiles.isValidString rejects. ContentCursor reads these getters
 * when it stores a row, so the substitute is what gets saved. writeToParcel and the Parcel
 * constructor move all sixteen fields in the same fixed order, and getFormat maps the numeric
 * cType to a media folder name.
 */
package com.alravio.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.emoticon.MediaFiles;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
@Keep
public class Content implements Parcelable {
    /**
     * ObjectBox treats id 0 as a new row; ContentCursor.put writes the assigned id back here.
     */
    @Id
    public long id;
    private String userEmail;
    private String content;
    private String sub_content;
    private long timestamp;
    private int cType;
    private String status;
    private String thumbnail;
    private long destroySeconds;
    private long seenTime;
    private int starred = 0;
    private String key;
    private String redirectKey;
    private int progress;
    /**
     * ContentCursor stores this as 1 or 0.
     */
    private boolean isStorageDeleted;
    /**
     * ContentCursor writes no property for this, so it lives only in memory and in parcels, never
     * in the store.
     */
    private boolean isSelected;

    public int getCType() {
        return cType;
    }

    public String getContent() {
        // If isValidString rejects the stored value, the caller gets an empty string instead;
        // getSub_content and getUserEmail have no such fallback.
        String scontent;
        if (MediaFiles.isValidString(content)) {
            scontent = content;
        }else{
            scontent = "";
        }
        return scontent;
    }

    public long getDestroySeconds() {
        return destroySeconds;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getProgress() {
        return progress;
    }

    public String getRedirectKey() {
        return redirectKey;
    }

    public long getSeenTime() {
        return seenTime;
    }

    public int getStarred() {
        return starred;
    }

    public String getStatus() {
        String sstatus;
        if (MediaFiles.isValidString(status)) {
            sstatus = status;
        }else{
            sstatus = "";
        }
        return sstatus;
    }

    public String getSub_content() {
        return sub_content;
    }

    public String getThumbnail() {
        String sthumbnail;
        if (MediaFiles.isValidString(thumbnail)) {
            sthumbnail = thumbnail;
        }else{
            sthumbnail = "";
        }
        return sthumbnail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * The MediaFiles folder type of this message's file, from its cType: sent ("right") rows use
     * the "_sent" folders. Rows without a downloadable file give an empty string.
     */
    public String getFormat() {
        switch (cType) {
            case 2: return "media_type_video_sent";
            case 3: return "media_type_audio_sent";
            case 6: return "media_type_video";
            case 7: return "media_type_audio";
            case 13: return "media_type_document";
            case 14: return "media_type_document_sent";
            // Both 17 and 18 map to the one sticker folder, with no separate sent variant.
            case 17: case 18: return "media_type_sticker";
            // Any other cType yields an empty string, so an empty result means no folder applies.
            default: return "";
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isStorageDeleted() {
        return isStorageDeleted;
    }

    public void setCType(int cType) {
        this.cType = cType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDestroySeconds(long destroySeconds) {
        this.destroySeconds = destroySeconds;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRedirectKey(String redirectKey) {
        this.redirectKey = redirectKey;
    }

    public void setSeenTime(long seenTime) {
        this.seenTime = seenTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStorageDeleted(boolean storageDeleted) {
        isStorageDeleted = storageDeleted;
    }

    public void setSub_content(String sub_content) {
        this.sub_content = sub_content;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Leaves id at 0, progress and starred at 0, and both booleans false, so the row counts as new
     * until ContentCursor.put assigns an id.
     */
    public Content(long timestamp,String userEmail,int cType,String content,String sub_content,String key,String thumbnail,long destroySeconds,String redirectKey,long seenTime,String status) {
        setUserEmail(userEmail);
        setCType(cType);
        setContent(content);
        setSub_content(sub_content);
        setKey(key);
        setStatus(status);
        setTimestamp(timestamp);
        setThumbnail(thumbnail);
        setRedirectKey(redirectKey);
        setDestroySeconds(destroySeconds);
        setSeenTime(seenTime);
    }

    /**
     * Sets the same fields as the eleven-argument constructor and then progress; id stays 0 until
     * ContentCursor.put assigns one.
     */
    public Content(long timestamp,String userEmail,int cType,String content,String sub_content,String key,String thumbnail,long destroySeconds,String redirectKey,long seenTime,String status,int progress,int starred) {
        setUserEmail(userEmail);
        setCType(cType);
        setContent(content);
        setSub_content(sub_content);
        setKey(key);
        setStatus(status);
        setTimestamp(timestamp);
        setThumbnail(thumbnail);
        setRedirectKey(redirectKey);
        setDestroySeconds(destroySeconds);
        setSeenTime(seenTime);
        setProgress(progress);
    }

    /**
     * Leaves every field at its default: id 0, starred 0, numbers 0, booleans false and strings
     * null.
     */
    public Content() {}

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Content(Parcel) must read in exactly this order, because a Parcel carries no field
        // names; swapping two writes of the same type would silently swap their values.
        dest.writeLong(this.id);
        dest.writeString(this.userEmail);
        dest.writeString(this.content);
        dest.writeString(this.sub_content);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.cType);
        dest.writeString(this.status);
        dest.writeString(this.thumbnail);
        dest.writeLong(this.destroySeconds);
        dest.writeLong(this.seenTime);
        dest.writeInt(this.starred);
        dest.writeString(this.key);
        dest.writeString(this.redirectKey);
        dest.writeInt(this.progress);
        // Each boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isStorageDeleted ? 1 : 0));
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    public Content(Parcel in) {
        this.id = in.readLong();
        this.userEmail = in.readString();
        this.content = in.readString();
        this.sub_content = in.readString();
        this.timestamp = in.readLong();
        this.cType = in.readInt();
        this.status = in.readString();
        this.thumbnail = in.readString();
        this.destroySeconds = in.readLong();
        this.seenTime = in.readLong();
        this.starred = in.readInt();
        this.key = in.readString();
        this.redirectKey = in.readString();
        this.progress = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 written for true.
        this.isStorageDeleted = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild Content objects and arrays from a Parcel; the Parcelable
     * contract requires the public static final field with this name.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public String toString() {
        // Prints the raw fields rather than the getter fallbacks, so a value the getters would
        // replace with an empty string shows here as it is stored.
        return "Content{" +
                "id=" + id +
                ", userEmail='" + userEmail + '\'' +
                ", content='" + content + '\'' +
                ", sub_content='" + sub_content + '\'' +
                ", timestamp=" + timestamp +
                ", cType=" + cType +
                ", status='" + status + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", destroySeconds=" + destroySeconds +
                ", seenTime=" + seenTime +
                ", starred=" + starred +
                ", key='" + key + '\'' +
                ", redirectKey='" + redirectKey + '\'' +
                ", progress=" + progress +
                ", isStorageDeleted=" + isStorageDeleted +
                ", isSelected=" + isSelected +
                '}';
    }
}
