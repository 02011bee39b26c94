/*
 * Click listener bound to one folder at construction; each click passes that folder to
 * navigateToParent on the remote manager activity, so each folder row needs its own instance.
 */
package app.ui.callbacks;

import android.view.View;

import com.brinelix.activities.RemoteManagerActivity;
import com.brinelix.manager.model.RemoteFolder;

public final class FolderClickListener implements View.OnClickListener {
  public final RemoteManagerActivity activity;
  public final RemoteFolder folder;

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    this.activity.navigateToParent(this.folder);
  }
  
  public FolderClickListener(RemoteManagerActivity remoteManagerActivity, RemoteFolder remoteFolder) {
    this.activity = remoteManagerActivity;
    this.folder = remoteFolder;
  }
}
