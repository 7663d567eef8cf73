// Plain stand-in for the Facebook SDK's dialogs; there is no Facebook session here.
package com.facebook.widget;

public class FacebookDialog {
  public interface Callback {
  }
}
