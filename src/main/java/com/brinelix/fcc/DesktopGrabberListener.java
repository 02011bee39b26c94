/*
 * Receives mouse and keyboard events from a DesktopGrabber; keyboard handling may throw
 * IOException back to the grabber.
 */
package com.brinelix.fcc;

import input.KeyboardInputEvent;
import input.MouseInputEvent;

import java.io.IOException;

public interface DesktopGrabberListener {
    void onMouseInput(MouseInputEvent mouseInputEvent);
    void onKeyboardInput(KeyboardInputEvent keyboardInputEvent) throws IOException;
}
