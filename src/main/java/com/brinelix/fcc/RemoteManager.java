/*
 * Native-backed controller for remote services: UI events such as filtering, folder and service
 * selection, favourites, sessions and error dialog results are forwarded as native calls, with a
 * RemoteManagerDelegate registered through setDelegate.
 */
package com.brinelix.fcc;

import com.brinelix.LoginResult;

public class RemoteManager extends NativeHelper {

    @Override
    public native long nativeInitialise();
    @Override
    public native void nativeDestroy();

    /**
     * nativeInitialise already ran in the base constructor; this call then supplies the session
     * and login result.
     */
    public native void initialise(Session session, LoginResult loginResult);
    public native void setDelegate(RemoteManagerDelegate remoteManagerDelegate);
    public native void setActiveServiceFilter(int activeServiceFilter);
    public native void applyFilter(String filter);
    public native void folderViewSelected(String folderId);
    public native void folderViewExpanded(String id);
    public native void folderViewClearedSelection();

    public native void serviceViewSelectionChanged();
    public native int connectRemoteService(String serviceId);
    public native void terminateSharingSession(int sessionId);
    public native void sessionViewSelectionChanged();

    public native void addServiceToFavorites(String serviceId);
    public native void deleteServiceFromFavorites(String serviceId);

    public native void notifyUILoaded();
    public native void reloadCurrentView();

    public native void remoteSessionErrorDialogResultReceived(int viewId, String itemId);
}
