/*
 * Main screen of a tile-matching memory game that swaps the contents of one container view between
 * a start screen and a GameBoard. The start screen has difficulty choices, locally stored best
 * scores from ScoreStore, and sign-in, leaderboard and achievement controls that are shown or
 * hidden by sign-in state. Picking a difficulty replaces the start screen with a board. Back,
 * resume and the sign-in buttons rebuild the start screen, and each rebuild first unlocks any
 * achievements the stored progress has earned. The board's static timers are cancelled whenever
 * the board is left or the activity pauses.
 */
package de.renretor.concentration;

import static com.google.android.gms.games.c.g;
import static com.google.android.gms.games.c.i;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import de.renretor.util.game.BaseActivity;

import java.util.Random;

public class MyActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Static and built in onCreate, so showStartScreen can only run after onCreate has assigned it,
   * or setTypeface gets a null cache.
   */
  private static FontCache fontCache;

  /**
   * Replaced by a new GameBoard on every difficulty pick. The old board is dropped only by
   * clearing the container, not through this field.
   */
  private GameBoard board = null;
  /**
   * Public static so it can be read without an instance: 1 = easy, 2 = medium, 3 = hard. onClick
   * sets it before startGame builds the board.
   */
  public static int difficulty;
  /**
   * Public static and assigned at the top of onCreate, before resetStartScreen first runs.
   */
  public static SharedPreferences preferences;

  /**
   * Request codes for the achievement and leaderboard screens. onActivityResult does not look at
   * them; it forwards every result unchanged.
   */
  private final int requestAchievements = 100;
  private final int requestLeaderboard = 101;

  private Session.StatusCallback statusCallback;
  private UiLifecycleHelper uiHelper;
  private com.facebook.widget.FacebookDialog.Callback dialogCallback;

  /**
   * Image pool handed to each new board. shuffleTiles reorders it in place at the end of every
   * start-screen build, so each game starts with a fresh order.
   */
  private int[] tileImages = new int[] {
      R.drawable.fruits_1,
      R.drawable.fruits_2,
      R.drawable.fruits_3,
      R.drawable.fruits_4,
      R.drawable.fruits_5,
      R.drawable.fruits_6,
      R.drawable.fruits_7,
      R.drawable.fruits_8,
      R.drawable.fruits_9,
      R.drawable.fruits_10,
      R.drawable.fruits_11,
      R.drawable.fruits_12,
      R.drawable.fruits_13,
      R.drawable.fruits_14,
      R.drawable.fruits_15,
      R.drawable.fruits_16 };

  /**
   * Builds a board sized rows by columns (for example 2 by 4 on easy) and adds it to the
   * container. Callers must have emptied the container first, as onClick does, or the board stacks
   * beside the start screen.
   */
  private void startGame(int rows, int columns, int rounds, int previewTime,
      int bonus, int malus) {
    ViewGroup container = ((ViewGroup) findViewById(R.id.container));
    board = new GameBoard(this, rows, columns, tileImages, 1, 0, rounds,
        previewTime, bonus, malus, getApiClient());
    // Nothing else is removed here; the container keeps whatever views it already had.
    container.addView(board);
  }

  /**
   * Inflates the start layout into the cleared container, applies the cached typeface, and wires
   * every button to this activity's onClick. It then fills scores and shows the controls for the
   * current sign-in state. rate is true only when coming back from a board, and only then is the
   * rating dialog shown.
   */
  private void showStartScreen(boolean rate) {
    ViewGroup container = ((ViewGroup) findViewById(R.id.container));
    // Views are looked up by id after this inflate, so every findViewById below resolves inside
    // the freshly added layout.
    container.removeAllViews();
    container.addView(getLayoutInflater().inflate(R.layout.fragment_start, null));
    ((TextView) findViewById(R.id.title)).setTypeface(fontCache.typeface);
    ((TextView) findViewById(R.id.easy)).setTypeface(fontCache.typeface);
    ((TextView) findViewById(R.id.medium)).setTypeface(fontCache.typeface);
    ((TextView) findViewById(R.id.hard)).setTypeface(fontCache.typeface);

    findViewById(R.id.easyLayout).setOnClickListener(this);
    findViewById(R.id.mediumLayout).setOnClickListener(this);
    findViewById(R.id.hardLayout).setOnClickListener(this);

    findViewById(R.id.sign_in_button).setOnClickListener(this);
    findViewById(R.id.sign_out_button).setOnClickListener(this);
    findViewById(R.id.achievements_button).setOnClickListener(this);
    findViewById(R.id.leaderboard_easy_button).setOnClickListener(this);
    findViewById(R.id.leaderboard_medium_button).setOnClickListener(this);
    findViewById(R.id.leaderboard_hard_button).setOnClickListener(this);

    // Requests one online result per level. The second argument to LeaderboardCallback is the same
    // 1/2/3 level number used for difficulty.
    if (isSignedIn()) {
      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_easy_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 1));

      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_medium_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 2));

      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_hard_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 3));
    }

    // Local best scores are shown whether or not the player is signed in.
    ScoreStore scoreStore = new ScoreStore();
    ((TextView) findViewById(R.id.score_easy)).setText(Integer.toString(scoreStore.getEasyScore()));
    ((TextView) findViewById(R.id.score_medium)).setText(Integer.toString(scoreStore
        .getMediumScore()));
    ((TextView) findViewById(R.id.score_hard)).setText(Integer.toString(scoreStore.getHardScore()));

    // loadLeaderboardScores repeats the three requests made above when signed in.
    if (isSignedIn()) {
      showSignedInControls();
      loadLeaderboardScores();
    } else
      showSignedOutControls();

    if (rate) {
      new RatingDialog(
          getPackageName(),
          0,
          0,
          getResources().getDrawable(R.drawable.rate_box),
          R.drawable.button,
          getResources().getString(R.string.rating_title),
          getResources().getDimension(R.dimen.rating_title_size),
          getResources().getString(R.string.rating_text),
          getResources().getDimension(R.dimen.rating_text_size),
          getResources().getDimension(R.dimen.rating_text_width),
          getResources().getString(R.string.rating_button_no_text),
          getResources().getString(R.string.rating_button_later_text),
          getResources().getString(R.string.rating_button_rate_text),
          getResources().getDimension(R.dimen.rating_button_text_size),
          getResources().getDimension(R.dimen.rating_padding)).show(this);
    }

    // Runs last, after the screen is built, so the next startGame uses a new order.
    shuffleTiles();
  }

  /**
   * Runs achievement checks before redrawing, so unlocks are sent on every rebuild: at create, on
   * resume, and after the sign-in buttons.
   */
  private void resetStartScreen() {
    unlockAchievements();
    showStartScreen(false);
  }

  /**
   * Mixes up all tiles.
   */
  private void shuffleTiles() {
    // Makes tileImages.length random swaps between two indices, each chosen over the whole array;
    // for 16 images that is 16 swaps. A swap may pick the same index twice and leave the array
    // unchanged.
    Random random = new Random();
    for (int i = 0; i < tileImages.length; i++) {
      int first = random.nextInt(tileImages.length);
      int firstValue = tileImages[first];
      int second = random.nextInt(tileImages.length);
      tileImages[first] = tileImages[second];
      tileImages[second] = firstValue;
    }
  }

  /**
   * When the start layout is not in the container, the first findViewById returns null and the
   * NullPointerException is swallowed, so nothing changes. Callbacks can therefore arrive while a
   * board is showing.
   */
  private void showSignedInControls() {
    try {
      findViewById(R.id.sign_in_button).setVisibility(View.GONE);
      findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
      findViewById(R.id.leaderboard_easy_button).setVisibility(View.VISIBLE);
      findViewById(R.id.leaderboard_medium_button).setVisibility(View.VISIBLE);
      findViewById(R.id.leaderboard_hard_button).setVisibility(View.VISIBLE);
      findViewById(R.id.achievements_button).setVisibility(View.VISIBLE);
      findViewById(R.id.online_easy_label).setVisibility(View.VISIBLE);
      findViewById(R.id.online_medium_label).setVisibility(View.VISIBLE);
      findViewById(R.id.online_hard_label).setVisibility(View.VISIBLE);
      findViewById(R.id.score_easy_top).setVisibility(View.VISIBLE);
      findViewById(R.id.score_medium_top).setVisibility(View.VISIBLE);
      findViewById(R.id.score_hard_top).setVisibility(View.VISIBLE);
    } catch (NullPointerException e) {
    }
  }

  /**
   * Mirror of showSignedInControls: it swaps which controls are visible and gone, and it also
   * ignores a missing start layout.
   */
  private void showSignedOutControls() {
    try {
      findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
      findViewById(R.id.sign_out_button).setVisibility(View.GONE);
      findViewById(R.id.leaderboard_easy_button).setVisibility(View.GONE);
      findViewById(R.id.leaderboard_medium_button).setVisibility(View.GONE);
      findViewById(R.id.leaderboard_hard_button).setVisibility(View.GONE);
      findViewById(R.id.achievements_button).setVisibility(View.GONE);
      findViewById(R.id.online_easy_label).setVisibility(View.GONE);
      findViewById(R.id.online_medium_label).setVisibility(View.GONE);
      findViewById(R.id.online_hard_label).setVisibility(View.GONE);
      findViewById(R.id.score_easy_top).setVisibility(View.GONE);
      findViewById(R.id.score_medium_top).setVisibility(View.GONE);
      findViewById(R.id.score_hard_top).setVisibility(View.GONE);
    } catch (NullPointerException e) {
    }
  }

  /**
   * Each achievement is checked on its own, so one pass can unlock several. An achievement is sent
   * only if ScoreStore has not marked it yet, and it is marked right after sending so later passes
   * skip it. Nothing runs while signed out, so progress earned offline unlocks at the next check
   * after sign-in.
   */
  private void unlockAchievements() {
    if (isSignedIn()) {
      ScoreStore store = new ScoreStore();
      String achievement;

      achievement = getResources().getString(R.string.achievement_win_a_round_on_easy);
      if (!store.hasAchievement(achievement) && store.hasWonEasyRound()) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_a_round_on_medium);
      if (!store.hasAchievement(achievement) && store.hasWonMediumRound()) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_a_round_on_hard);
      if (!store.hasAchievement(achievement) && store.hasWonHardRound()) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      // Score thresholds use strictly greater than. For example, an easy score of 600000 unlocks
      // the 500000, 250000 and 100000 easy achievements, but not 1000000 or 1500000, and a score
      // of exactly 500000 does not unlock the 500000 one.
      achievement = getResources().getString(R.string.achievement_get_1500000_points_on_easy);
      if (!store.hasAchievement(achievement) && store.getEasyScore() > 1500000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_1000000_points_on_easy);
      if (!store.hasAchievement(achievement) && store.getEasyScore() > 1000000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_500000_points_on_easy);
      if (!store.hasAchievement(achievement) && store.getEasyScore() > 500000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_250000_points_on_easy);
      if (!store.hasAchievement(achievement) && store.getEasyScore() > 250000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_100000_points_on_easy);
      if (!store.hasAchievement(achievement) && store.getEasyScore() > 100000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_750000_points_on_medium);
      if (!store.hasAchievement(achievement) && store.getMediumScore() > 750000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_500000_points_on_medium);
      if (!store.hasAchievement(achievement) && store.getMediumScore() > 500000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_250000_points_on_medium);
      if (!store.hasAchievement(achievement) && store.getMediumScore() > 250000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_100000_points_on_medium);
      if (!store.hasAchievement(achievement) && store.getMediumScore() > 100000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_500000_points_on_hard);
      if (!store.hasAchievement(achievement) && store.getHardScore() > 500000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_250000_points_on_hard);
      if (!store.hasAchievement(achievement) && store.getHardScore() > 250000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_get_100000_points_on_hard);
      if (!store.hasAchievement(achievement) && store.getHardScore() > 100000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      // Round counts use at least rather than greater than. For example, 250 rounds won unlocks
      // the 250 and 100 achievements in this pass.
      achievement = getResources().getString(R.string.achievement_win_1000_rounds);
      if (!store.hasAchievement(achievement) && store.getRoundsWon() >= 1000) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_750_rounds);
      if (!store.hasAchievement(achievement) && store.getRoundsWon() >= 750) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_500_rounds);
      if (!store.hasAchievement(achievement) && store.getRoundsWon() >= 500) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_250_rounds);
      if (!store.hasAchievement(achievement) && store.getRoundsWon() >= 250) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }

      achievement = getResources().getString(R.string.achievement_win_100_rounds);
      if (!store.hasAchievement(achievement) && store.getRoundsWon() >= 100) {
        g.a(getApiClient(), achievement);
        store.markAchievement(achievement);
      }
    }
  }

  /**
   * Scores are sent only while signed in and use the client passed in, not getApiClient. When
   * signed out the score is dropped here.
   */
  public void submitScore(String leaderboardid, int score, GoogleApiClient apiClient) {
    if (isSignedIn())
      i.a(apiClient, leaderboardid, score);
  }

  /**
   * The timers are static on GameBoard and can be null before any board exists. Each cancel is
   * caught on its own, so a missing flip timer still lets the hide timer be cancelled.
   */
  public void cancelTimers() {
    try {
      GameBoard.flipTimer.cancel();
    } catch (NullPointerException e) {
    }
    try {
      GameBoard.hideTimer.cancel();
    } catch (NullPointerException e) {
    }
  }

  /**
   * Does nothing while signed out. Each of the three requests reports back through a
   * LeaderboardCallback tagged with its level number.
   */
  public void loadLeaderboardScores() {
    if (isSignedIn()) {
      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_easy_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 1));

      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_medium_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 2));

      i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_hard_level),
          2, 0, 1, true)
          .a(new LeaderboardCallback(this, 3));
    }
  }

  /**
   * Updates only visibility; the start screen is not rebuilt.
   */
  @Override
  public void onSignedOut() {
    showSignedOutControls();
  }

  /**
   * Loads leaderboard scores only after showing the controls, so the online rows are visible when
   * the results arrive.
   */
  @Override
  public void onSignedIn() {
    showSignedInControls();
    loadLeaderboardScores();
  }

  /**
   * Every result, whatever its request code, goes first to the base class and then to the
   * UiLifecycleHelper with dialogCallback.
   */
  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    super.onActivityResult(requestCode, responseCode, intent);
    uiHelper.onActivityResult(requestCode, responseCode, intent, dialogCallback);
  }

  /**
   * The startscreen id exists only while the start layout is in the container. A missing id
   * therefore means a board is showing, and its timers must stop before the start screen replaces
   * it.
   */
  @Override
  public void onBackPressed() {
    // Pressing the back button works as following:
    // * if game board is forefront, return to start window ,
    // * if start window is forefront, exit the game.
    if ((findViewById(R.id.startscreen)) == null) {
      cancelTimers();
      showStartScreen(true);
    } else
      finish();
  }

  /**
   * The container is cleared for every click, including sign-in and leaderboard buttons. The
   * branches that stay on this screen must rebuild it.
   */
  @Override
  public void onClick(View v) {
    ((ViewGroup) findViewById(R.id.container)).removeAllViews();

    switch (v.getId()) {
    // The three levels differ in rows, rounds, preview time and bonus: easy is 2x4 with 3 rounds,
    // medium 3x4 with 5 rounds, and hard 4x4 with 7 rounds, 20 preview and a 250 bonus. All three
    // use 250 as the last argument.
    case R.id.easyLayout:
      difficulty = 1;
      startGame(2, 4, 3, 15, 500, 250);
      break;
    case R.id.mediumLayout:
      difficulty = 2;
      startGame(3, 4, 5, 15, 500, 250);
      break;
    case R.id.hardLayout:
      difficulty = 3;
      startGame(4, 4, 7, 20, 250, 250);
      break;
    // resetStartScreen runs right after signIn is called, so the controls show the state at that
    // moment; onSignedIn later switches them to signed-in.
    case R.id.sign_in_button:
      signIn();
      resetStartScreen();
      break;
    // Signed-out controls are set before resetStartScreen. The rebuild inflates a new layout and
    // sets the controls again from isSignedIn.
    case R.id.sign_out_button:
      signOut();
      showSignedOutControls();
      resetStartScreen();
      break;
    // The container stays empty here. Opening another activity pauses this one, and onResume
    // rebuilds the start screen when the user comes back.
    case R.id.leaderboard_easy_button:
      startActivityForResult(i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_easy_level)), requestLeaderboard);
      break;
    case R.id.leaderboard_medium_button:
      startActivityForResult(i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_medium_level)), requestLeaderboard);
      break;
    case R.id.leaderboard_hard_button:
      startActivityForResult(i.a(getApiClient(),
          getResources().getString(R.string.leaderboard_hard_level)), requestLeaderboard);
      break;
    // The achievements screen gets its client from getGamesHelper rather than getApiClient.
    case R.id.achievements_button:
      startActivityForResult(g.a(getGamesHelper().getApiClient()), requestAchievements);
      break;

    }
  }

  /**
   * Orientation is fixed to sensor landscape in onCreate, so this mostly fires on a landscape
   * flip. It shows the new orientation's name and makes no layout changes.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The order matters here. Preferences and the font cache are assigned before the content view
   * and the first resetStartScreen, which depend on them. The UiLifecycleHelper is created and
   * receives onCreate before any result or lifecycle event is forwarded to it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    enableDebugLog(true);
    super.onCreate(savedInstanceState);

    preferences = getPreferences(MODE_PRIVATE);
    fontCache = new FontCache(getApplicationContext());

    // Sensor landscape allows either landscape direction but never portrait.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    setContentView(R.layout.activity_my);

    uiHelper = new UiLifecycleHelper(this, statusCallback);
    uiHelper.onCreate(savedInstanceState);

    // Shows the start screen at once, without the rating dialog. Any achievement checks are
    // skipped until sign-in.
    resetStartScreen();

    // Set after the first screen build, and onResume may lower it to 0 when Play services are
    // unavailable.
    getGamesHelper().setMaxAutoSignInAttempts(1);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    uiHelper.onDestroy();
  }

  /**
   * Board timers are cancelled before the base class and helper pause, so no timer keeps running
   * while the activity is in the background.
   */
  @Override
  public void onPause() {
    cancelTimers();
    super.onPause();
    uiHelper.onPause();
  }

  /**
   * The limit is lowered before super.onResume so the base class sees it during this resume.
   */
  @Override
  public void onResume() {
    // Play services not available: no automatic sign-in
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != 0)
      getGamesHelper().setMaxAutoSignInAttempts(0);

    super.onResume();
    uiHelper.onResume();

    // Every resume drops any board in progress and redraws the start screen, after rechecking
    // achievements.
    resetStartScreen();
  }
}
