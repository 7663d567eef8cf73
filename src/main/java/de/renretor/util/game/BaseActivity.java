/*
 * Gives an activity a GamesHelper that is created along with it, and forwards sign-in, sign-out
 * and the connection check to that helper's API client. On each resume the helper may try an
 * automatic sign-in. The helper reports results back through the abstract onSignedIn and
 * onSignedOut, which subclasses implement.
 */
package de.renretor.util.game;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An activity signed in to Play Games services through its GamesHelper, which tells it
 * onSignedIn and onSignedOut.
 */
public abstract class BaseActivity extends Activity {
  /**
   * Created during construction, before onCreate, so getApiClient is never null.
   */
  private final GamesHelper gamesHelper = new GamesHelper(this);

  public abstract void onSignedIn();

  public abstract void onSignedOut();

  public GamesHelper getGamesHelper() {
    return gamesHelper;
  }

  public GoogleApiClient getApiClient() {
    return gamesHelper.getApiClient();
  }

  /**
   * Signed in means only that the client is connected.
   */
  public boolean isSignedIn() {
    return gamesHelper.getApiClient().isConnected();
  }

  public void signIn() {
    gamesHelper.signIn();
  }

  public void signOut() {
    gamesHelper.signOut();
  }

  public void enableDebugLog(boolean enabled) {
    gamesHelper.debugLog = enabled;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs after super.onResume, so an automatic sign-in can call onSignedIn once the activity is
    // resumed.
    gamesHelper.onResume();
  }
}
