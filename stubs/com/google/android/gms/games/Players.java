// Stand-in for Games.Players: the signed-in player is the public field current (a test may replace it).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
    public volatile Player current = new Player("local_player", "Local Player");

    public String getCurrentPlayerId(GoogleApiClient client) {
        return current.getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        return current;
    }
}
