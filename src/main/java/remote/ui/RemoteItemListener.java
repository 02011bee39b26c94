/*
 * Row-click callbacks: FolderAdapter reports a folder, and ServiceAdapter reports a service with
 * the clicked view.
 */
package remote.ui;

import android.view.View;

import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

public interface RemoteItemListener {
  void onFolderClick(final RemoteFolder folder);

  void onServiceClick(final RemoteService service, final View view);
}
