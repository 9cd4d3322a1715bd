package com.alravio.withu.modules.emoticongifkeyboard.gifs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable data class containing information about a single GIF.
 */
public final class Gif implements Parcelable {

    public final String url;

    public final String thumbUrl;

    public final String title;

    /**
     * @param url      The url of the gif.
     * @param thumbUrl The small version to display as a thumbnail.
     * @param title    The titled description of the gif.
     */
    public Gif(String url, String thumbUrl, String title) {
        if (url == null) {
            throw new IllegalArgumentException("GIF url cannot be null.");
        }

        this.url = url;
        this.thumbUrl = thumbUrl;
        this.title = title;
    }

    @Override
    public boolean equals(Object other) {
        return other == this ||
                other instanceof Gif && ((Gif) other).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    public Gif(Parcel in) {
        thumbUrl = in.readString();
        url = in.readString();
        title = in.readString();
        
        if (url == null) {
            throw new IllegalArgumentException("GIF url cannot be null.");
        }
    }

    public static final Creator<Gif> CREATOR = new Creator<Gif>() {

        public Gif createFromParcel(Parcel in) {
            return new Gif(in);
        }

        public Gif[] newArray(int size) {
            return new Gif[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(thumbUrl);
        out.writeString(url);
        out.writeString(title);
    }
    
}
