package com.brinelix;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

/** The keyboard of special keys: F-keys, Esc, Tab, navigation keys, arrows and the system key combinations. */
public class MajorKeyboardController {
    public final KeyboardView view;
    public final Keyboard keyboard;

    public MajorKeyboardController(Context context, KeyboardView view) {
        this(context, view, R.xml.keyboard_special_major);
    }

    protected MajorKeyboardController(Context context, KeyboardView view, int layoutId) {
        this.view = view;
        this.keyboard = new Keyboard(context, layoutId);
        view.setKeyboard(keyboard);
        view.setPreviewEnabled(false);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return view.getVisibility() == View.VISIBLE;
    }
}
