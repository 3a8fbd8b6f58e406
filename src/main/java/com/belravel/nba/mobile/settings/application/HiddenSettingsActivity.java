/*
 * Shows a single switch bound to a static flag that other code reads; the flag lives only in
 * memory, so it is false again whenever the process restarts.
 */
package com.belravel.nba.mobile.settings.application;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Hidden settings for testers. Preview mode makes the loaders ask for the preview version of each
 * feed.
 */
public class HiddenSettingsActivity extends YinzMenuActivity {
    public static boolean isInPreviewMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch preview = new Switch(this);
        preview.setText("Preview mode");
        // Seeded from the flag so that reopening the screen shows the current value.
        preview.setChecked(isInPreviewMode);
        preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Takes effect at once for any later reader of the flag; nothing is saved.
                isInPreviewMode = isChecked;
            }
        });
        setContentView(preview);
        setTitle("Hidden Settings");
    }
}
