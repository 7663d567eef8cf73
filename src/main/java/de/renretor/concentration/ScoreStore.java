/*
 * Keeps the player's totals in shared preferences under keys built from a prefix and the level
 * number or achievement id, such as score_2, rounds_3 or achievement_ followed by the id. Every
 * read falls back to 0 or false, so a fresh install reports no score, no rounds won and no
 * achievements. Writes use apply(), which updates the in-memory values at once, so a read that
 * follows sees the new value.
 */
package de.renretor.concentration;

import android.content.SharedPreferences;

/**
 * Per level (1 easy, 2 medium, 3 hard, as MyActivity.difficulty) the total score and the rounds
 * won, and the achievements already unlocked, all kept in MyActivity.preferences.
 */
public class ScoreStore {
  /**
   * Read once, when the store is constructed, so MyActivity.preferences must be set before any
   * ScoreStore is created.
   */
  private final SharedPreferences preferences = MyActivity.preferences;

  public int getEasyScore() {
    return preferences.getInt("score_1", 0);
  }

  public int getMediumScore() {
    return preferences.getInt("score_2", 0);
  }

  public int getHardScore() {
    return preferences.getInt("score_3", 0);
  }

  public boolean hasWonEasyRound() {
    return preferences.getInt("rounds_1", 0) > 0;
  }

  public boolean hasWonMediumRound() {
    return preferences.getInt("rounds_2", 0) > 0;
  }

  public boolean hasWonHardRound() {
    return preferences.getInt("rounds_3", 0) > 0;
  }

  /**
   * Sums all three levels; for example, winning every round of a three-round easy game gives 3.
   */
  public int getRoundsWon() {
    return preferences.getInt("rounds_1", 0) + preferences.getInt("rounds_2", 0)
        + preferences.getInt("rounds_3", 0);
  }

  public boolean hasAchievement(String achievement) {
    return preferences.getBoolean("achievement_" + achievement, false);
  }

  public void markAchievement(String achievement) {
    preferences.edit().putBoolean("achievement_" + achievement, true).apply();
  }

  /**
   * A read followed by a write; two stores counting at the same moment could lose one count.
   */
  public void countRoundWon(int level) {
    preferences.edit().putInt("rounds_" + level, preferences.getInt("rounds_" + level, 0) + 1)
        .apply();
  }

  /**
   * Adds a finished game's score to the level's total and returns the new total.
   */
  public int addScore(int level, int score) {
    // For example, a stored total of 0 plus 150000 gives 150000, which is both stored and
    // returned.
    int total = preferences.getInt("score_" + level, 0) + score;
    preferences.edit().putInt("score_" + level, total).apply();
    return total;
  }
}
