package b1;

/** Told when the remote-input keyboards hide (true: show the keyboard button again) or show (false). */
public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean visible);
}
