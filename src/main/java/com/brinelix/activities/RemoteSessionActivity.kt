/*
 * Hosts a remote desktop session screen. It binds to SessionService, registers itself as the
 * sharing, renderer and status listener, shows incoming frames in a zoomable PhotoView, and routes
 * touch and keyboard input back through the service. onCreate builds the views and input handlers
 * and starts the bind; onServiceConnected then attaches the renderer and input once a session
 * exists. Renderer callbacks fill a reused Bitmap and post view updates to the UI thread. A
 * bottom-anchored settings dialog, rebuilt on each open, handles quality, monitor choice, key
 * combos, restart and disconnect, and onDestroy detaches the listener, closes the session and
 * unbinds.
 */
package com.brinelix.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import app.databinding.ButtonBarBinding
import app.databinding.RemoteDesktopBinding
import app.ui.callbacks.BaseActivity
import app.ui.callbacks.DesktopBitmapUpdater
import app.ui.callbacks.MonitorSelectionListener
import app.ui.callbacks.SessionDialogClickListener
import app.ui.callbacks.SessionViewRefresher
import app.ui.callbacks.UiTaskDispatcher
import b1.PhotoViewController
import b1.SessionBinder
import b1.KeyboardVisibilityListener
import com.brinelix.MajorKeyboardController
import com.brinelix.MinorKeyboardController
import com.brinelix.R
import com.brinelix.RendererInputHandler
import com.brinelix.SessionService
import com.brinelix.SpecialInputController
import com.brinelix.fcc.DesktopGrabber
import com.brinelix.fcc.DesktopInput
import com.brinelix.fcc.DesktopRenderer
import com.brinelix.fcc.DesktopRendererListener
import com.brinelix.fcc.DesktopSharingListener
import remote.ui.PlayerControlListener
import u1.SessionStatusListener
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher
import androidx.core.content.ContextCompat
import java.nio.ByteBuffer

