/*
 * Decides from counters in the activity's private preferences whether to ask for a rating, then
 * builds the dialog entirely in code. show() records the time of the first call and the number of
 * calls on every call, and only then checks them against days and calls and the rating_never flag.
 * The dialog holds a title, a text of fixed width and a row of three buttons. Each button's
 * listener may set rating_never, may start the store intent, and always dismisses the dialog.
 */
package de.renretor.concentration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the player to rate the app once the given days and calls of show() have passed. Rate opens
 * the app's store page, Later asks again next time, and after Rate or No it never asks again.
 */
public class RatingDialog {
  private final String packageName;
  private final int days;
  private final int calls;
  private final Drawable background;
  private final int buttonBackground;
  private final String title;
  /**
   * titleSize, textSize, textWidth, buttonTextSize and padding are all used as pixels, since the
   * text sizes are set with COMPLEX_UNIT_PX.
   */
  private final float titleSize;
  private final String text;
  private final float textSize;
  private final float textWidth;
  private final String noText;
  private final String laterText;
  private final String rateText;
  private final float buttonTextSize;
  private final float padding;

  public RatingDialog(String packageName, int days, int calls, Drawable background,
      int buttonBackground, String title, float titleSize, String text, float textSize,
      float textWidth, String noText, String laterText, String rateText, float buttonTextSize,
      float padding) {
    this.packageName = packageName;
    this.days = days;
    this.calls = calls;
    this.background = background;
    this.buttonBackground = buttonBackground;
    this.title = title;
    this.titleSize = titleSize;
    this.text = text;
    this.textSize = textSize;
    this.textWidth = textWidth;
    this.noText = noText;
    this.laterText = laterText;
    this.rateText = rateText;
    this.buttonTextSize = buttonTextSize;
    this.padding = padding;
  }

  public void show(Activity activity) {
    // getPreferences is private to the calling activity's class, so every activity class keeps its
    // own counters.
    SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
    long now = System.currentTimeMillis();
    // The first call stores now, and every later call keeps the time stored then.
    long firstCall = preferences.getLong("rating_first_call", now);
    int callCount = preferences.getInt("rating_calls", 0) + 1;
    // Written before the check below, so every call counts, even when nothing is shown or
    // rating_never is set.
    preferences.edit().putLong("rating_first_call", firstCall).putInt("rating_calls", callCount)
        .apply();
    // The dialog shows from call calls + 1 onward; for example, with calls 2 it first appears on
    // the third call. The long literal keeps days * 86400000 from overflowing an int, which would
    // happen from 25 days up.
    if (preferences.getBoolean("rating_never", false) || callCount <= calls
        || now - firstCall < days * 86400000L)
      return;

    Dialog dialog = new Dialog(activity);
    // The title is drawn as a label instead, so the window's own title bar is removed.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackground(background);
    layout.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
    layout.addView(label(activity, title, titleSize));
    TextView textView = label(activity, text, textSize);
    // A fixed width makes long text wrap instead of widening the dialog.
    textView.setWidth((int) textWidth);
    layout.addView(textView);

    LinearLayout buttons = new LinearLayout(activity);
    // The order No, Later, Rate sets the child indexes 0, 1 and 2 that the tests click.
    buttons.addView(button(activity, dialog, noText, null, true));
    buttons.addView(button(activity, dialog, laterText, null, false));
    buttons.addView(button(activity, dialog, rateText,
        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), true));
    layout.addView(buttons);
    dialog.setContentView(layout);
    dialog.show();
  }

  private TextView label(Activity activity, String text, float size) {
    TextView label = new TextView(activity);
    label.setText(text);
    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    return label;
  }

  private Button button(final Activity activity, final Dialog dialog, String text,
      final Intent intent, final boolean never) {
    Button button = new Button(activity);
    button.setText(text);
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    button.setBackgroundResource(buttonBackground);
    button.setOnClickListener(v -> {
      // Later passes false, so the next show() that meets the thresholds asks again.
      if (never)
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("rating_never", true)
            .apply();
      if (intent != null)
        activity.startActivity(intent);
      dialog.dismiss();
    });
    return button;
  }
}
