/*
 * Keeps a home-screen widget showing the user and partner photos plus a count of days since an
 * anniversary date. When the update broadcast arrives, onReceive first tells the widget manager
 * that the panel's data changed, then hands off to the base provider, which calls onUpdate.
 * onUpdate builds one RemoteViews per widget id from stored preferences and DataStore users, and
 * pushes it at once. Profile photos load asynchronously and later repaint every widget through
 * AppWidgetTarget objects that share the same RemoteViews.
 */
package com.alravio.withu.ui.widget;

import helpers.IdGenerator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.alravio.withu.R;
import com.alravio.withu.model.User;
import com.alravio.withu.ui.activities.MainActivity;

import app.store.DataStore;
import app.ui.AppPrefs;
import app.emoticon.MediaFiles;
import app.glide2.AppRequestBuilder;

import org.joda.time.DateTime;
import org.joda.time.Days;


import app.glide2.AppRequestOptions;

import com.bumptech.glide.request.target.AppWidgetTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * Implementation of App Widget functionality.
 */
public class CoupleDaysWidget extends AppWidgetProvider {

    /**
     * Passed as the PendingIntent flags for the panel click; zero sets no flag bits.
     */
    public static final int defaultFlags = 0;
    /**
     * Holds whichever target was created last; the partner's target replaces the user's when both
     * photos load from a URL.
     */
    public AppWidgetTarget widgetTarget;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the standard update action triggers the data-changed notice; other actions go
        // straight to the base class.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(new ComponentName(context,
                            CoupleDaysWidget.class)), R.id.panel);
        }

        // The base provider dispatches the update action to onUpdate, so the notice above always
        // runs before the views are rebuilt.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so
        // update all of them
        for (int appWidgetId : appWidgetIds) {

            // A fresh RemoteViews per id, so nothing set for one widget carries into the next.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);
            // Tapping anywhere on the panel opens MainActivity; request code 0 is reused for every
            // widget.
            views.setOnClickPendingIntent(R.id.panel, PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(context, MainActivity.class),
                    defaultFlags));

            DataStore dataStore = DataStore.getInstance();
            // With no stored email, nothing is set for this side and the layout's defaults stay
            // visible.
            String mineEmail = AppPrefs.getStringPrefOrNull("mineEmail");
            if (mineEmail != null) {
                final User mineUser = dataStore.getUserByEmail(mineEmail);
                if (mineUser != null) {
                    String userImageUrl = mineUser.getImageUrl();
                    // Only URLs with this exact storage prefix are fetched; any other value,
                    // including an invalid one, falls back to a drawable.
                    if (MediaFiles.isValidString(userImageUrl) && userImageUrl.startsWith("https://firebasestorage.googleapis.com/")) {
                        // The target is bound to all widget ids, not just the current one, so a
                        // finished load repaints every widget with this views object.
                        widgetTarget = new AppWidgetTarget(context, R.id.user_profile_image_me, views, appWidgetIds) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The library target sets the bitmap on viewId and updates widgetIds.
                                super.onResourceReady(resource, transition);
                            }
                        };
                        AppRequestBuilder builder = (AppRequestBuilder) IdGenerator.with(context.getApplicationContext())
                                .asBitmap().load(userImageUrl);
                        // The image is decoded at 480 by 342 to bound the bitmap sent to the
                        // widget host.
                        builder.applyRequestOptions(AppRequestOptions.create())
                                .overrideSize(480, 342)
                                .into(widgetTarget);
                    } else {
                        // Gender "Female", in any letter case, picks the girl avatar; null or any
                        // other value picks the boy avatar.
                        views.setImageViewResource(R.id.user_profile_image_me,
                                (mineUser.getGender() != null && mineUser.getGender().equalsIgnoreCase("Female"))
                                        ? R.drawable.avatar_girl : R.drawable.avatar_boy);
                    }

                    // The count uses whole days, so an anniversary 10 days and 5 hours ago shows
                    // 10.
                    DateTime startDate = new DateTime(System.currentTimeMillis());
                    DateTime endDate = new DateTime(mineUser.getAnnidate());
                    // Whole days from the anniversary date until now
                    views.setTextViewText(R.id.tv_daysCount,
                            String.valueOf(Days.daysBetween(endDate, startDate).getDays()));
                }
            }

            // The partner side mirrors the user side but fills the second image view and sets no
            // text.
            String partnerEmail = AppPrefs.getStringPrefOrNull("partnerEmail");
            if (partnerEmail != null) {
                final User partnerUser = dataStore.getUserByEmail(partnerEmail);
                if (partnerUser != null) {
                    String userImageUrl = partnerUser.getImageUrl();
                    if (MediaFiles.isValidString(userImageUrl) && userImageUrl.startsWith("https://firebasestorage.googleapis.com/")) {
                        widgetTarget = new AppWidgetTarget(context, R.id.user_profile_image_you, views, appWidgetIds) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The library target sets the bitmap on viewId and updates widgetIds.
                                super.onResourceReady(resource, transition);
                            }
                        };
                        AppRequestBuilder builder = (AppRequestBuilder) IdGenerator.with(context.getApplicationContext())
                                .asBitmap().load(userImageUrl);
                        builder.applyRequestOptions(AppRequestOptions.create())
                                .overrideSize(480, 342)
                                .into(widgetTarget);
                    } else {
                        views.setImageViewResource(R.id.user_profile_image_you,
                                (partnerUser.getGender() != null && partnerUser.getGender().equalsIgnoreCase("Female"))
                                        ? R.drawable.avatar_girl : R.drawable.avatar_boy);
                    }
                }
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Runs after every id has had updateAppWidget; the photo loads may still finish later.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
