// Plain stand-in for Play services' availability check; this host has no Play services to check.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
  /** 0: Play services are present. */
  public static int isGooglePlayServicesAvailable(Context context) {
    // Fixed 0, unlike the real device check.
    return 0;
  }
}
