// Plain stand-in for Play Games services' achievements (g) and leaderboards (i), which no registry
// here serves. Unlocked achievements and submitted scores are kept in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class c {
  public static final Achievements g = new Achievements();
  public static final Leaderboards i = new Leaderboards();

  /** Receives a leaderboard's top score, null when it has none. */
  public interface ScoreCallback {
    void a(Long topScore);
  }

  public static class Achievements {
    public final Set<String> unlocked = new HashSet<String>();

    public void a(GoogleApiClient client, String id) {
      unlocked.add(id);
    }

    public Intent a(GoogleApiClient client) {
      return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
  }

  public static class Leaderboards {
    public final Map<String, Long> topScores = new HashMap<String, Long>();

    public void a(GoogleApiClient client, String id, long score) {
      Long top = topScores.get(id);
      if (top == null || score > top)
        topScores.put(id, score);
    }

    public Intent a(GoogleApiClient client, String id) {
      return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("id", id);
    }

    public PendingScores a(GoogleApiClient client, String id, int span, int collection,
        int maxResults, boolean forceReload) {
      return new PendingScores(topScores.get(id));
    }
  }

  public static class PendingScores {
    private final Long topScore;

    PendingScores(Long topScore) {
      this.topScore = topScore;
    }

    public void a(ScoreCallback callback) {
      callback.a(topScore);
    }
  }
}
