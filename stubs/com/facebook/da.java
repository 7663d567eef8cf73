// Plain stand-in for the Facebook SDK's lifecycle helper; with no Facebook session here, each call
// does nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.b;

public class da {
  public da(Activity activity, cp callback) {
  }

  public void a(Bundle savedInstanceState) {
  }

  public void a() {
  }

  public void b() {
  }

  public void c() {
  }

  public void a(int requestCode, int resultCode, Intent data, b callback) {
  }
}
