// Stand-in for Games.Leaderboards: scores are accepted and go nowhere.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Leaderboards {
    /**
     * The stub drops scores, whereas the library's call sends them to the service.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
    }
}
