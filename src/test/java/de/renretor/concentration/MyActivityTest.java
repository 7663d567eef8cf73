/*
 * Drives MyActivity under Robolectric: starting it, clicking its views, pausing and resuming it,
 * and moving the main looper clock forward to run the game's timers. The helpers find the board
 * and its tiles by their position among the views, and read each face from the resource its
 * drawable came from. The achievement and leaderboard state in c is static and is cleared before
 * each test.
 */
package de.renretor.concentration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
  private ActivityController<MyActivity> controller;
  private MyActivity activity;

  @Before
  public void start() {
    // Static state would otherwise carry unlocks and scores over from one test to the next.
    c.g.unlocked.clear();
    c.i.topScores.clear();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("de.renretor.concentration");
    // setup() runs create, start and resume, so the automatic sign-in has already happened when
    // each test begins.
    controller = Robolectric.buildActivity(MyActivity.class, launch).setup();
    activity = controller.get();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private boolean shown(int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private void idle(int seconds) {
    // Advances the looper's clock, which makes due CountDownTimers fire.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private GameBoard board() {
    // GameBoard is the only child of the container while a game is on.
    return (GameBoard) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
  }

  private List<ImageView> tiles(GameBoard board) {
    List<ImageView> tiles = new ArrayList<>();
    // Starts at 1 because child 0 is the status TextView; the tiles come out in the same row-major
    // order as the board's indexes.
    for (int row = 1; row < board.getChildCount(); row++)
      for (int i = 0; i < ((ViewGroup) board.getChildAt(row)).getChildCount(); i++)
        tiles.add((ImageView) ((ViewGroup) board.getChildAt(row)).getChildAt(i));
    return tiles;
  }

  private int face(ImageView tile) {
    // Works only while the tile is face up; a face-down tile has no drawable.
    return shadowOf(tile.getDrawable()).getCreatedFromResId();
  }

  /** Reads the faces during the preview, lets it pass, then turns up every pair. */
  private void winRound(boolean mismatchFirst) {
    GameBoard board = board();
    List<ImageView> tiles = tiles(board);
    int[] faces = new int[tiles.size()];
    for (int i = 0; i < faces.length; i++)
      faces[i] = face(tiles.get(i));
    // Waits long enough for the preview to end, which the null drawable of tile 0 then confirms.
    idle(15);
    assertNull(tiles.get(0).getDrawable());
    if (mismatchFirst) {
      // Looks for a tile whose face differs from tile 0; one exists because a board holds at least
      // two different images.
      int other = 1;
      while (faces[other] == faces[0])
        other++;
      tiles.get(0).performClick();
      tiles.get(other).performClick();
      assertNotNull(tiles.get(other).getDrawable());
      // Holds only in the first round of a game, where 0 minus the malus of 250 gives -250.
      assertTrue(((TextView) board.getChildAt(0)).getText().toString().endsWith("Score -250"));
      // Lets the one-second flip timer turn the mismatched pair down again.
      idle(1);
      assertNull(tiles.get(0).getDrawable());
      assertNull(tiles.get(other).getDrawable());
    }
    // Each face occurs exactly twice, so every pair is clicked once. The last pair replaces the
    // board, which is why each call fetches board() again.
    for (int i = 0; i < faces.length; i++)
      for (int j = i + 1; j < faces.length; j++)
        if (faces[i] == faces[j]) {
          tiles.get(i).performClick();
          tiles.get(j).performClick();
        }
  }

  private Dialog clickRating(int button) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
    // Child 0 of the content view is the dialog's vertical layout, whose children are the title,
    // the text and the button row; button 0 is No, 1 is Later and 2 is Rate.
    ViewGroup buttons = (ViewGroup) ((ViewGroup) layout.getChildAt(0)).getChildAt(2);
    buttons.getChildAt(button).performClick();
    return dialog;
  }

  @Test
  public void startShowsTheStartScreenInLandscape() {
    assertNotNull(activity.findViewById(R.id.startscreen));
    assertEquals("0", text(R.id.score_easy));
    assertEquals("0", text(R.id.score_medium));
    assertEquals("0", text(R.id.score_hard));
    assertEquals(new FontCache(activity).typeface,
        ((TextView) activity.findViewById(R.id.title)).getTypeface());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
        activity.getRequestedOrientation());
  }

  @Test
  public void eachReturnToTheStartScreenMixesTheImages() {
    int changed = 0;
    Set<Integer> last = null;
    for (int cycle = 0; cycle < 20; cycle++) {
      // Each cycle opens a 16-tile hard board holding 8 different images, then pauses and resumes
      // back to the start screen. changed adds the number of images missing from the previous
      // board, so over 19 comparisons more than 48 means on average more than 2.5 of 8 images were
      // new.
      activity.findViewById(R.id.hardLayout).performClick();
      Set<Integer> faces = new HashSet<>();
      for (ImageView tile : tiles(board()))
        faces.add(face(tile));
      if (last != null) {
        last.retainAll(faces);
        changed += 8 - last.size();
      }
      last = faces;
      controller.pause().resume();
    }
    assertTrue(changed > 48);
  }

  @Test
  public void backOnTheStartScreenFinishes() {
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void turningTheDeviceShowsAToast() {
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(landscape);
    assertEquals("landscape", ShadowToast.getTextOfLatestToast());
    // The same instance means the activity handled the change itself instead of being recreated.
    assertEquals(activity, controller.get());
  }

  @Test
  public void anEasyGameIsPlayedThroughAndScored() {
    activity.findViewById(R.id.easyLayout).performClick();
    assertNull(activity.findViewById(R.id.startscreen));
    assertEquals(8, tiles(board()).size());
    winRound(true);
    // The miss cost 250, so the four pairs gave 1750 + 250 = 2000, or 500 each.
    assertEquals("Round 2 of 3    Score 1750", ((TextView) board().getChildAt(0)).getText());
    winRound(false);
    winRound(false);
    // 1750 + 2000 + 2000 for two further rounds without a miss.
    assertEquals("5750", text(R.id.score_easy));
    ScoreStore store = new ScoreStore();
    assertEquals(3, store.getRoundsWon());
    assertTrue(store.hasWonEasyRound());
    assertFalse(store.hasWonMediumRound());
    // The easy leaderboard string resolves to board_easy, and the stored total is what gets
    // submitted.
    assertEquals(Long.valueOf(5750), c.i.topScores.get("board_easy"));
  }

  @Test
  public void theHardBoardHasSixteenTiles() {
    activity.findViewById(R.id.hardLayout).performClick();
    assertEquals(16, tiles(board()).size());
  }

  @Test
  public void backFromABoardAsksForARating() {
    activity.findViewById(R.id.mediumLayout).performClick();
    activity.onBackPressed();
    assertNotNull(activity.findViewById(R.id.startscreen));
    // The dialog already appears on the first return from a board; Later just dismisses it.
    Dialog later = clickRating(1);
    assertFalse(later.isShowing());

    activity.findViewById(R.id.mediumLayout).performClick();
    activity.onBackPressed();
    Dialog rate = clickRating(2);
    // After Later a new dialog is built on the next return.
    assertNotSame(later, rate);
    assertEquals("market://details?id=de.renretor.concentration",
        shadowOf(activity).getNextStartedActivity().getDataString());

    activity.findViewById(R.id.mediumLayout).performClick();
    activity.onBackPressed();
    // After Rate, rating_never is set, so no new dialog is made and the latest is still the old
    // one.
    assertSame(rate, ShadowDialog.getLatestDialog());
  }

  @Test
  public void pauseStopsTheBoardAndResumeShowsTheStartScreen() {
    activity.findViewById(R.id.easyLayout).performClick();
    List<ImageView> tiles = tiles(board());
    controller.pause();
    // The faces are still up after 15 seconds, which shows that pausing stopped the preview timer.
    idle(15);
    assertNotNull(tiles.get(0).getDrawable());
    controller.resume();
    assertNotNull(activity.findViewById(R.id.startscreen));
  }

  @Test
  public void signsInOnceByItselfAndByTheButtons() {
    assertTrue(activity.isSignedIn());
    assertTrue(shown(R.id.sign_out_button));
    assertFalse(shown(R.id.sign_in_button));

    activity.findViewById(R.id.sign_out_button).performClick();
    // The one automatic attempt was used at launch, so this resume stays signed out.
    controller.pause().resume();
    assertFalse(activity.isSignedIn());
    assertTrue(shown(R.id.sign_in_button));
    assertFalse(shown(R.id.achievements_button));

    // Puts a top score in place before signing in, so the sign-in's leaderboard query finds it;
    // easy has no score, so its view stays empty.
    c.i.a(activity.getApiClient(), "board_hard", 4200);
    activity.findViewById(R.id.sign_in_button).performClick();
    assertTrue(shown(R.id.leaderboard_hard_button));
    assertEquals("4200", text(R.id.score_hard_top));
    assertEquals("", text(R.id.score_easy_top));
  }

  @Test
  public void achievementsMetAreUnlockedOnce() {
    // 150000 meets the easy_100000 achievement. The second resume unlocks nothing because
    // ScoreStore has marked it, even though c.g.unlocked was cleared.
    new ScoreStore().addScore(1, 150000);
    controller.pause().resume();
    assertEquals(new HashSet<>(Arrays.asList("easy_100000")), c.g.unlocked);
    c.g.unlocked.clear();
    controller.pause().resume();
    assertTrue(c.g.unlocked.isEmpty());
  }

  @Test
  public void signedOutScoresAreNotSubmitted() {
    activity.signOut();
    activity.submitScore("board_easy", 100, activity.getApiClient());
    assertTrue(c.i.topScores.isEmpty());
  }

  @Test
  public void buttonsOpenTheAchievementsAndLeaderboards() {
    activity.findViewById(R.id.achievements_button).performClick();
    assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
        shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    controller.pause().resume();
    activity.findViewById(R.id.leaderboard_medium_button).performClick();
    assertEquals("board_medium",
        shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("id"));
  }
}
