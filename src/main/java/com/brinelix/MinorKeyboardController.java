package com.brinelix;

import android.content.Context;

/** The bar of modifier keys (Shift, Ctrl, Alt, Win), Esc, Tab and the key that opens the major keyboard. */
public class MinorKeyboardController extends MajorKeyboardController {
    public MinorKeyboardController(Context context, KeyboardViewWithBackHandling view) {
        super(context, view, R.xml.keyboard_special_minor);
    }
}
