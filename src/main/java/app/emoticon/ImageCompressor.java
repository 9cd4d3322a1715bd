/*
 * Does all of its work in the constructor. It reads the photo-quality pref to pick bounding
 * dimensions, then shrinks the image to fit them while keeping its aspect ratio. Next it applies
 * the EXIF rotation and compresses the result at quality 80 in a format chosen from the mime type.
 * It writes that to a new media file and passes the bytes and the file to the callback. Any
 * failure along the way ends quietly without a callback.
 */
package app.emoticon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.listeners.ImageCompressListener;
import app.ui.AppPrefs;

public class ImageCompressor {
    /**
     * These defaults are always overwritten by the constructor.
     */
    public float maxHeight = 2000.0f;
    public float maxWidth = 1000.0f;
    public String filePath;
    public ImageCompressListener callback;
    public String mimeType;

    public ImageCompressor(String filePath, String mimeType, ImageCompressListener callback) {
        this.callback = callback;
        this.filePath = filePath;
        this.mimeType = mimeType;
        // Any value other than "super_high", "medium" or "low" falls through to 640x960.
        String mediaQuality = AppPrefs.getSelectedPhotoQuality();
        float maxWidth;
        float maxHeight;
        if (mediaQuality.equalsIgnoreCase("super_high")) {
            maxWidth = 1440.0f;
            maxHeight = 2560.0f;
        } else if (mediaQuality.equalsIgnoreCase("medium")) {
            maxWidth = 480.0f;
            maxHeight = 800.0f;
        } else if (mediaQuality.equalsIgnoreCase("low")) {
            maxWidth = 320.0f;
            maxHeight = 480.0f;
        } else {
            maxWidth = 640.0f;
            maxHeight = 960.0f;
        }
        float[] imageDimensions = new float[]{maxWidth, maxHeight};
        this.maxWidth = imageDimensions[0];
        this.maxHeight = imageDimensions[1];

        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This decode only fills in the bounds; the real pixels are read later with a sample size.
        Bitmap bmp = BitmapFactory.decodeFile(this.filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // Only continue when the image bounds could be read
        if (actualHeight > 0 && actualWidth > 0) {
            float imgRatio = (float) actualWidth / (float) actualHeight;
            float maxRatio = this.maxWidth / this.maxHeight;
            // Example at 640x960: a 4000x3000 photo has ratio 1.33, above the 0.67 limit, so it
            // takes the width branch. The scale is 640/4000 = 0.16, giving 640x480. A 1000x4000
            // image instead takes the height branch: 960/4000 = 0.24 gives 240x960.
            if (actualHeight > this.maxHeight || actualWidth > this.maxWidth) {
                if (imgRatio < maxRatio) {
                    //adjust width according to maxHeight
                    imgRatio = this.maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) this.maxHeight;
                } else if (imgRatio > maxRatio) {
                    //adjust height according to maxWidth
                    imgRatio = this.maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) this.maxWidth;
                } else {
                    actualHeight = (int) this.maxHeight;
                    actualWidth = (int) this.maxWidth;
                }
            }
            //setting inSampleSize value allows to load a scaled down version of the original image
            int options_inSampleSize = 1;
            if (options.outHeight > actualHeight || options.outWidth > actualWidth) {
                final int heightRatio = Math.round((float) options.outHeight / (float) actualHeight);
                final int widthRatio = Math.round((float) options.outWidth / (float) actualWidth);
                // Takes the smaller of the two rounded ratios. For 4000x3000 down to 640x480, both
                // are round(6.25) = 6.
                options_inSampleSize = heightRatio;
                if (options_inSampleSize > widthRatio) {
                    options_inSampleSize = widthRatio;
                }
            }
            final float totalPixels = (float) options.outWidth * (float) options.outHeight;
            final float totalReqPixelsCap = (float) actualWidth * (float) actualHeight * 2.0f;
            // Raises the sample size until the sampled pixel count is at most twice the target
            // pixel count. For 12,000,000 pixels at sample 6, that is 333,333, already under the
            // 614,400 cap.
            while (totalPixels / (float) (options_inSampleSize * options_inSampleSize) > totalReqPixelsCap) {
                options_inSampleSize = options_inSampleSize + 1;
            }
            options.inSampleSize = options_inSampleSize;
            options.inJustDecodeBounds = false;
            // Gives the decoder a 16 KB scratch buffer.
            options.inTempStorage = new byte[16 * 1024];
            try {
                bmp = BitmapFactory.decodeFile(this.filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            try {
                // The target bitmap is only allocated when the decode produced a bitmap, so a
                // non-null scaledBitmap below implies a non-null bmp.
                scaledBitmap = bmp == null ? null : Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
            // options.outWidth and outHeight now describe the decoded, sampled bitmap, so these
            // ratios map it onto the target size. Scaling about the centre keeps it centred.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
            if (scaledBitmap != null) {
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            //check exif orientation
            try {
                ExifInterface exifInterface = new ExifInterface(this.filePath);
                // EXIF orientations 6, 3 and 8 map to rotations of 90, 180 and 270 degrees. Any
                // other value leaves the matrix as the identity.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                if (scaledBitmap != null) {
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); // rotating bitmap
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] imageBytes = null;
            // If no file can be obtained, the bytes are still produced but nothing is written and
            // the callback never fires.
            File saveImageFile = MediaFiles.getMediaFile("media_type_image_sent", this.mimeType);
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (scaledBitmap != null) {
                    // The format follows the mime suffix, and anything that is neither png nor
                    // webp becomes JPEG. PNG ignores the quality value of 80.
                    if (this.mimeType.endsWith("png")) {
                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                    } else if (this.mimeType.endsWith("webp")) {
                        scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 80, stream);
                    } else {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    }
                    imageBytes = stream.toByteArray();
                    stream.close();
                    if (imageBytes != null && saveImageFile != null) {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(saveImageFile));
                        try {
                            bos.write(imageBytes);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        // The callback runs only after the file has been written and is seen to
                        // exist.
                        if ((this.callback != null) && (saveImageFile.exists())) {
                            this.callback.onImageCompressed(imageBytes, saveImageFile);
                        }
                    }
                }
            } catch (Exception err) {
            }
        }
    }

}
