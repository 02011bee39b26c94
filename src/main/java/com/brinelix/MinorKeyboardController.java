package com.brinelix;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.View;

/** The bar of modifier keys (Shift, Ctrl, Alt, Win), Esc, Tab and the key that opens the major keyboard. */
public class MinorKeyboardController {
    public final KeyboardViewWithBackHandling view;
    public final Keyboard keyboard;

    public MinorKeyboardController(Context context, KeyboardViewWithBackHandling view) {
        this.view = view;
        this.keyboard = new Keyboard(context, R.xml.keyboard_special_minor);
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
