/*
 * KeyboardView that spots a released back key before the input method handles it. It tells the
 * callback that the keyboard is hidden, then passes the event on to the superclass.
 */
package com.brinelix;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyboardViewWithBackHandling extends KeyboardView {

  public interface Callback {

  }

  public Callback callback;

  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    // Only ACTION_UP fires the callback, so one back press gives one notification, and a null
    // callback is skipped.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      if (callback != null) {
        ((SpecialInputController.BackKeyCallback) callback).onKeyboardHidden();
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }

  public KeyboardViewWithBackHandling(final Context context,
                                      final AttributeSet attrs) {
    super(context, attrs);
  }

  public Callback getCallback() {
    return callback;
  }

  public void setCallback(final Callback callback) {
    this.callback = callback;
  }
}
