package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/** A schedule feed: the client (this app's) team and the games in sections. */
public class ScheduleData extends ArrayList<GameSection> {
    public ScheduleGame.Team client;

    public ScheduleData(Node node) {
        client = new ScheduleGame.Team(node.getChildWithName("Client"));
        for (Node section : node.getChildrenWithName("Section")) {
            add(new GameSection(section));
        }
    }
}
