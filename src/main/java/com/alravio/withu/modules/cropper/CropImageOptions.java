/*
 * Carries the crop settings from the caller to CropImageActivity inside an intent bundle. Fields
 * are public and set directly; validate() checks them only when called, and the Parcel constructor
 * and writeToParcel must handle the same fields in the same order.
 */
package com.alravio.withu.modules.cropper;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How CropImageActivity crops: a fixed aspect ratio or a free one, the smallest crop size, and the
 * format and quality of the saved result.
 */
public class CropImageOptions implements Parcelable {

    public boolean fixAspectRatio;
    /**
     * Ratio of width to height, used only when fixAspectRatio is set; 1:1 by default.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    /**
     * Smallest crop in bitmap pixels; CropImageView converts it to view pixels while resizing.
     */
    public int minCropResultWidth = 40;
    public int minCropResultHeight = 40;
    /**
     * Parcelled as its enum name and read back with valueOf.
     */
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.PNG;
    public int outputCompressQuality = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // The boolean travels as a byte, 1 for true.
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        minCropResultWidth = in.readInt();
        minCropResultHeight = in.readInt();
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
    }

    /** Throws IllegalArgumentException for values the cropper cannot work with. */
    public void validate() {
        // Zero is rejected along with negatives because the ratio divides by aspectRatioY and the
        // resize divides by aspectRatioX.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (minCropResultWidth < 0 || minCropResultHeight < 0) {
            throw new IllegalArgumentException("Cannot set min crop result size to a number < 0");
        }
        // These bounds match the quality range Bitmap.compress accepts.
        if (outputCompressQuality < 0 || outputCompressQuality > 100) {
            throw new IllegalArgumentException("Cannot set output quality outside 0-100");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeInt(minCropResultWidth);
        dest.writeInt(minCropResultHeight);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
