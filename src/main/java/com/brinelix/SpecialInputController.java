package com.brinelix;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import b1.KeyboardVisibilityListener;

import com.brinelix.fcc.DesktopInput;

/**
 * Keyboard input for the remote desktop: keys typed into the capture view go to DesktopInput; the minor bar latches
 * modifiers and opens the major keyboard of special keys. Key codes of the keyboard xmls: positive codes are Windows
 * virtual keys, negative codes the modifiers, combinations and the major-keyboard key below.
 */
public class SpecialInputController implements KeyboardView.OnKeyboardActionListener, View.OnKeyListener {
    public static final int CODE_SHIFT = -100;
    public static final int CODE_CONTROL = -101;
    public static final int CODE_ALT = -102;
    public static final int CODE_SUPER = -103;
    public static final int CODE_MAJOR_KEYBOARD = -110;
    public static final int CODE_CTRL_ALT_DEL = -120;
    public static final int CODE_ALT_TAB = -121;
    public static final int CODE_CTRL_ESC = -122;

    public class CallbackImpl implements KeyboardCaptureHack.Callback {
        public void onKeyboardHidden() {
            SpecialInputController.this.onKeyboardHidden();
        }
    }

    public class BackKeyCallback implements KeyboardViewWithBackHandling.Callback {
        public void onKeyboardHidden() {
            SpecialInputController.this.onKeyboardHidden();
        }
    }

    public final Context context;
    public final MinorKeyboardController minorKeyboard;
    public final MajorKeyboardController majorKeyboard;
    public final View keyboardHack;
    public final KeyboardVisibilityListener listener;
    public DesktopInput input;
    public boolean shift;
    public boolean control;
    public boolean alt;
    public boolean superKey;

    public SpecialInputController(Context context, MinorKeyboardController minorKeyboard,
                                  MajorKeyboardController majorKeyboard, View keyboardHack,
                                  KeyboardVisibilityListener listener) {
        this.context = context;
        this.minorKeyboard = minorKeyboard;
        this.majorKeyboard = majorKeyboard;
        this.keyboardHack = keyboardHack;
        this.listener = listener;
        ((KeyboardCaptureHack) keyboardHack).setCallback(new CallbackImpl());
        ((KeyboardViewWithBackHandling) minorKeyboard.view).setCallback(new BackKeyCallback());
        minorKeyboard.view.setOnKeyboardActionListener(this);
        majorKeyboard.view.setOnKeyboardActionListener(this);
        keyboardHack.setOnKeyListener(this);
    }

    public void refresh() {
        releaseModifiers();
        if (input == null) {
            hideMajorKeyboard();
            hideMinorKeyboard();
        }
    }

    /** Shows the soft keyboard on the capture view and the minor bar. */
    public void showKeyboard() {
        keyboardHack.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(keyboardHack, InputMethodManager.SHOW_FORCED);
        minorKeyboard.show();
    }

    public void hideMajorKeyboard() {
        majorKeyboard.hide();
    }

    public void hideMinorKeyboard() {
        minorKeyboard.hide();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyboardHack.getWindowToken(), 0);
    }

    public boolean isMajorKeyboardShown() {
        return majorKeyboard.isShown();
    }

    public boolean isMinorKeyboardShown() {
        return minorKeyboard.isShown();
    }

    /** Back while the soft keyboard or the minor bar had the focus: the keyboards are gone. */
    public void onKeyboardHidden() {
        if (majorKeyboard.isShown()) {
            // the soft keyboard is down while the major keyboard shows; Back returns to it (handleBackPressed)
            return;
        }
        minorKeyboard.hide();
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(true);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        DesktopInput input = this.input;
        if (input == null || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            String characters = event.getCharacters();
            for (int i = 0; characters != null && i < characters.length(); i++) {
                input.sendKey(characters.charAt(i));
            }
            releaseModifiers();
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int virtualKey = toVirtualKey(keyCode);
        if (virtualKey != 0) {
            input.sendSpecialKey(virtualKey);
        } else {
            int unicode = event.getUnicodeChar();
            if (unicode == 0) {
                return false;
            }
            input.sendKey(unicode);
        }
        releaseModifiers();
        return true;
    }

    /** Windows virtual key of the Android keys that have no character, else 0. */
    public static int toVirtualKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: return 0x08;
            case KeyEvent.KEYCODE_TAB: return 0x09;
            case KeyEvent.KEYCODE_ENTER: return 0x0D;
            case KeyEvent.KEYCODE_ESCAPE: return 0x1B;
            case KeyEvent.KEYCODE_PAGE_UP: return 0x21;
            case KeyEvent.KEYCODE_PAGE_DOWN: return 0x22;
            case KeyEvent.KEYCODE_MOVE_END: return 0x23;
            case KeyEvent.KEYCODE_MOVE_HOME: return 0x24;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 0x25;
            case KeyEvent.KEYCODE_DPAD_UP: return 0x26;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 0x27;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 0x28;
            case KeyEvent.KEYCODE_INSERT: return 0x2D;
            case KeyEvent.KEYCODE_FORWARD_DEL: return 0x2E;
            default:
                if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
                    return 0x70 + keyCode - KeyEvent.KEYCODE_F1;
                }
                return 0;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        DesktopInput input = this.input;
        if (primaryCode == CODE_MAJOR_KEYBOARD) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyboardHack.getWindowToken(), 0);
            majorKeyboard.show();
            return;
        }
        if (input == null) {
            return;
        }
        switch (primaryCode) {
            case CODE_SHIFT:
                shift = !shift;
                input.sendShift(shift);
                return;
            case CODE_CONTROL:
                control = !control;
                input.sendControl(control);
                return;
            case CODE_ALT:
                alt = !alt;
                input.sendAlt(alt);
                return;
            case CODE_SUPER:
                superKey = !superKey;
                input.sendSuper(superKey);
                return;
            case CODE_CTRL_ALT_DEL:
                input.sendCtrlAltDel();
                break;
            case CODE_ALT_TAB:
                input.sendAltTab();
                break;
            case CODE_CTRL_ESC:
                input.sendCtrlEsc();
                break;
            default:
                if (primaryCode > 0) {
                    input.sendSpecialKey(primaryCode);
                }
        }
        releaseModifiers();
    }

    /** Latched modifiers apply to the next key only. */
    public void releaseModifiers() {
        DesktopInput input = this.input;
        if (input != null) {
            if (shift) {
                input.sendShift(false);
            }
            if (control) {
                input.sendControl(false);
            }
            if (alt) {
                input.sendAlt(false);
            }
            if (superKey) {
                input.sendSuper(false);
            }
        }
        shift = control = alt = superKey = false;
        for (Keyboard.Key key : minorKeyboard.keyboard.getKeys()) {
            key.on = false;
        }
        minorKeyboard.view.invalidateAllKeys();
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
