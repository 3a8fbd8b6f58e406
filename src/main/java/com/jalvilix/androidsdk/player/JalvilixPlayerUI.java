/*
 * Stacks three children in a FrameLayout: the title at top start, the caption view at bottom
 * centre and a "CC" label at top end. Tapping the label toggles a JalvilixCCConfigUI panel, which
 * is added last so that it draws over the others and which receives this view through setPlayerUI.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The controls drawn over the video: the title, the captions and a "CC" button that opens and
 * closes the caption settings panel.
 */
public class JalvilixPlayerUI extends FrameLayout {
    public enum ClosedCaptionEdgeType {NONE, UNIFORM, DROP_SHADOW}

    public final JalvilixCCUI ccUi;
    private final TextView title;
    /**
     * Null while the panel is closed; whether it is set is all that decides if a tap opens or
     * closes the panel.
     */
    private JalvilixCCConfigUI ccSettings;

    public JalvilixPlayerUI(Context context) {
        super(context);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        ccUi = new JalvilixCCUI(context);
        addView(ccUi, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        TextView ccButton = new TextView(context);
        ccButton.setText("CC");
        ccButton.setTextColor(Color.WHITE);
        // These padding values are in pixels, not density-scaled.
        ccButton.setPadding(16, 8, 16, 8);
        ccButton.setOnClickListener(v -> toggleCaptionSettings());
        addView(ccButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    private void toggleCaptionSettings() {
        if (ccSettings != null) {
            removeView(ccSettings);
            ccSettings = null;
            return;
        }
        // A new panel is built each time it opens, so nothing from a closed panel carries over.
        ccSettings = new JalvilixCCConfigUI(getContext());
        ccSettings.setPlayerUI(this);
        ccSettings.setBackgroundColor(Color.WHITE);
        addView(ccSettings, new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
