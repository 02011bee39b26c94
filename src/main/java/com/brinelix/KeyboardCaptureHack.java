package com.brinelix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * a do-nothing view that captures key events and passes the released back key to its callback
 */
public class KeyboardCaptureHack extends View {

  public interface Callback {
  }

  public Callback callback;

  @Override
  public void onDraw(final Canvas canvas) {
    // nothing to paint for this dummy view
  }

  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    Log.i("BrinelixKeyboardHack", "onKeyPreIme:" + event);

    // Only the release of the back key notifies the callback. The event is still passed to super,
    // so it is not consumed here.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
      // The callback must be a SpecialInputController.CallbackImpl. Any other Callback
      // implementation throws ClassCastException.
      if (callback != null) {
        ((SpecialInputController.CallbackImpl) callback).onKeyboardHidden();
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }

  @Override
  public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
    // request an input method without the extracted text UI
    outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    return super.onCreateInputConnection(outAttrs);
  }

  public KeyboardCaptureHack(final Context context,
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