class RemoteSessionActivity : BaseActivity(), PlayerControlListener, KeyboardVisibilityListener,
    ServiceConnection, DesktopSharingListener, DesktopRendererListener, SessionStatusListener {

    lateinit var binding: RemoteDesktopBinding
    /**
     * Both are recreated on every onClickMore call, so they refer to the most recently opened
     * settings menu; they stay null until the first open.
     */
    var settingsMenuBinding: ButtonBarBinding? = null
    var settingsDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Set in onServiceConnected; every method that dereferences it with !! assumes the bind has
     * already completed.
     */
    @JvmField var sessionBinder: SessionBinder? = null

    /**
     * Position to preselect in the monitor spinner; 0 is the prompt entry that setupMonitorSpinner
     * adds first.
     */
    @JvmField var selectedMonitor = DEFAULT_INDEX
    /**
     * Last quality level chosen; onClickMore highlights button4, button2 or button3 for 1, 2 or 3,
     * so the default of 2 marks button2.
     */
    var quality = 2

    // Desktop view and remote input handlers
    lateinit var desktopRendererUi: PhotoView
    lateinit var desktopRendererUiAttach: PhotoViewAttacher
    lateinit var mouseEmulationListener: RendererInputHandler
    lateinit var photoDoubleClickListener: PhotoViewController
    lateinit var keyboardHandler: SpecialInputController
    /**
     * Reused across frames and replaced only when the size of an incoming frame differs from it.
     */
    var desktopBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_remote_session)
        binding.setViewModel(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val prefs = appManager.preferences
        if (prefs.getBoolean("stay_awake", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // The connection callback is delivered on the main thread after onCreate returns, so the
        // handlers created below already exist when onServiceConnected uses them.
        bindService(Intent(this, SessionService::class.java), this, Context.BIND_AUTO_CREATE)

        desktopRendererUi = binding.remoteDesktopRenderer
        // The cast assumes the PhotoView's implementation is a PhotoViewAttacher and throws
        // ClassCastException otherwise.
        desktopRendererUiAttach = desktopRendererUi.iPhotoViewImplementation as PhotoViewAttacher
        mouseEmulationListener = RendererInputHandler(desktopRendererUi)
        photoDoubleClickListener = PhotoViewController(desktopRendererUiAttach)
        desktopRendererUiAttach.setOnDoubleTapListener(photoDoubleClickListener)

        val minorKeys = MinorKeyboardController(this, binding.keyboardMinor)
        val majorKeys = MajorKeyboardController(this, binding.keyboardMajor)
        keyboardHandler = SpecialInputController(this, minorKeys, majorKeys, binding.keyboardHack, this)
    }

    override fun onDestroy() {
        val sessionService = sessionBinder?.service
        if (sessionService != null) {
            // Removing the listener before closing the session keeps sharing callbacks from
            // reaching this activity once it is gone.
            sessionService.desktopSharing?.let { it.getListener().removeListener(this) }
            sessionService.closeSession()
        }
        unbindService(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        var consumed = false
        // Back first swaps the major keyboard for the regular one, then closes the minor keyboard;
        // only when neither is shown does it ask to disconnect.
        if (keyboardHandler.isMajorKeyboardShown()) {
            keyboardHandler.hideMajorKeyboard()
            keyboardHandler.showKeyboard()
            consumed = true
        } else if (keyboardHandler.isMinorKeyboardShown()) {
            keyboardHandler.hideMinorKeyboard()
            consumed = true
        }

        if (consumed) return
        showDisconnectConfirmation()
    }

    override fun onClickToggleZoom(view: View) {
        // Toggles between 1x and 2.5x: a pinch-zoomed scale of 1.8 goes to 2.5, while a scale of
        // 2.5 or 3.0 goes back to 1.
        if (desktopRendererUi.scale > 2.0f) {
            desktopRendererUi.setScale(1f, true)
            binding.zoomButton.setImageResource(R.drawable.ic_zoom_in)
        } else {
            desktopRendererUi.setScale(2.5f, true)
            binding.zoomButton.setImageResource(R.drawable.ic_zoom_out)
        }
    }

    override fun onClickMore(view: View) {
        val dialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this)
        // A fresh dialog and binding are built on each tap, so the quality highlight and the
        // monitor list reflect the current state.
        settingsDialog = dialogBuilder.create()

        val layoutInflater = LayoutInflater.from(this)
        settingsMenuBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.rm_session_settings_menu,
            null,
            false
        )
        settingsMenuBinding!!.setViewModel(this)

        settingsDialog!!.setCancelable(true)
        // Use the settings layout as the dialog's content view
        settingsDialog!!.setView(settingsMenuBinding!!.root)

        val activeColor = ContextCompat.getColor(this, R.color.colorAccent)
        val inactiveColor = ContextCompat.getColor(this, R.color.white)

        // All three quality buttons are reset before the current one is highlighted, so only one
        // stands out.
        settingsMenuBinding?.button4?.setTextColor(inactiveColor)
        settingsMenuBinding?.button2?.setTextColor(inactiveColor)
        settingsMenuBinding?.button3?.setTextColor(inactiveColor)

        when (quality) {
            1 -> settingsMenuBinding?.button4?.setTextColor(activeColor)
            2 -> settingsMenuBinding?.button2?.setTextColor(activeColor)
            3 -> settingsMenuBinding?.button3?.setTextColor(activeColor)
        }

        setupMonitorSpinner()

        // These buttons are disabled when the remote OS version mentions "mac"
        val osVersion = sessionBinder!!.service.connectionInfo?.getRemoteOSVersion()
        // A null OS version counts as supported, because the let yields null and null != true.
        val supportsSpecial = osVersion?.let { it.contains("mac") } != true
        settingsMenuBinding?.button1?.setEnabled(supportsSpecial)
        settingsMenuBinding?.button7?.setEnabled(supportsSpecial)

        // Anchors the dialog at the bottom of the screen; a Dialog has its window once it is
        // constructed, so the !! holds here.
        val window = settingsDialog!!.window!!
        val windowAttr = window.getAttributes()
        windowAttr.gravity = Gravity.BOTTOM
        window.setAttributes(windowAttr)

        settingsDialog!!.show()
    }

    override fun onClickTerminateSession(view: View) {
        settingsDialog?.cancel()
        showDisconnectConfirmation()
    }

    override fun onClickKeyboard(view: View) {
        keyboardHandler.showKeyboard()
        // Hides the menu bar (rlMenu) while the soft keyboard is up.
        onKeyboardVisibilityChanged(false)
    }

    override fun onClickRestart(view: View) {
        settingsDialog?.cancel()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.rm_session_restart_title)
        builder.setMessage(R.string.rm_session_restart_message)
        builder.setPositiveButton(
            android.R.string.yes,
            SessionDialogClickListener(this, 1)
        )
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        val binder = service as SessionBinder
        sessionBinder = binder

        val sessionService = binder.service
        // Registers for sharing events even when no session exists yet, so later renderer and
        // input notifications still arrive here.
        sessionService.desktopSharing.getListener().addListener(this)
        // With a running session, the current renderer is re-attached and asked to rerender, so a
        // frame appears without waiting for the next change.
        if (sessionService.session != null) {
            val renderer = sessionService.desktopSharing.getRenderer()
            if (renderer != null) {
                renderer.getListener().setListener(this)
                renderer.rerender()
            }
            setDesktopInput(sessionService.desktopSharing.getInput())
            mouseEmulationListener.controlling = true
            photoDoubleClickListener.viewingOnly = false
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    override fun onDesktopSharingRendererSet(renderer: DesktopRenderer?) {
        // Hands the renderer to UiTaskDispatcher on the UI thread; runOnUiThread runs it at once
        // if already on that thread, otherwise it posts it.
        runOnUiThread(UiTaskDispatcher(this, renderer))
    }

    override fun onDesktopGrabberSet(grabber: DesktopGrabber) {}

    override fun onDesktopRendererSamplesNotification(
        timestamp: Long,
        samples: ByteBuffer?,
        width: Int,
        height: Int
    ) {
        val bmp = desktopBitmap
        // A new bitmap is needed for the first frame or for any resolution change, for example
        // 1920x1080 switching to 1280x720.
        val needsNewBitmap = bmp == null || bmp.width != width || bmp.height != height

        if (needsNewBitmap) {
            if (bmp != null) {
                // The old bitmap is passed to DesktopBitmapUpdater with 0 and the new one with 1;
                // when posted from another thread, both run on the UI thread in this order.
                runOnUiThread(DesktopBitmapUpdater(this, bmp, 0))
            }
            val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            desktopBitmap = newBitmap
            runOnUiThread(DesktopBitmapUpdater(this, newBitmap, 1))
        }

        // copyPixelsFromBuffer needs at least width*height*4 bytes for ARGB_8888 (8,294,400 for
        // 1920x1080) and throws if the buffer holds fewer; a null samples buffer throws at !!.
        desktopBitmap!!.copyPixelsFromBuffer(samples!!)
        runOnUiThread(SessionViewRefresher(this, 2))
    }

    override fun onDesktopSharingInputSet(input: DesktopInput?) {
        runOnUiThread(UiTaskDispatcher(this, input))
    }

    override fun joinSessionById(password: String) {}

    override fun onQualityChanged(newQuality: Int) {
        // Requires a connected service; the level is stored first so the next settings menu
        // highlights it.
        val sessionService = sessionBinder!!.service
        quality = newQuality
        settingsDialog?.cancel()
        sessionService.desktopSharing.setQuality(newQuality)
    }

    override fun onSendKeys(action: Int) {
        val sessionService = sessionBinder!!.service
        settingsDialog?.cancel()
        // Action 1 sends Ctrl+Alt+Del, 2 sends Ctrl+Esc and 0 sends Alt+Tab; any other value only
        // closes the dialog.
        when (action) {
            1 -> sessionService.desktopSharing.sendCtrlAltDel()
            2 -> sessionService.desktopSharing.sendCtrlEsc()
            0 -> sessionService.desktopSharing.sendAltTab()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshKeyboardState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resume and configuration changes both reset the keyboard state through
        // refreshKeyboardState.
        refreshKeyboardState()
    }

    override fun onKeyboardVisibilityChanged(show: Boolean) {
        binding.rlMenu.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun setDesktopInput(input: DesktopInput?) {
        // The same input, possibly null, goes to the keyboard and touch handlers; refresh lets the
        // keyboard handler pick up the new input.
        keyboardHandler.input = input
        keyboardHandler.refresh()
        mouseEmulationListener.input = input
    }

    fun setupMonitorSpinner() {
        val sessionService = sessionBinder!!.service
        // A count of 3 yields the prompt, the all-monitors entry, then monitors 1 and 2; the loop
        // starts at 1, so count-1 numbered entries follow the all entry.
        if (sessionService.desktopSharing.getMonitorCount() != -1) {
            val monitors = ArrayList<String>()
            monitors.add(getString(R.string.rm_session_monitor_select))
            monitors.add(getString(R.string.rm_session_monitor_selection_all))
            for (i in 1 until sessionService.desktopSharing.getMonitorCount()) {
                monitors.add(getString(R.string.rm_session_monitor_selection, i))
            }

            val monitorAdapter = android.widget.ArrayAdapter(
                this,
                R.layout.rm_select_monitor_spinner_item,
                monitors
            )

            settingsMenuBinding?.spinner?.setAdapter(monitorAdapter)
            // selectedMonitor indexes this list, so its default of 0 shows the prompt.
            settingsMenuBinding?.spinner?.setSelection(selectedMonitor)
            settingsMenuBinding?.spinner?.setVisibility(View.VISIBLE)
            settingsMenuBinding?.divider?.setVisibility(View.VISIBLE)
            // The listener gets the session service so that a choice made in the spinner can be
            // applied to the session.
            settingsMenuBinding?.spinner?.setOnItemSelectedListener(
                MonitorSelectionListener(
                    this,
                    sessionService
                )
            )
        } else {
            // Monitor count is not known yet; try again shortly
            Handler().postDelayed(
                SessionViewRefresher(this, 1),
                500L
            )
        }
    }

    fun refreshKeyboardState() {
        // Returns the screen to its base state, with no extra keyboards and the menu bar shown,
        // and schedules a SessionViewRefresher with 0 after 500 ms.
        keyboardHandler.refresh()
        keyboardHandler.hideMajorKeyboard()
        keyboardHandler.hideMinorKeyboard()
        binding.rlMenu.setVisibility(View.VISIBLE)
        Handler().postDelayed(
            SessionViewRefresher(this, 0),
            500L
        )
    }

    /**
     * Used by both the back press and the terminate button; the positive button goes to
     * SessionDialogClickListener with 0, while onClickRestart passes 1.
     */
    fun showDisconnectConfirmation() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.session_disconnect_title)
        builder.setMessage(R.string.session_disconnect_message)
        builder.setPositiveButton(
            android.R.string.yes,
            SessionDialogClickListener(this, 0)
        )
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
