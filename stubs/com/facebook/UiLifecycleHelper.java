// Plain stand-in for the Facebook SDK's lifecycle helper; with no Facebook session here, each call
// does nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
  public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data,
      FacebookDialog.Callback callback) {
  }
}
