/*
 * Wraps every screen in a shared layout holding a toolbar used as the action bar, a content frame
 * and a loading spinner. onCreate inflates that layout and finds its views. From then on,
 * setContentView puts a subclass's layout into the content frame instead of replacing the window.
 * The title is filled in onPostCreate, after the subclass's onCreate has run, and the ad slot is
 * refreshed on each resume. Spinner posts go through a main-looper Handler, so background threads
 * can show or hide it.
 */
package com.belravel.common.android.ui.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nfl.eagles.R;

/**
 * The app's standard screen: a title bar (the support action bar) above the content that
 * setContentView puts in, and a loading spinner over both.
 */
public class YinzMenuActivity extends YinzActivity {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates the
     * activity or posts.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Toolbar titlebar;
    private FrameLayout content;
    private ProgressSpinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly so this outer layout fills the window rather than landing
        // in the content frame. The view lookups below need it inflated first.
        super.setContentView(R.layout.yinz_menu_activity);
        titlebar = findViewById(R.id.yinz_titlebar);
        content = findViewById(R.id.yinz_menu_content);
        spinner = findViewById(R.id.yinz_menu_spinner);
        titlebar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(titlebar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Running here rather than in onCreate lets a title set in a subclass's onCreate show up.
        populateTitlebar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAd();
    }

    @Override
    public void setContentView(int layoutResID) {
        // content stays null until onCreate has found it; before then the call goes to the window
        // as usual.
        if (content == null) {
            super.setContentView(layoutResID);
            return;
        }
        // Removing first means each call swaps the content rather than stacking layouts in the
        // frame.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        if (content == null) {
            super.setContentView(view);
            return;
        }
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Fills the title bar; by default it shows the activity title. */
    protected void populateTitlebar() {
        titlebar.setTitle(getTitle());
    }

    /** Refreshes the screen's ad slot; screens with an ad override it. */
    protected void updateAd() {
    }

    /** Whether the screen shows the bottom navigation. */
    protected boolean hideorshowBottomNav() {
        return true;
    }

    public void applyTitlebarStyling(int backgroundColor, int tintColor, DynamicTitleBarData data) {
        titlebar.setBackgroundColor(backgroundColor);
        titlebar.setTitleTextColor(tintColor);
    }

    public void showTitlebar() {
        titlebar.setVisibility(View.VISIBLE);
    }

    public void hideTitlebar() {
        titlebar.setVisibility(View.GONE);
    }

    public void showSpinner() {
        // spinner is null until onCreate has run, so earlier calls do nothing.
        if (spinner != null) {
            spinner.startAnimation();
        }
    }

    public void showLoadingSpinner() {
        showSpinner();
    }

    public void hideSpinner() {
        if (spinner != null) {
            spinner.stopAnimation();
        }
    }

    public void postShowSpinner() {
        // Lets code off the UI thread show the spinner. The change happens on a later pass of the
        // main loop, not before this returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showSpinner();
            }
        });
    }

    public void postHideSpinner() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideSpinner();
            }
        });
    }
}
