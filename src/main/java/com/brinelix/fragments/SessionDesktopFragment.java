/*
 * Shows a remote desktop stream in a zoomable photo view and passes touch and on-screen keyboard
 * input back to the session while the local client holds control. onBound registers this fragment
 * with the session, the desktop sharing and the screen-share controller, then attaches the current
 * renderer and input. unbind removes those registrations and detaches both again. Frames arrive
 * from the renderer and are copied into one shared bitmap under the fragment's lock, while every
 * view change is posted to the UI thread. The options menu starts or stops sharing the local
 * screen and stops device control.
 */
package com.brinelix.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import b1.KeyboardVisibilityListener;
import b1.PhotoViewController;

import app.ui.callbacks.SessionTaskRunnable;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.KeyboardViewWithBackHandling;
import com.brinelix.LoginResult;
import com.brinelix.MajorKeyboardController;
import com.brinelix.MinorKeyboardController;
import com.brinelix.R;
import com.brinelix.RendererInputHandler;
import com.brinelix.SpecialInputController;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopRendererListener;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.DesktopSharingListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;

import j1.ScreenShareController;

import java.nio.ByteBuffer;

import app.ui.SessionFragment;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SessionDesktopFragment extends SessionFragment implements
        View.OnClickListener,
        DesktopSharingListener,
        DesktopRendererListener,
        SessionListener,
        ScreenShareController.ScreenShareListener,
        KeyboardVisibilityListener {

    public DesktopSharing sharing;
    public Session session;
    public DesktopRenderer renderer;
    /**
     * Id of the local client as of the last updateControlState; onSessionClientUpdated compares
     * against it, and it stays 0 until the first update.
     */
    public int clientId = 0;
    public RendererInputHandler rendererInputHandler;
    public Button keyboardButton = null;
    public SpecialInputController inputController;
    public PhotoView photoView;
    public PhotoViewController photoViewController;
    public MenuItem shareMenuItem;
    public MenuItem controlMenuItem;
    /**
     * Set by the share menu action: true when a share is asked for, false when it is stopped.
     */
    public boolean shareRequested;

    public SessionDesktopFragment() {
        // Without this the framework never calls onCreateOptionsMenu, so the share and control
        // items would not exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void unbind() {
        // Copies the fields into locals first, so the checks below work on one snapshot. The
        // controller is looked up through the binder because no field holds it. The view must
        // already exist, since keyboardButton and photoView are dereferenced without null checks.
        Log.i("BrinelixSessionDeskto", "resetSessionBinder()");
        DesktopSharing sharing = this.sharing;
        Session session = this.session;
        DesktopRenderer renderer = this.renderer;
        ScreenShareController controller = null;
        if(binder != null && binder.service != null) {
            controller = binder.service.getScreenControl();
        }

        if (sharing != null) {
            sharing.getListener().removeListener(this);
        }

        if (renderer != null) {
            renderer.getListener().setListener(null);
        }

        if (session != null) {
            session.getListener().removeListener(this);
            this.session = null;
        }

        if (controller != null) {
            controller.listeners.removeListener(this);
        }

        // Clearing the renderer shows the no-sharing label and recycles the bitmap. Clearing the
        // input leaves both the keyboard controller and the touch handler with no target.
        applyRenderer(null);
        applyInput(null);

        keyboardButton.setOnClickListener(null);
        photoView.setOnClickListener(null);

        // With no binder, both menu actions in onOptionsItemSelected do nothing.
        binder = null;
    }

    @Override
    public void onBound() {
        // If binder.service is null, the fields keep their old values and nothing is registered.
        // Sharing listeners are added only when both session and sharing exist. The session
        // listener is added by updateControlState, and only when the session has a local client.
        Session session = null;
        DesktopSharing sharing = null;
        ScreenShareController controller = null;
        if(binder.service != null) {
            session = binder.service.session;
            sharing = binder.service.desktopSharing;
            controller = binder.service.getScreenControl();
            this.session = session;
            this.sharing = sharing;
        }
        if (session != null) {
            if (sharing != null) {
                sharing.getListener().addListener(this);
                if (controller != null) {
                    controller.listeners.addListener(this);
                }
                applyRenderer(sharing.getRenderer());
                applyInput(sharing.getInput());
            }
            updateControlState();

            // Requires onCreateView to have run, or keyboardButton is still null here.
            keyboardButton.setOnClickListener(this);

            refreshUi();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_control_screen:
                // Assumes that a non-null binder has a non-null service.
                if (binder != null) {
                    binder.service.stopDeviceControl();
                    refreshUi();
                }
                break;
            case R.id.action_share_screen:
                if (binder == null) {
                    break;
                }
                ScreenShareController screen = binder.service.getScreenControl();
                // An active share is stopped by passing -1 as the presenter. Starting a share
                // instead sets the local client's id as presenter.
                if(screen.active) {
                    shareRequested = false;
                    session.setPresentator(-1);
                } else {
                    SessionClient client = session.getMyClient();
                    // Only a master client may share; a null client passes this check. The event
                    // is still reported as consumed, and the UI is not refreshed.
                    if (client != null && !client.isMaster()) {
                        Toast.makeText(getActivity(), R.string.alert_screensharing_master_only, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Without permission, only the request is made: no presenter is set,
                    // shareRequested keeps its value, and the action still returns true.
                    if(!screen.hasPermission()) {
                        screen.requestPermission(getActivity());
                        break;
                    }
                    shareRequested = true;
                    // With a null client, shareRequested becomes true but no presenter is set.
                    if(client != null) {
                        session.setPresentator(client.getId());
                    }
                }
                refreshUi();
                break;
            default:
                Log.i("BrinelixSessionDeskto", "onOptionsItemSelected default");
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu items are cached so that setShareIcon can change the share icon later; each is
        // null if the menu lacks it.
        shareMenuItem = menu.findItem(R.id.action_share_screen);
        controlMenuItem = menu.findItem(R.id.action_control_screen);

        refreshUi();
    }

    @Override
    public void onDesktopGrabberSet(DesktopGrabber grabber) {
        // NOP
    }

    public Bitmap bitmap = null;

    @Override
    public synchronized void onDesktopRendererSamplesNotification(long presentationTimeUs, ByteBuffer buffer, int width, int height) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Bitmap oldBitmap = bitmap;

        final boolean needToCreateNewBitmap =
                (oldBitmap == null) || (oldBitmap.getWidth() != width) || (oldBitmap.getHeight() != height);

        if (needToCreateNewBitmap) {
            if (oldBitmap != null) {
                // The old bitmap is removed from the view before it is recycled, so the view never
                // draws a recycled bitmap. That runnable is posted ahead of the one that sets the
                // new bitmap.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (photoView != null) {
                            photoView.setImageBitmap(null);
                        }
                        oldBitmap.recycle();
                    }
                });
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The runnable captures this local copy, so a later replacement of the field does not
            // change which bitmap it installs.
            final Bitmap bitmap = this.bitmap;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // view has been destroyed
                    if(photoView == null) {
                        return;
                    }
                    // The first frame of a given size hides both placeholder labels.
                    if (getView() != null) {
                        TextView noSharing = (TextView) getView().findViewById(R.id.desktop_no_sharing);
                        TextView loading = (TextView) getView().findViewById(R.id.desktop_loading);
                        if(noSharing != null) {
                            noSharing.setVisibility(View.GONE);
                        }
                        if(loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                    }
                    photoView.setImageBitmap(bitmap);
                }
            });
        }

        // ARGB_8888 needs width*height*4 bytes, so a 1280x720 frame needs 3,686,400 bytes. The
        // copy runs on the calling thread while holding the lock, and only the redraw is posted.
        this.bitmap.copyPixelsFromBuffer(buffer);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (photoView != null) {
                    photoView.invalidate();
                }
            }
        });
    }

    @Override
    public void onDesktopSharingInputSet(final DesktopInput input) {
        // Sharing callbacks may arrive off the UI thread; they are dropped while the fragment is
        // detached from its activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyInput(input);
            }
        });
    }

    @Override
    public void onDesktopSharingRendererSet(final DesktopRenderer renderer) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyRenderer(renderer);
            }
        });

    }

    public final void applyRenderer(DesktopRenderer provided) {
        // Passing the current renderer again is a no-op, so it is not re-registered or asked to
        // rerender.
        if (this.renderer == provided) {
            return;
        }

        if (this.renderer != null) {
            // The old renderer's listener is cleared first, so its frames stop reaching this
            // fragment.
            this.renderer.getListener().setListener(null);
            this.renderer = null;
        }

        if (getView() != null) {
            // With no renderer, the no-sharing text is shown. With a renderer, the loading text
            // stays until the first frame hides it.
            getView().findViewById(R.id.desktop_no_sharing).setVisibility(provided == null ? View.VISIBLE : View.INVISIBLE);
            getView().findViewById(R.id.desktop_loading).setVisibility(provided == null ? View.INVISIBLE : View.VISIBLE);
        }

        this.renderer = provided;
        if (provided == null) {
            // Dereferences photoView without a check, so the view must have been created.
            photoView.setImageBitmap(null);
            synchronized (this) { // not while the renderer's thread copies a frame into it
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
            }
        } else {
            // The listener is registered before rerender, so any frame that rerender produces
            // reaches this fragment.
            provided.getListener().setListener(this);
            provided.rerender();
        }
    }

    public final void applyInput(DesktopInput provided) {
        Log.i("BrinelixSessionDeskto", "handle input got set");
        // The same input goes to both the keyboard controller and the touch handler; null
        // disconnects both.
        this.inputController.input = provided;
        this.inputController.refresh();
        this.rendererInputHandler.input = provided;
    }

    @Override
    public void onJoinInfoReceived(int count, boolean flag, long value) {
        // nop
    }

    @Override
    public void onMediaSessionAvailable(String mediaSessionId, String participantmediaId) {
        // nop
    }

    public final void refreshLayout() {
        // Runs on resume and on configuration changes. It closes both keyboards and sets the
        // button from the last known control flag. The attacher update is posted 500 ms later on
        // the calling thread's looper and skipped if the attacher is null.
        SpecialInputController spc = inputController;
        spc.refresh();
        spc.hideMajorKeyboard();
        spc.hideMinorKeyboard();
        int button = controlling ? View.VISIBLE : View.GONE;
        keyboardButton.setVisibility(button);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(photoViewImplementation != null) {
                    photoViewImplementation.update();
                }
            }
        }, 500);
    }

    /**
     * Last known control flag; updateControlState compares the new value against it to detect lost
     * control.
     */
    public boolean controlling = false;

    public final void updateControlState() {
        // Logs and returns with nothing changed when there is no session or no local client.
        Session session = this.session;
        if (session == null) {
            Log.e("BrinelixSessionDeskto", "session is null");
            return;
        }
        SessionClient client = session.getMyClient();
        if (client == null) {
            Log.e("BrinelixSessionDeskto", "my client is null");
            return;
        }

        boolean control = client.isControlling();

        // A hidden button while controlling means a keyboard is open, because onClick hides the
        // button when it opens one. For example, if control was true, is now false and the button
        // is GONE, both keyboards are closed.
        if (controlling && !control && keyboardButton.getVisibility() != View.VISIBLE) {
            // user has the keyboard shown on the screen, yet he's no longer controlling
            SpecialInputController spc = inputController;
            if (spc.isMinorKeyboardShown()) {
                spc.refresh();
                spc.hideMinorKeyboard();
            }
            if (spc.isMajorKeyboardShown()) {
                spc.hideMajorKeyboard();
            }
        }

        controlling = control;

        clientId = client.getId();
        // This call registers the fragment as a session listener, including during onBound.
        this.session.getListener().addListener(this);

        int button = control ? View.VISIBLE : View.GONE;
        keyboardButton.setVisibility(button);

        // Control enables touch forwarding and turns off view-only mode in the photo controller;
        // losing control reverses both.
        rendererInputHandler.controlling = control;
        photoViewController.viewingOnly = !control;
    }

    public final void setShareIcon(int iconId) {
        if(shareMenuItem != null) {
            shareMenuItem.setIcon(iconId);
        }
    }

    /**
     * Dereferences getView() without a check, so it must be called while the view exists.
     */
    public final void setNoSharingText(int text) {
        ((TextView) getView().findViewById(R.id.desktop_no_sharing)).setText(text);
    }

    public PhotoViewAttacher photoViewImplementation;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("BrinelixSessionDeskto", "onCreateOptionsMenu");
        // Provides the share and control items that onPrepareOptionsMenu looks up.
        inflater.inflate(R.menu.desktop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        Log.i("BrinelixSessionDeskto", "onCreateView");
        // Builds the view and every controller used by onBound, unbind, applyInput and
        // applyRenderer, so it must run before any of them.
        View rootView = inflater.inflate(R.layout.fragment_session_desktop, container, false);

        PhotoView photoView = (PhotoView) rootView.findViewById(R.id.desktop_renderer);

        this.photoView = photoView;
        this.photoViewImplementation = (PhotoViewAttacher)photoView.getIPhotoViewImplementation();
        this.rendererInputHandler = new RendererInputHandler(photoView);

        PhotoViewController controller = new PhotoViewController(this.photoViewImplementation);
        // Double taps on the attacher are handled by the photo view controller.
        photoViewImplementation.setOnDoubleTapListener(controller);
        photoViewController = controller;

        Button keyboard = (Button) rootView.findViewById(R.id.desktop_show_keyboard);

        View minorKeyboardV = rootView.findViewById(R.id.special_input_minor);
        final MinorKeyboardController minorKeyboard = new MinorKeyboardController(getActivity(), (KeyboardViewWithBackHandling) minorKeyboardV);
        View majorKeyboardV = rootView.findViewById(R.id.special_input_major);
        final MajorKeyboardController majorKeyboard = new MajorKeyboardController(getActivity(), (KeyboardView)majorKeyboardV);
        View trickV = rootView.findViewById(R.id.keyboardHack);

        // Receives this fragment, which implements KeyboardVisibilityListener.
        SpecialInputController inputController = new SpecialInputController(getActivity(), minorKeyboard, majorKeyboard, trickV, this);

        this.inputController = inputController;
        this.keyboardButton = keyboard;

        return rootView;
    }

    public void refreshUi() {
        // Can be called from any thread; the refresh runs through SessionTaskRunnable on the UI
        // thread and is skipped while detached.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new SessionTaskRunnable(this));
    }

    @Override
    public void onScreenShareChanged(int newState) {
        refreshUi();
    }

    public boolean handleBackPressed() {
        SpecialInputController controller = inputController;

        // The major keyboard is checked first; back closes it and calls showKeyboard again. Back
        // closes an open minor keyboard next. It returns false when neither is shown, so the
        // caller handles back itself.
        if (controller.isMajorKeyboardShown()) {
            controller.hideMajorKeyboard();
            controller.showKeyboard();
            return true;
        } else if (controller.isMinorKeyboardShown()) {
            controller.hideMinorKeyboard();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.desktop_show_keyboard) {
            SpecialInputController controller = inputController;
            controller.showKeyboard();
            // Hiding the button here is the signal updateControlState reads as an open keyboard.
            onKeyboardVisibilityChanged(false);
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean visibility) {
        int isVisible = visibility ? View.VISIBLE : View.GONE;
        this.keyboardButton.setVisibility(isVisible);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout();
    }

    // Session listener
    @Override
    public void onSessionClientJoined(SessionClient client) {
        // NOP
    }

    @Override
    public void onSessionClientUpdated(SessionClient client) {
        // Only updates about the local client matter. Before the first updateControlState, a
        // client with id 0 also matches.
        if (client == null) {
            return;
        }

        int clientId = client.getId();
        if (clientId == this.clientId) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateControlState();
                }
            });
        }
    }

    @Override
    public void onSessionCreated(int sessionId) {
    }

    @Override
    public void onSessionClientLeft(int clientId) {
    }

    @Override
    public void onSessionOpenResult(int sessionId, int errorCode) {
    }

    @Override
    public void onSessionSessionError(int errorCode, String detailData) {
    }

    @Override
    public void onSessionError(int status, int subStatus, String detailData) {
    }

    public void onPresenterChanged(int clientId) {
        // Any change of presenter triggers a UI refresh.
        refreshUi();
    }

    @Override
    public void onChangedAccessControl(final int clientId, final int controlState, final String service) {
        // nop
    }

    @Override
    public void onSessionJoined() {
    }

    @Override
    public void onSessionReceivedSSOAuthInfo(final String ssoAuthId, final String link,
                                             int state) {
    }

    @Override
    public void onSessionConnectionInfo(int sessionId) {
        // NOP
    }

    @Override
    public void onSessionUserLoginSuccess(final LoginResult loginResult) {
    }

    @Override
    public void onSessionUserLoginError(int errorCode, int errorSubcode) {
    }

    @Override
    public void onSessionConnectionStateChanged(int connectionState) {
    }

    @Override
    public void onSessionDisplayError(DisplayError displayError) {
    }

    @Override
    public void onSessionModulePermissionUpdated(EnabledModules modules) {
    }
}
