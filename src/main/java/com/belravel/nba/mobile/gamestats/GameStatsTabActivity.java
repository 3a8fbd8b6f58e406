/*
 * Shows one game as a two-tab pager, both tabs fed the game id read from the launching intent. The
 * titles array drives the tab count and labels, and the box score analytics major string goes to
 * the drives page too.
 */
package com.belravel.nba.mobile.gamestats;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.gamestats.drive.DriveFragment;
import com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragment;
import com.belravel.nfl.eagles.R;

/** One game's screen as tabs (the live player, the drives), for the leagues that use tabs. */
public class GameStatsTabActivity extends YinzMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.box_score_title);
        setContentView(R.layout.game_stats_tab_activity);
        // The id is read under BoxScoreActivity's extra key, so both game screens take the same
        // intent extra. It is null when the extra is missing and is passed on unchecked.
        String gameId = getIntent().getStringExtra(BoxScoreActivity.EXTRA_GAME_ID);
        String[] titles = {getString(R.string.live_player_title), getString(R.string.game_drives_title)};
        ViewPager pager = findViewById(R.id.game_stats_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches the
        // resumed state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the live player. Every other position is the drives page, titled
                // with titles[1], with the game id as both its feed argument and its analytics
                // minor string.
                return position == 0 ? LivePlayerFragment.newInstance(gameId)
                        : DriveFragment.newInstance(gameId, titles[1], getAnalyticsMajorString(), gameId);
            }

            @Override
            public int getCount() {
                // getCount and getPageTitle both read titles, so adding a tab needs a title here
                // and a branch in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    public String getAnalyticsMajorString() {
        return getString(R.string.analytics_res_major_boxscore);
    }
}
