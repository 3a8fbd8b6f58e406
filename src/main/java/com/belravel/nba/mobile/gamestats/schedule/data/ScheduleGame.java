/*
 * Parses one Game element into public fields. Its Team and Opponent children become Team objects,
 * and its Home, Id, Date and Result attributes become plain fields.
 */
package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

/** One game: its id, the team's slot (null when the feed has no Team), the opponent, when, and the result. */
public class ScheduleGame {
    public Team team, opponent;
    public boolean home;
    public String id, date, result;

    public ScheduleGame(Node node) {
        // Team is checked for presence and can be null; Opponent is read without such a check.
        team = node.hasChildWithName("Team") ? new Team(node.getChildWithName("Team")) : null;
        opponent = new Team(node.getChildWithName("Opponent"));
        home = node.getBooleanAttributeWithName("Home");
        id = node.getAttributeWithName("Id");
        date = node.getAttributeWithName("Date");
        result = node.getAttributeWithName("Result");
    }

    public static class Team {
        public String triCode, name, fullName, record, ladder;

        /**
         * Each field holds the attribute string as returned, with no empty-string default of the
         * kind Style and Cta apply.
         */
        public Team(Node node) {
            triCode = node.getAttributeWithName("TriCode");
            name = node.getAttributeWithName("Name");
            fullName = node.getAttributeWithName("FullName");
            record = node.getAttributeWithName("Record");
            ladder = node.getAttributeWithName("Ladder");
        }
    }
}
