/*
 * Plays one round of the matching game, built entirely in code as a status line above a grid of
 * rows of tiles. The constructor shuffles two copies of each image into faces, shows every face,
 * and starts hideTimer, which blanks the grid and clears waiting. onClick then reads waiting,
 * firstTile and whether a tile's drawable is null to turn tiles up in twos, comparing their
 * resource ids. A mismatch starts flipTimer, which turns both tiles down again after a second.
 * When the last pair is found, finishRound either swaps this board for a new one that carries the
 * score or stores and submits the total.
 */
package de.renretor.concentration;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Random;

/**
 * One round: rows x columns tiles holding the first rows * columns / 2 images of tileImages, each
 * twice. All faces show for previewTime seconds; then a matching pair stays up and gains bonus,
 * a mismatch loses malus and turns down again. A won round leads to the next one, and after the
 * last round the score is stored and submitted and the start screen comes back.
 */
public class GameBoard extends LinearLayout implements View.OnClickListener {
  /**
   * Static, so each new board overwrites the timers of the board before it; only the latest pair
   * can be reached through these fields.
   */
  public static CountDownTimer flipTimer;
  public static CountDownTimer hideTimer;

  /**
   * Indexed by MyActivity.difficulty - 1, so difficulty must be 1, 2 or 3.
   */
  private static final int[] leaderboards = new int[] {
      R.string.leaderboard_easy_level, R.string.leaderboard_medium_level,
      R.string.leaderboard_hard_level };

  private final MyActivity activity;
  private final int rows;
  private final int columns;
  private final int[] tileImages;
  private final int round;
  private int score;
  private final int rounds;
  private final int previewTime;
  private final int bonus;
  private final int malus;
  private final GoogleApiClient apiClient;

  private final TextView status;
  private final int[] faces;
  private final ImageView[] tiles;
  private int pairsLeft;
  /**
   * -1 means no tile is waiting for its partner; otherwise it is the index of the first tile of
   * the current two.
   */
  private int firstTile = -1;
  /**
   * Starts true so that clicks do nothing during the preview; it is also set during the one-second
   * display of a mismatch.
   */
  private boolean waiting = true;

  public GameBoard(MyActivity activity, int rows, int columns, int[] tileImages, int round,
      int score, int rounds, int previewTime, int bonus, int malus, GoogleApiClient apiClient) {
    super(activity);
    this.activity = activity;
    this.rows = rows;
    this.columns = columns;
    this.tileImages = tileImages;
    this.round = round;
    this.score = score;
    this.rounds = rounds;
    this.previewTime = previewTime;
    this.bonus = bonus;
    this.malus = malus;
    this.apiClient = apiClient;
    setOrientation(VERTICAL);

    status = new TextView(activity);
    addView(status);
    showStatus();

    faces = new int[rows * columns];
    // Assumes rows * columns is even and that tileImages holds at least rows * columns / 2 images.
    pairsLeft = faces.length / 2;
    Random random = new Random();
    // Inside-out shuffle: step i moves the value at a random j <= i to i and puts image i / 2 at
    // j. For example, for 4 tiles, steps 0 and 1 place image 0 twice and steps 2 and 3 place image
    // 1 twice, each at random positions.
    for (int i = 0; i < faces.length; i++) {
      int j = random.nextInt(i + 1);
      faces[i] = faces[j];
      faces[j] = tileImages[i / 2];
    }

    tiles = new ImageView[faces.length];
    for (int row = 0; row < rows; row++) {
      LinearLayout line = new LinearLayout(activity);
      addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
      for (int column = 0; column < columns; column++) {
        // Row-major index, for example row 1, column 2 of a 4-column grid gives 6; the tag lets
        // onClick map a clicked view back to faces.
        int index = row * columns + column;
        tiles[index] = new ImageView(activity);
        tiles[index].setTag(index);
        // Faces are visible from the start, for the preview.
        tiles[index].setImageResource(faces[index]);
        tiles[index].setBackgroundColor(Color.GRAY);
        tiles[index].setPadding(8, 8, 8, 8);
        tiles[index].setOnClickListener(this);
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        params.setMargins(4, 4, 4, 4);
        line.addView(tiles[index], params);
      }
    }

    hideTimer = new CountDownTimer(previewTime * 1000L, previewTime * 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // A null drawable is what marks a tile as face down; onClick relies on it.
        for (ImageView tile : tiles)
          tile.setImageDrawable(null);
        waiting = false;
      }
    }.start();
  }

  private void showStatus() {
    status.setText("Round " + round + " of " + rounds + "    Score " + score);
  }

  @Override
  public void onClick(View v) {
    final int tile = (Integer) v.getTag();
    // Clicks on tiles already face up, including those of matched pairs, which stay up, are
    // ignored, so a tile can never pair with itself.
    if (waiting || tiles[tile].getDrawable() != null)
      return;
    tiles[tile].setImageResource(faces[tile]);
    if (firstTile < 0) {
      firstTile = tile;
      return;
    }
    // Copied into a final local so the timer below still knows the first tile after firstTile has
    // been reset.
    final int other = firstTile;
    firstTile = -1;
    if (faces[tile] == faces[other]) {
      score += bonus;
      showStatus();
      // The last pair ends the round. For example, with bonus 500 and malus 250, four pairs and
      // one miss give 4 * 500 - 250 = 1750.
      if (--pairsLeft == 0)
        finishRound();
    } else {
      score -= malus;
      showStatus();
      // Set before the timer starts, so a third click cannot turn up a tile while the two
      // mismatched ones are still showing.
      waiting = true;
      flipTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
          tiles[tile].setImageDrawable(null);
          tiles[other].setImageDrawable(null);
          waiting = false;
        }
      }.start();
    }
  }

  private void finishRound() {
    ScoreStore store = new ScoreStore();
    // Counted for every round won, not just the last one.
    store.countRoundWon(MyActivity.difficulty);
    if (round < rounds) {
      // The new board replaces this one in the same parent and takes over the running score, so
      // the status line keeps counting up across rounds.
      ViewGroup container = (ViewGroup) getParent();
      container.removeView(this);
      container.addView(new GameBoard(activity, rows, columns, tileImages, round + 1, score,
          rounds, previewTime, bonus, malus, apiClient));
    } else {
      // The score submitted is the level's stored total over all games, not just this game's
      // score.
      int total = store.addScore(MyActivity.difficulty, score);
      activity.submitScore(activity.getString(leaderboards[MyActivity.difficulty - 1]), total,
          apiClient);
      activity.onBackPressed();
    }
  }
}
