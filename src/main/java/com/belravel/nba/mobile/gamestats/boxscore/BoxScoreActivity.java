/*
 * Shows one game on a single screen, with the live player above its drives. Both are built from
 * the id under EXTRA_GAME_ID, which is also returned as the analytics minor string.
 */
package com.belravel.nba.mobile.gamestats.boxscore;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.gamestats.drive.DriveFragment;
import com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragment;
import com.belravel.nfl.eagles.R;

/** One game's screen: its live player (with the call-to-action) above its drives. */
public class BoxScoreActivity extends YinzMenuActivity {
    public static final String EXTRA_GAME_ID = "box score game id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.box_score_title);
        setContentView(R.layout.box_score_activity);
        // Fragments are added only on first creation. After recreation the fragment manager
        // restores them, and adding them again would put a second copy in each container.
        if (savedInstanceState == null) {
            String gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.box_score_live_player, LivePlayerFragment.newInstance(gameId))
                    .add(R.id.box_score_drives, DriveFragment.newInstance(gameId, getString(R.string.game_drives_title),
                            getAnalyticsMajorString(), gameId))
                    .commit();
        }
    }

    @Override
    public String getAnalyticsMajorString() {
        return getString(R.string.analytics_res_major_boxscore);
    }

    @Override
    public String getAnalyticsMinorString() {
        return getIntent().getStringExtra(EXTRA_GAME_ID);
    }
}
