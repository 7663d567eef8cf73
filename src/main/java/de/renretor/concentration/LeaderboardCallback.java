/*
 * Implements the score callback for one level. When the leaderboard query answers, a() finds that
 * level's top-score view, looked up by level - 1, and writes the score there as a decimal string.
 */
package de.renretor.concentration;

import android.widget.TextView;

import com.google.android.gms.games.c;

/**
 * Shows a level's (1 easy, 2 medium, 3 hard) leaderboard top score on the start screen.
 */
public class LeaderboardCallback implements c.ScoreCallback {
  /**
   * Indexed by level - 1.
   */
  private static final int[] topScoreViews = new int[] {
      R.id.score_easy_top, R.id.score_medium_top, R.id.score_hard_top };

  private final MyActivity activity;
  private final int level;

  public LeaderboardCallback(MyActivity activity, int level) {
    this.activity = activity;
    this.level = level;
  }

  @Override
  public void a(Long topScore) {
    // Null while the game board has replaced the start screen.
    TextView view = (TextView) activity.findViewById(topScoreViews[level - 1]);
    // topScore is null when the leaderboard has no score, so the view keeps its old text.
    if (view != null && topScore != null)
      view.setText(Long.toString(topScore));
  }
}
