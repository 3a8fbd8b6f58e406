/*
 * A list of one section's games, one ScheduleGame per Game child in feed order; with no Game
 * children it stays empty.
 */
package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** The games of one schedule section. */
public class GameSection extends ArrayList<ScheduleGame> {
    public GameSection(Node node) {
        for (Node game : node.getChildrenWithName("Game")) {
            add(new ScheduleGame(game));
        }
    }
}
