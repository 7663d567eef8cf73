/*
 * Owns one API client and acts as its callbacks, turning onConnected into the activity's
 * onSignedIn. On resume it connects by itself only while the count of automatic attempts is below
 * the maximum. signIn and signOut connect and disconnect directly without touching that count. Log
 * lines appear only when debugLog is set.
 */
package de.renretor.util.game;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Owns the API client. On resume it signs in by itself while fewer than the maximum automatic
 * attempts were made; signIn and signOut are the user's.
 */
public class GamesHelper implements GoogleApiClient.Callbacks {
  private final BaseActivity activity;
  private final GoogleApiClient apiClient = new GoogleApiClient(this);
  /**
   * Defaults to 0, so there is no automatic sign-in until setMaxAutoSignInAttempts is called.
   */
  private int maxAutoSignInAttempts;
  /**
   * Never reset, so automatic attempts used up early stay used up, even after the user signs out
   * and back in.
   */
  private int autoSignInAttempts;
  /**
   * Set through BaseActivity.enableDebugLog.
   */
  boolean debugLog;

  GamesHelper(BaseActivity activity) {
    this.activity = activity;
  }

  public GoogleApiClient getApiClient() {
    return apiClient;
  }

  public void setMaxAutoSignInAttempts(int max) {
    maxAutoSignInAttempts = max;
  }

  void onResume() {
    // Skipped while connected, so a resume that finds the client connected does not use up an
    // attempt.
    if (!apiClient.isConnected() && autoSignInAttempts < maxAutoSignInAttempts) {
      autoSignInAttempts++;
      log("automatic sign-in, attempt " + autoSignInAttempts);
      apiClient.connect();
    }
  }

  void signIn() {
    log("sign-in");
    apiClient.connect();
  }

  void signOut() {
    log("sign-out");
    apiClient.disconnect();
    // Called directly, because the callbacks offer no disconnected event.
    activity.onSignedOut();
  }

  @Override
  public void onConnected() {
    log("signed in");
    activity.onSignedIn();
  }

  private void log(String message) {
    if (debugLog)
      Log.d("GamesHelper", message);
  }
}
