/*
 * Applies the saved theme, then shows the bundled open-source licence page from the app's assets
 * in a WebView.
 */
package com.alravio.withu.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.alravio.withu.R;

import app.ui.AppPrefs;

public class LicenseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of -1 means the default theme, and other values index AppPrefs.themeStyles. This
        // must run before setContentView.
        final int nightModeId = AppPrefs.getIntPref("theme");
        if (nightModeId == -1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(AppPrefs.themeStyles[nightModeId]);
        }
        setContentView(R.layout.activity_license);
        WebView webview=findViewById(R.id.open_source_web);
        webview.loadUrl("file:///android_asset/withu_open_source_license.html");
    }
}
