// Plain stand-in for the Play Games services API client, as the real one needs Play services on
// the device. There is no account screen here: connect() connects at once and tells its callbacks.
package com.google.android.gms.common.api;

public class GoogleApiClient {
  public interface Callbacks {
    void onConnected();
  }

  private final Callbacks callbacks;
  private boolean connected;

  public GoogleApiClient(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  /**
   * The real client returns at once and calls back later.
   */
  public void connect() {
    connected = true;
    callbacks.onConnected();
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }
}
