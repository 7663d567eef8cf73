/*
 * Loads font.ttf from the app's assets into a final typeface when the cache is constructed, for
 * views to read afterwards.
 */
package de.renretor.concentration;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the game's one font from the assets.
 */
public class FontCache {
  public final Typeface typeface;

  public FontCache(Context context) {
    typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
  }
}
