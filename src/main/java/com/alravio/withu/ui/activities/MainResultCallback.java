/*
 * Receives the activity result as a raw Object and casts it to ActivityResult before reading its
 * code and data intent.
 */
package com.alravio.withu.ui.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * On a successful result reloads the user profile and, when the result
 * marks a first run, starts the onboarding.
 */
public class MainResultCallback implements ActivityResultCallback {

    public final MainActivity activity;

    public MainResultCallback(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onActivityResult(Object result) {


        // Cancelled or any other non-OK codes are ignored entirely, so the profile is not reloaded
        // for them.
        if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
            Intent data;
            data = ((ActivityResult) result).getData();
            MainActivity mainActivity;
            mainActivity = activity;
            mainActivity.loadUserProfile();
            // A null data intent or an absent first_run extra both count as false, so onboarding
            // starts only when the flag is explicitly true.
            if (data != null && data.getBooleanExtra("first_run", false)) {
                mainActivity = activity;
                mainActivity.drawerViews.onboarding.start();
            }



        }
    }
}
