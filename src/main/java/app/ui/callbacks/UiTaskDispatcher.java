package app.ui.callbacks;

import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.util.Log;
import android.widget.Toast;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.activities.RemoteSessionActivity;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fragments.MediaServerFragment;
import com.brinelix.msav.model.ClientStateUpdate;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

import components.DeferredProvider;
import components.ProviderSet;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Intrinsics;
import js.JsConnector;

/**
 * Runnable shared by several callbacks; the kind selects which task runs on target and argument.
 */
public final class UiTaskDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public UiTaskDispatcher(RemoteManagerActivity target, DisplayError argument) {
        this.kind = 0;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(RemoteSessionActivity target, DesktopInput argument) {
        this.kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(RemoteSessionActivity target, DesktopRenderer argument) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(SessionActivity target, EnabledModules argument) {
        this.kind = 4;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(SessionActivity target, SessionService argument) {
        this.kind = 6;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(SessionActivity target, String argument) {
        this.kind = 5;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(SessionActivity target, WeakReference argument) {
        this.kind = 3;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(MediaServerFragment target, SessionClient argument) {
        this.kind = 8;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(MediaServerFragment target, String argument) {
        this.kind = 7;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(JobInfoSchedulerService target, JobParameters argument) {
        this.kind = 10;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(Map.Entry target, Event argument) {
        this.kind = 13;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(JsConnector target, ObjectRef argument) {
        this.kind = 9;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(ProviderSet target, Provider argument) {
        this.kind = 12;
        this.target = target;
        this.argument = argument;
    }

    public UiTaskDispatcher(DeferredProvider target, Provider argument) {
        this.kind = 11;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RemoteManagerActivity activity = (RemoteManagerActivity) this.target;
                DisplayError error = (DisplayError) this.argument;
                androidx.appcompat.widget.AlertHelper alertHelper = activity.alertHelper;
                if (alertHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("alertHelper");
                    throw null;
                }
                alertHelper.showDisplayError(error);
                break;
            }
            case 1: {
                RemoteSessionActivity activity = (RemoteSessionActivity) this.target;
                DesktopRenderer renderer = (DesktopRenderer) this.argument;
                if (renderer != null) {
                    renderer.getListener().setListener(activity);
                    renderer.rerender();
                }
                break;
            }
            case 2: {
                RemoteSessionActivity activity = (RemoteSessionActivity) this.target;
                DesktopInput input = (DesktopInput) this.argument;
                activity.setDesktopInput(input);
                break;
            }
            case 3: {
                SessionActivity owner = (SessionActivity) this.target;
                WeakReference reference = (WeakReference) this.argument;
                SessionActivity activity = (SessionActivity) reference.get();
                if (activity != null) {
                    Log.i("SessionActivityLog", "onSessionServiceSessionDestroyed");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.session_closed_message);
                    builder.setTitle(R.string.session_closed_title);
                    builder.setPositiveButton(R.string.session_closed_ok, new ExitClickListener(owner));
                    builder.setOnCancelListener(new ExitCancelListener(owner));
                    builder.setCancelable(true);
                    builder.show();
                }
                break;
            }
            case 4: {
                SessionActivity activity = (SessionActivity) this.target;
                EnabledModules modules = (EnabledModules) this.argument;
                activity.applyEnabledModules(modules);
                break;
            }
            case 5: {
                SessionActivity activity = (SessionActivity) this.target;
                String message = (String) this.argument;
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            }
            case 6: {
                SessionActivity activity = (SessionActivity) this.target;
                SessionService service = (SessionService) this.argument;
                Toast.makeText(activity,
                        service.getScreenControlState().active
                                ? R.string.screen_control_active_message
                                : R.string.screen_control_stop_message, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case 7: {
                MediaServerFragment fragment = (MediaServerFragment) this.target;
                String error = (String) this.argument;
                AlertDialog errorDialog = fragment.errorDialog;
                if (!(errorDialog != null && errorDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(R.string.state_failed_title);
                    builder.setMessage(error);
                    builder.setCancelable(true);
                    builder.setPositiveButton(android.R.string.ok, null);
                    fragment.errorDialog = builder.show();
                }
                break;
            }
            case 8: {
                MediaServerFragment fragment = (MediaServerFragment) this.target;
                SessionClient client = (SessionClient) this.argument;
                ClientStateUpdate state = fragment.clientState;
                if (Intrinsics.areEqual(state != null ? state.getConnectState() : null, "connected")) {
                    fragment.updateAudioVideoPermissions(client);
                }
                break;
            }
            case 9: {
                JsConnector connector = (JsConnector) this.target;
                ObjectRef setupString = (ObjectRef) this.argument;
                connector.webView.loadUrl(Intrinsics.stringPlus("javascript:", setupString.element));
                break;
            }
            case 10: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) this.target;
                JobParameters parameters = (JobParameters) this.argument;
                service.jobFinished(parameters, false);
                break;
            }
            case 11: {
                DeferredProvider deferred = (DeferredProvider) this.target;
                Provider provider = (Provider) this.argument;
                if (deferred.delegate != DeferredProvider.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Deferred.DeferredHandler handler;
                synchronized (deferred) {
                    handler = deferred.handler;
                    deferred.handler = null;
                    deferred.delegate = provider;
                }
                handler.handle(provider);
                break;
            }
            case 12: {
                ProviderSet set = (ProviderSet) this.target;
                Provider provider = (Provider) this.argument;
                Object item = provider;
                synchronized (set) {
                    Set destination;
                    // Before the values are resolved the provider itself is queued
                    if (set.values == null) {
                        destination = set.pending;
                    } else {
                        destination = set.values;
                        item = provider.get();
                    }
                    destination.add(item);
                }
                break;
            }
            default: {
                Map.Entry entry = (Map.Entry) this.target;
                Event event = (Event) this.argument;
                ((EventHandler) entry.getKey()).handle(event);
                break;
            }
        }
    }
}
