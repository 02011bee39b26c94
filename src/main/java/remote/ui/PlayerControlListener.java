/*
 * Callbacks from the player controls: a quality and a key action as integers, and click handlers
 * that each get the clicked view.
 */
package remote.ui;

import android.view.View;

public interface PlayerControlListener {

  void onQualityChanged(int quality);

  void onSendKeys(int action);

  void onClickKeyboard(View view);

  void onClickMore(View view);

  void onClickRestart(View view);

  void onClickTerminateSession(View view);

  void onClickToggleZoom(View view);
}
