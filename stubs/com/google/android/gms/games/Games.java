/*
 * Stand-in for Google Play Games' Games entry point, which no registry serves. No Play Games server
 * is reached: Achievements and Leaderboards keep what they are given, so that it can be read back,
 * and their get...Intent calls return an Intent that names the screen (and the leaderboard).
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    public static final class AchievementsApi {
        /** Steps given to each achievement id, added up. */
        public final Map<String, Integer> increments = new HashMap<String, Integer>();
        public final Set<String> unlocked = new HashSet<String>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            Integer steps = increments.get(id);
            increments.put(id, (steps == null ? 0 : steps) + numSteps);
        }

        public void unlock(GoogleApiClient client, String id) {
            unlocked.add(id);
        }
    }

    public static final class LeaderboardsApi {
        /** The last score submitted to each leaderboard id. */
        public final Map<String, Long> scores = new HashMap<String, Long>();

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }
    }
}
