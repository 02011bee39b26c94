package app.ui.callbacks;

import android.util.Log;
import android.view.MenuItem;

import com.brinelix.R;
import com.brinelix.activities.SessionActivity;
import com.brinelix.activities.WelcomeActivity;
import com.brinelix.fragments.SessionDesktopFragment;

import java.lang.ref.WeakReference;

import installations.InstallationManager;
import installations.RefreshTask;
import jobs.WorkItemTask;
import storage.DefaultStoredEntry;
import storage.EntryStore;
import storage.StoredEntry;
import work.WorkItem;

/**
 * Runnable shared by several session and startup callbacks; the kind selects the task.
 */
public final class SessionTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SessionTaskRunnable(WeakReference<SessionActivity> target) {
        this.kind = 0;
        this.target = target;
    }

    public SessionTaskRunnable(WelcomeActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public SessionTaskRunnable(SessionDesktopFragment target) {
        this.kind = 2;
        this.target = target;
    }

    public SessionTaskRunnable(WorkItem target) {
        this.kind = 3;
        this.target = target;
    }

    public SessionTaskRunnable(InstallationManager target) {
        this.kind = 4;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                WeakReference<SessionActivity> reference = (WeakReference<SessionActivity>) target;
                Log.i("SessionActivityLog", "onSessionServiceSessionWillBeDestroyed in UI Thread");
                SessionActivity activity = reference.get();
                if (activity != null) {
                    activity.stopAudio(true);
                    activity.stopCamera(true);
                    activity.releaseMedia();
                } else {
                    Log.i("SessionActivityLog", "Can't stop audio and mCameraHandler, activity has been released");
                }
                break;
            case 1:
                WelcomeActivity welcomeActivity = (WelcomeActivity) target;
                int sessionId = welcomeActivity.sessionBinder.service.session.getSessionId();
                Log.i("BrinelixWelcomeActivi", "handleSessionCreated");
                welcomeActivity.runOnUiThread(new ShowSessionFragmentTask(welcomeActivity, sessionId));
                break;
            case 2:
                SessionDesktopFragment fragment = (SessionDesktopFragment) target;
                if (fragment.binder == null) {
                    fragment.setShareIcon(R.drawable.ic_stop_screen_share_inactive_24dp);
                    fragment.setNoSharingText(R.string.desktop_no_sharing);
                }
                else {
                    Boolean isSharing = fragment.binder.service.getScreenControl().active;
                    Boolean isControl = fragment.binder.service.getScreenControlState().active;
                    if(isSharing) {
                        fragment.setShareIcon(R.drawable.ic_screen_share_active_24dp);
                        fragment.setNoSharingText(R.string.session_info_sreensharing_start);
                    }
                    else {
                        fragment.setShareIcon(R.drawable.ic_stop_screen_share_inactive_24dp);
                        fragment.setNoSharingText(R.string.desktop_no_sharing);
                    }
                    MenuItem item = fragment.controlMenuItem;
                    if(item != null) {
                        item.setVisible(isControl);
                    }
                    if(isControl){
                        fragment.setNoSharingText(R.string.screen_control_active_message);
                    }
                }
                break;
            case 3:
                WorkItem workItem = (WorkItem) target;
                workItem.scheduler.schedule(new WorkItemTask(workItem));
                break;
            default:
                InstallationManager manager = (InstallationManager) target;
                StoredEntry entry;
                synchronized (InstallationManager.LOCK) {
                    com.google.firebase.FirebaseApp app = manager.app;
                    app.checkNotDeleted();
                    // Guards id generation against other processes
                    androidx.appcompat.widget.AlertHelper processLock = androidx.appcompat.widget.AlertHelper.acquireProcessLock(app.applicationContext, "generatefid.lock");
                    try {
                        entry = manager.store.read();
                        if (entry.needsNewId()) {
                            String id = manager.createId(entry);
                            EntryStore store = manager.store;
                            DefaultStoredEntry.Builder builder = (DefaultStoredEntry.Builder) entry.toBuilder();
                            builder.id = id;
                            builder.status = EntryStore.Status.UNREGISTERED;
                            entry = builder.build();
                            store.write(entry);
                        }
                    } finally {
                        if (processLock != null) {
                            processLock.releaseProcessLock();
                        }
                    }
                }
                manager.updateEntry(entry);
                manager.executor.execute(new RefreshTask(manager, false));
        }
    }
}
