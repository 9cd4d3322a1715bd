/*
 * Shows a media item passed in under the "media_link" extra next to the partner's avatar, and lets
 * the user send it back to the caller or leave. onCreate applies the saved theme, reads the link,
 * asks for storage write permission and looks up the partner in DataStore by the stored email. The
 * avatar comes from a cached file when one exists, from loadContentImage's tracked download when
 * it does not, or from a gender drawable when the user has no usable image URL. On send the caller
 * gets RESULT_OK with the same link, and it gets RESULT_CANCELED when no link was given.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.glide.GlideImageLoader;

import app.adapters.MediaHelpers;
import app.handlers.CallbackDispatcher;
import app.emoticon.MediaFiles;
import imaging.GlideApp;
import app.ui.listeners.FullViewerImageListener;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import app.ui.AppPrefs;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class FullViewerActivity extends AppCompatActivity {

    /**
     * Result code reported when the activity closes because it had no link to display.
     */
    public static final int NO_RESULT_CODE = Activity.RESULT_CANCELED;
    public final AppCompatActivity mActivity = this;
    public String mediaLink;

    public AppCompatImageView fullView;
    public FloatingActionButton sendButton;
    public CircularProgressBar progressDownload;
    public AppCompatImageView backButton;
    public AppCompatImageView avatarSmall;
    public CircularProgressBar progressDownloadUser;

    public String partnerEmail;
    public DataStore userRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the inflated views use it. A value of
        // -1 selects AppTheme, and any other value is used as an index into AppPrefs.themeStyles.
        final int nightModeId = AppPrefs.getIntPref("theme");
        if (nightModeId == -1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(AppPrefs.themeStyles[nightModeId]);
        }
        setContentView(R.layout.activity_full_viewer);

        mediaLink = getIntent().getStringExtra("media_link");
        // All view lookups and listener setup sit inside this branch, so with no link the fields
        // stay null and the activity only shows an error and finishes.
        if (mediaLink != null) {
            fullView = findViewById(R.id.full_view);
            sendButton = findViewById(R.id.sendMedia);
            progressDownload = findViewById(R.id.progress_download);
            backButton = findViewById(R.id.back_button);
            avatarSmall = findViewById(R.id.avatar_you_small);
            progressDownloadUser = findViewById(R.id.progress_download_user_you);
            partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");

            userRepository = DataStore.getInstance();
            // The result goes to a CallbackDispatcher built with this activity and code 15, and
            // onCreate carries on without checking the outcome.
            new PermissionRequest(mActivity)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onResult(new CallbackDispatcher(this, 15));

            // The avatar is filled only when a partner email is stored and DataStore returns a
            // user for it.
            if (partnerEmail != null) {
                User user = userRepository.getUserByEmail(partnerEmail);
                if (user != null) {
                    if (MediaFiles.isValidString(user.getImageUrl())) {
                        Content content = new Content();
                        content.setContent(user.getImageUrl());
                        content.setCType(5);
                        String fileName = MediaFiles.getStorageFileName(content.getContent());
                        // When no storage name can be derived from the URL, neither the
                        // cached-file path nor the download runs.
                        if (fileName != null) {
                            File cachedFile = MediaFiles.getMediaFile("media_type_image", fileName);
                            // A file already on disk is shown directly, so the download spinner is
                            // hidden at once.
                            if (cachedFile != null && cachedFile.exists()) {
                                GlideApp.with(avatarSmall.getContext())
                                        .loadPath(cachedFile.getAbsolutePath())
                                        .listener(new FullViewerImageListener(FullViewerActivity.this, cachedFile, content))
                                        .into(avatarSmall);

                                progressDownloadUser.setVisibility(View.GONE);
                            } else loadContentImage(content);
                        }
                    } else {
                        int avatarResId;
                        // Only a gender equal to "Female", ignoring case, picks the girl avatar. A
                        // null or any other value falls back to the boy avatar.
                        if (user.getGender() != null && user.getGender().equalsIgnoreCase("Female"))
                            avatarResId = R.drawable.avatar_girl;
                        else avatarResId = R.drawable.avatar_boy;
                        GlideApp.with(WITHU.getInstance())
                                .load(avatarResId)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(avatarSmall);
                    }
                }
            }
            // Hands the unchanged link back as "media_link" with RESULT_OK and closes.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("media_link", mediaLink);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.error_diplay_media), Toast.LENGTH_SHORT).show();
            setResult(NO_RESULT_CODE);
            finish();
        }
    }

    /**
     * Downloads the avatar through a GlideImageLoader that is given the avatar view, its progress
     * bar and the content. The bar is switched out of indeterminate mode first, and the request
     * options come from MediaHelpers.createBuilder with the incognito_icon drawable.
     */
    public final void loadContentImage(Content content) {
        Context context = avatarSmall.getContext();
        AppCompatImageView mImageView = avatarSmall;
        CircularProgressBar mProgressBar = progressDownloadUser;
        mProgressBar.setIndeterminate(false);
        GlideImageLoader glideImageLoader;
        if (content != null) {
            glideImageLoader = new GlideImageLoader(mImageView, mProgressBar, content, context,
                    null, null);
        } else {
            glideImageLoader = new GlideImageLoader(mImageView, mProgressBar, context,
                    null, null);
        }
        glideImageLoader.load(content.getContent(), (RequestOptions) MediaHelpers.createBuilder(R.drawable.incognito_icon));
    }
}
