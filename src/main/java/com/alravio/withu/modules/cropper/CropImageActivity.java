/*
 * Loads the source picture named in the intent bundle into a CropImageView, lets the user adjust
 * the frame, and on the OK menu item writes the cropped bitmap to the cache folder. Each exit that
 * produces a result goes through finishWith, which packs the source Uri, output Uri, error and the
 * frame in bitmap pixels into a CropImage.ActivityResult; RESULT_OK is set only when there is no
 * error. Reading failures finish before the user can crop anything.
 */
package com.alravio.withu.modules.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.alravio.withu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given under CROP_IMAGE_EXTRA_BUNDLE: the user frames the part to keep and
 * confirms; the cropped picture is written to a file in the cache folder and its file Uri comes
 * back as a CropImage.ActivityResult under CROP_IMAGE_EXTRA_RESULT.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final int MENU_CROP = 1;

    private CropImageView cropImageView;
    private Uri sourceUri;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        cropImageView = findViewById(R.id.cropImageView);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        if (bundle != null) {
            sourceUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        }
        // A missing bundle or options fall back to the defaults, so options is never null below.
        if (options == null) options = new CropImageOptions();
        // Options are set before the bitmap so the frame reset run by setImageBitmap already uses
        // the aspect ratio.
        cropImageView.setOptions(options);
        Bitmap bitmap = null;
        if (sourceUri != null) {
            // try-with-resources closes the stream; a null Uri skips reading and ends in the
            // bitmap == null branch.
            try (InputStream in = getContentResolver().openInputStream(sourceUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                finishWith(null, e);
                return;
            }
        }
        // decodeStream returns null for data it cannot decode, so this covers both a missing
        // source and an unreadable one.
        if (bitmap == null) {
            finishWith(null, new IOException("Cannot read the picture " + sourceUri));
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CROP, Menu.NONE, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancelled without a result intent, unlike the error path in finishWith.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    void cropAndFinish() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null) {
            finishWith(null, new IllegalStateException("Nothing to crop"));
            return;
        }
        boolean png = options.outputCompressFormat == Bitmap.CompressFormat.PNG;
        // A timestamped name gives each crop its own file; the extension follows the format, with
        // any non-PNG format given .jpg.
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless and ignores the quality value.
            cropped.compress(options.outputCompressFormat, options.outputCompressQuality, stream);
            finishWith(Uri.fromFile(out), null);
        } catch (IOException e) {
            finishWith(null, e);
        }
    }

    private void finishWith(Uri resultUri, Exception error) {
        CropImage.ActivityResult result = new CropImage.ActivityResult(sourceUri, resultUri, error,
                cropImageView.getCropRect());
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        setResult(error == null ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
