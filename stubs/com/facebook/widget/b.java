// Plain stand-in for the Facebook SDK's dialog callback; there is no Facebook session here.
package com.facebook.widget;

public interface b {
}
