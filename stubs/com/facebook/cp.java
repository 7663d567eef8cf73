// Plain stand-in for the Facebook SDK's session status callback; there is no Facebook session here.
package com.facebook;

public interface cp {
}
