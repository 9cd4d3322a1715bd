/*
 * Describes one recording by name, file path, id, length and time, and lets it be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must agree on field
 * order, and CREATOR rebuilds items through that constructor.
 */
package com.alravio.withu.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class RecordingItem implements Parcelable {

    private String mName;
    private String mFilePath;
    private String mId;
    private int mLength;
    private long mTime;

    public String getFilePath() {
        return mFilePath;
    }

    public String getId() {
        return mId;
    }

    public int getLength() {
        return mLength;
    }

    public String getName() {
        return mName;
    }

    public long getTime() {
        return mTime;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTime(long time) {
        mTime = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is id, length, time, file path, then name. Changing any field's type or position
     * here without the matching change in RecordingItem(Parcel) shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mLength);
        dest.writeLong(mTime);
        dest.writeString(mFilePath);
        dest.writeString(mName);
    }

    /**
     * Static creator Android looks up to unparcel items and to size arrays.
     */
    public static final Creator<RecordingItem> CREATOR = new Creator<RecordingItem>() {
        @Override
        public RecordingItem createFromParcel(Parcel in) {
            return new RecordingItem(in);
        }

        @Override
        public RecordingItem[] newArray(int size) {
            return new RecordingItem[size];
        }
    };

    /**
     * Leaves the strings null and the length and time at 0 until the setters fill them.
     */
    public RecordingItem() {

    }

    // Reads in the same order as writeToParcel writes
    public RecordingItem(Parcel in) {
        mId = in.readString();
        mLength = in.readInt();
        mTime = in.readLong();
        mFilePath = in.readString();
        mName = in.readString();
    }
}
