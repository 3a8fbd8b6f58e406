// Stand-in for the cardboard VR player screen, which can't be had here: a plain screen showing the
// configured title, colours and disclaimer, and the link it was opened with.
package com.belravel.vrplayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.vrplayer.config.Config;

public class VRPlayerActivity extends Activity {
    public static final String EXTRA_LINK = "vr player link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.BLACK);
        screen.setPadding(32, 32, 32, 32);
        screen.addView(text(Config.getActivityTitle(), Config.getPrimaryColor(), 24));
        screen.addView(text(getString(Config.getDisclaimerString()), Config.getSecondaryColor(), 16));
        screen.addView(text(getIntent().getStringExtra(EXTRA_LINK), Config.getSecondaryColor(), 14));
        setContentView(screen);
        setTitle(Config.getActivityTitle());
    }

    private TextView text(String text, int colorResId, int sizeSp) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getColor(colorResId));
        view.setTextSize(sizeSp);
        view.setPadding(0, 16, 0, 16);
        return view;
    }
}
