// Plain stand-in for the Facebook SDK's session; there is no Facebook session here.
package com.facebook;

public class Session {
  public interface StatusCallback {
  }
}
