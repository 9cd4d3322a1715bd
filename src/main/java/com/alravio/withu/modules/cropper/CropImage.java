/*
 * Defines the intent keys and request code shared by CropImageActivity and its callers, and the
 * Parcelable result that carries the source Uri, the saved Uri, any error and the crop rectangle
 * back in the result intent.
 */
package com.alravio.withu.modules.cropper;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extras and result of CropImageActivity: the caller puts the source Uri and the options in a
 * bundle under CROP_IMAGE_EXTRA_BUNDLE and gets an ActivityResult under CROP_IMAGE_EXTRA_RESULT.
 */
public final class CropImage {

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Private constructor: only the constants and the nested class are meant to be used.
     */
    private CropImage() {
    }

    /** The crop result handed back to the caller. */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        public ActivityResult(Uri originalUri, Uri uri, Exception error, Rect cropRect) {
            super(originalUri, uri, error, cropRect);
        }

        /**
         * Reads the fields in the order writeToParcel writes them, original Uri, result Uri,
         * error, crop rectangle; changing one order without the other breaks unparcelling.
         */
        ActivityResult(Parcel in) {
            super(in.<Uri>readParcelable(Uri.class.getClassLoader()), in.<Uri>readParcelable(Uri.class.getClassLoader()),
                    (Exception) in.readSerializable(), in.<Rect>readParcelable(Rect.class.getClassLoader()));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(originalUri, flags);
            dest.writeParcelable(uri, flags);
            // The error is written as a Serializable; a null error reads back as null.
            dest.writeSerializable(error);
            dest.writeParcelable(cropRect, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel uses CREATOR to rebuild the result when the caller reads the intent extra.
         */
        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
