/*
 * Hosts a three-page ViewPager of image, video and document fragments under a toolbar, with a row
 * of tabs whose highlight follows the current page. Tabs and pages are kept in step from both
 * sides. Tapping a tab container calls highlightTab and moves the pager, while page scrolls and
 * page creation in MediaPagerAdapter call highlightTab for the matching container. highlightTab
 * needs the indicator and text views bound in onCreate before any call. onResume redraws the
 * background from the "home_wallpaper" preference each time the screen returns to the front.
 */
package com.alravio.withu.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;
import com.alravio.withu.modules.customviews.CustomTextView;

import app.chat.ChatFragment;
import app.chat.ChatMediaFragment;
import app.chat.ImageGalleryFragment;
import imaging.GlideApp;
import app.ui.AppPrefs;
import app.ui.FontUtils;

import androidx.core.content.ContextCompat;
import app.glide2.AppRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Objects;

public class MediaManagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This activity, used as the Context for colours and fonts and checked by highlightTab before
     * it touches any views.
     */
    public AppCompatActivity hostActivity = this;
    public RelativeLayout rootView;
    public AppCompatImageView backgroundView;
    public LinearLayoutCompat mediaLayout;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public LinearLayoutCompat docContainer;
    public LinearLayoutCompat imageContainer;
    public LinearLayoutCompat videoContainer;
    public AppCompatImageView docIndicator;
    public AppCompatImageView imageIndicator;
    public AppCompatImageView videoIndicator;
    public CustomTextView videoIcon;
    public CustomTextView docIcon;
    public CustomTextView imageIcon;
    public CustomTextView videoName;
    public CustomTextView docName;
    public CustomTextView imageName;
    public AppCompatImageView backButton;

    public MediaPagerAdapter pagerAdapter;

    /**
     * Maps pager positions 0, 1 and 2 to ImageGalleryFragment, ChatMediaFragment and ChatFragment.
     */
    public class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call builds a new fragment and also highlights that page's tab, so the highlight
         * changes whenever the pager creates a page. Positions beyond 2 fall back to the image
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    highlightTab(imageContainer);
                    fragment = new ImageGalleryFragment();
                    break;
                case 1:
                    highlightTab(videoContainer);
                    fragment = new ChatMediaFragment();
                    break;
                case 2:
                    highlightTab(docContainer);
                    fragment = new ChatFragment();
                    break;
                default:
                    highlightTab(imageContainer);
                    fragment = new ImageGalleryFragment();
                    break;
            }
            return fragment;
        }

        /**
         * Returning null means the adapter hands the ViewPager no saved page state to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Must match the three cases in getItem and the indices used in onClick and
         * onPageScrolled.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A value of -1 selects AppTheme, and other values index AppPrefs.themeStyles. This must
        // precede setContentView so the layout is inflated with the chosen theme.
        final int nightModeId = AppPrefs.getIntPref("theme");
        if (nightModeId == -1) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(AppPrefs.themeStyles[nightModeId]);
        }
        setContentView(R.layout.activity_chat_media);

        mediaLayout = findViewById(R.id.ll_media);
        toolbar = findViewById(R.id.toolbar);
        imageContainer = findViewById(R.id.ll_image_container);
        videoContainer = findViewById(R.id.ll_video_container);
        docContainer = findViewById(R.id.ll_doc_container);

        imageName = findViewById(R.id.tv_image_name);
        videoName = findViewById(R.id.tv_video_name);
        docName = findViewById(R.id.tv_doc_name);

        imageIcon = findViewById(R.id.tv_image_icon);
        videoIcon = findViewById(R.id.tv_video_icon);
        docIcon = findViewById(R.id.tv_doc_icon);

        imageIndicator = findViewById(R.id.view_image);
        videoIndicator = findViewById(R.id.view_video);
        docIndicator = findViewById(R.id.view_doc);

        backButton = findViewById(R.id.back_button);
        backgroundView = findViewById(R.id.back_view);
        rootView = findViewById(R.id.rootView);

        imageContainer.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        docContainer.setOnClickListener(this);

        // The toolbar is installed as the action bar with its title hidden. requireNonNull throws
        // if getSupportActionBar returns null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(false);

        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 is not less than the page count, so once all three pages are created none
        // of them is destroyed when scrolled away.
        viewPager.setOffscreenPageLimit(3);

        // The tab icon text views take their glyphs from the Font Awesome font, which is applied
        // across the whole media tab row.
        final Typeface iconTypeface = FontUtils.loadTypeface(hostActivity, "fonts/fontawesome-webfont.ttf");
        FontUtils.applyTypeface(mediaLayout, iconTypeface);

        // Starts on the image page with its tab highlighted.
        highlightTab(imageContainer);
        viewPager.setCurrentItem(0, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, position is the page at the left edge. For example, swiping from
                // page 0 to page 1 reports 0 until page 1 fills the screen, so the highlight
                // switches only then.
                switch (position) {
                    case 0:
                        highlightTab(imageContainer);
                        break;
                    case 1:
                        highlightTab(videoContainer);
                        break;
                    case 2:
                        highlightTab(docContainer);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * First resets all three tabs to an invisible indicator and MatteBlack text, then gives the
     * tab whose container id matches parent a visible indicator and pure_white text. A null parent
     * or an unknown id leaves every tab unmarked. Nothing changes once the activity is finishing.
     */
    public final void highlightTab(LinearLayoutCompat parent) {
        if (hostActivity == null || hostActivity.isFinishing()) return;
        imageIndicator.setVisibility(View.INVISIBLE);
        imageIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));
        imageName.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));

        videoIndicator.setVisibility(View.INVISIBLE);
        videoIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));
        videoName.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));

        docIndicator.setVisibility(View.INVISIBLE);
        docIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));
        docName.setTextColor(ContextCompat.getColor(hostActivity, R.color.MatteBlack));

        if (parent == null) return;
        int id = parent.getId();
        if (id == R.id.ll_image_container) {
            imageIndicator.setVisibility(View.VISIBLE);
            imageIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
            imageName.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
        } else if (id == R.id.ll_video_container) {
            videoIndicator.setVisibility(View.VISIBLE);
            videoIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
            videoName.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
        } else if (id == R.id.ll_doc_container) {
            docIndicator.setVisibility(View.VISIBLE);
            docIcon.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
            docName.setTextColor(ContextCompat.getColor(hostActivity, R.color.pure_white));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three tab containers are registered with this listener, so the cast holds. Each
        // tab moves to its page with a smooth scroll.
        int id = view.getId();
        if (id == R.id.ll_image_container) {
            highlightTab((LinearLayoutCompat) view);
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.ll_video_container) {
            highlightTab((LinearLayoutCompat) view);
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.ll_doc_container) {
            highlightTab((LinearLayoutCompat) view);
            viewPager.setCurrentItem(2, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // There are three cases. "default_wallpaper" shows the bundled drawable, "no_wallpaper"
        // hides the image and makes the root transparent, and any other value is read as a file
        // path. A null preference or a path to a missing file changes nothing, so the earlier
        // background stays.
        final String homeWallpaper = AppPrefs.getStringPrefOrNull("home_wallpaper");
        if (homeWallpaper != null) {
            if (homeWallpaper.equalsIgnoreCase("default_wallpaper")) {
                backgroundView.setVisibility(View.VISIBLE);
                GlideApp.with(WITHU.getInstance())
                        .load(R.drawable.home_wallpaper)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(backgroundView);
            } else if (homeWallpaper.equalsIgnoreCase("no_wallpaper")) {
                backgroundView.setVisibility(View.GONE);
                rootView.setBackgroundColor(ContextCompat.getColor(hostActivity, android.R.color.transparent));
                AppPrefs.putStringPref("home_wallpaper", "no_wallpaper");
            } else {
                File imgFile = new File(homeWallpaper);
                if (imgFile.exists()) {
                    // The builder is cast to AppRequestBuilder before diskCacheStrategy is
                    // applied. Disk caching is turned off, as for the default drawable.
                    backgroundView.setVisibility(View.VISIBLE);
                    ((AppRequestBuilder) GlideApp.with(WITHU.getInstance())
                            .asDrawable()
                            .load(imgFile))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(backgroundView);
                }
            }
        }
    }
}
