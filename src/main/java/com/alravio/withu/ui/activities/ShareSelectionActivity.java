/*
 * Offers chat and notepad destinations for content shared into the app, and shows the partner's
 * name and avatar when a couple connection exists. onCreate keeps the launching Intent as
 * shareIntent only when it carries a MIME type, and requestStoragePermissionAndSend needs that
 * stored intent before it asks for storage access. Both the back button and system back run
 * finishAndReturnToMain. That method empties the shared intent and then either restarts
 * MainActivity in a fresh task or simply finishes.
 */
package com.alravio.withu.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.helper.CircularProgressBar;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;
import com.alravio.withu.modules.customviews.CustomTextView;
import com.alravio.withu.modules.glide.GlideImageLoader;

import app.adapters.MediaHelpers;
import handlers.ShareIntentCallback;
import app.emoticon.CoupleHelper;
import app.emoticon.MediaFiles;
import imaging.GlideApp;
import app.ui.listeners.ShareChatClickListener;
import app.ui.listeners.ShareImageLoadListener;
import app.ui.listeners.ShareNotepadClickListener;
import app.permissions.PermissionRequest;
import app.store.DataStore;
import app.ui.AppPrefs;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ShareSelectionActivity extends BaseActivity {

    public static final int NO_RESULT_CODE = Activity.RESULT_CANCELED;
    public AppCompatActivity hostActivity = ShareSelectionActivity.this;
    public LinearLayoutCompat chatButton;
    public LinearLayoutCompat noteButton;
    public AppCompatImageView userAvatar;
    public CircularProgressBar progressDownload;
    public AppCompatImageView backButton;
    public CustomTextView nameView;
    public String partnerEmail;
    public DataStore userRepository;

    /**
     * Stays null unless the launching Intent had a type. requestStoragePermissionAndSend and
     * finishAndReturnToMain test it before acting on the share.
     */
    public Intent shareIntent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_selection);

        userRepository = DataStore.getInstance();

        if (getIntent() != null && getIntent().getType() != null) {
            shareIntent = getIntent();
        }
        chatButton = findViewById(R.id.ll_chat);
        noteButton = findViewById(R.id.ll_note);
        backButton = findViewById(R.id.back_button);
        userAvatar = findViewById(R.id.user_avatar);
        progressDownload = findViewById(R.id.progress_download);
        nameView = findViewById(R.id.tv_name);

        // Without a connection both destinations are hidden and no partner lookup or click
        // handling is set up, which leaves only the back button.
        if (CoupleHelper.isConnected()) {

            chatButton.setVisibility(View.VISIBLE);
            noteButton.setVisibility(View.VISIBLE);

            partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
            if (partnerEmail != null) {
                User user = userRepository.getUserByEmail(partnerEmail);
                if (user != null) {
                    nameView.setText(user.getLoveName());
                    // Picks the avatar in one of three ways: a cached file, a download through
                    // loadContentImage, or a gender drawable when the image URL is not valid.
                    if (MediaFiles.isValidString(user.getImageUrl())) {
                        Content content = new Content();
                        content.setContent(user.getImageUrl());
                        content.setCType(5);
                        String fileName = MediaFiles.getStorageFileName(content.getContent());
                        // When no storage name can be derived from the URL, the avatar is not
                        // loaded at all.
                        if (fileName != null) {
                            File cachedFile = MediaFiles.getMediaFile("media_type_image", fileName);
                            // A file already on disk is shown directly, so the download spinner is
                            // hidden straight away.
                            if (cachedFile != null && cachedFile.exists()) {
                                GlideApp.with(userAvatar.getContext())
                                        .loadPath(cachedFile.getAbsolutePath())
                                        .listener(new ShareImageLoadListener(ShareSelectionActivity.this, cachedFile, content))
                                        .into(userAvatar);
                                progressDownload.setVisibility(View.GONE);
                            } else loadContentImage(content);
                        }
                    } else {
                        int avatarResId;
                        // Only "Female", ignoring case, gives the girl avatar. A null or any other
                        // gender gives the boy avatar.
                        if (user.getGender() != null && user.getGender().equalsIgnoreCase("Female"))
                            avatarResId = R.drawable.avatar_girl;
                        else avatarResId = R.drawable.avatar_boy;
                        GlideApp.with(WITHU.getInstance())
                                .load(avatarResId)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(userAvatar);
                    }
                }
            }

            chatButton.setOnClickListener(new ShareChatClickListener(ShareSelectionActivity.this));
            noteButton.setOnClickListener(new ShareNotepadClickListener(ShareSelectionActivity.this));
        } else {
            chatButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndReturnToMain();
            }
        });
    }

    /**
     * With a stored shareIntent, this asks for both read and write storage permission and passes
     * the activity, the given intent and code 13 to ShareIntentCallback. Otherwise it leaves
     * through finishAndReturnToMain. The intent argument, not shareIntent, is what reaches the
     * callback.
     */
    public static void requestStoragePermissionAndSend(ShareSelectionActivity activity, Intent intent) {
        if (activity.shareIntent != null) {
            new PermissionRequest(activity)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onResult(new ShareIntentCallback(activity, intent, 13));
        } else activity.finishAndReturnToMain();
    }

    @Override
    public void onBackPressed() {
        finishAndReturnToMain();
    }

    /**
     * Clears the extras, action, data and flags on the stored intent, which is the object
     * getIntent returned, so the share payload no longer sits on it. As task root it starts
     * MainActivity with NEW_TASK, CLEAR_TASK and CLEAR_TOP, which replaces this task; otherwise
     * finish returns to the activity below.
     */
    public final void finishAndReturnToMain() {
        if (shareIntent != null) {
            shareIntent.replaceExtras(new Bundle());
            shareIntent.setAction("");
            shareIntent.setData(null);
            shareIntent.setFlags(0);
        }
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(hostActivity, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent intent = mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else finish();
    }

    /**
     * Downloads the avatar through GlideImageLoader with the avatar view, its progress bar
     * switched out of indeterminate mode, and options built from the incognito_icon drawable.
     */
    public final void loadContentImage(Content content) {
        Context context = userAvatar.getContext();
        AppCompatImageView mImageView = userAvatar;
        CircularProgressBar mProgressBar = progressDownload;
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
