package callbacks;

import androidx.lifecycle.Observer;

import com.brinelix.SessionService;
import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.Session;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

import java.util.ArrayList;

import remote.ui.FolderAdapter;

/**
 * Applies what the Remote Manager delegate publishes to the screen; the kind selects the update:
 * 0 folders, 1 services, 2 status line, 3 folder title, 4 connect to a service.
 */
public final class LiveDataObserver implements Observer<Object> {
    public final RemoteManagerActivity activity;
    public final int kind;

    public LiveDataObserver(RemoteManagerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                FolderAdapter adapter = (FolderAdapter) activity.viewBinding.folderList.getAdapter();
                adapter.folders.clear();
                adapter.folders.addAll((ArrayList<RemoteFolder>) value);
                adapter.notifyDataSetChanged();
                break;
            }
            case 1:
                activity.showServices((ArrayList<RemoteService>) value);
                break;
            case 2:
                activity.viewBinding.totalStats.setText((String) value);
                break;
            case 3:
                activity.viewBinding.folderStats.setText((String) value);
                break;
            default: {
                final ConnectToRemoteInformation info = (ConnectToRemoteInformation) value;
                final SessionService service = activity.sessionBinder.service;
                service.connectionInfo = info;
                service.createSession(true);
                final Session session = service.session;
                session.getListener().addListener(activity);
                service.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        session.joinRemoteService(info);
                    }
                });
                break;
            }
        }
    }
}
