/*
 * Declares the operations through which remote-manager logic drives its views: clearing and
 * refilling the service and session lists, adding, updating, selecting, revealing and removing
 * folder and service items by GUID, reading the current selection and service state, setting
 * status and folder info text, looking up localized text, and starting a connection or an
 * asynchronous service and folder request.
 */
package com.brinelix.fcc;

import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.RemoteServiceState;

public interface RemoteManagerDelegate {
    
    void clearServiceList();

    void fillSessionList(final RemoteService remoteService,boolean pingdown);

    /**
     * Takes a key plus five fixed parameter slots, so every caller passes all five arguments even
     * when the text uses fewer.
     */
    String getTextResource(String key, String param1, String param2, String param3, String param4, String param5);

    void setServiceStatusInfo(String statusInfo);

    void folderViewAddOrUpdateItem(String parentGuid,RemoteFolder folder);

    void clearSessionList();

    void folderViewUpdateItem(RemoteFolder folder);

    public void asyncRequestServiceAndFolders(String data, RemoteFolder folder);

    boolean folderViewContainsItem(String guid);

    int getSelectedServiceCount();

    void folderViewSelectItem(String guid);

    void folderViewMakeItemVisible(String guid);

    void folderViewRemoveItem(String guid);

    boolean isActive();

    void refreshSessionsTitle();

    void sessionViewClearContent();

    String getSelectedFolderId();
    
    void clearSearchFilter();
    
    void serviceViewAddOrUpdateItem(RemoteService service);
    
    void serviceViewSetFolderInfo(String formattedString);
    
    void setActive(boolean active);
    
    RemoteServiceState serviceViewGetServiceState(String guid);
    
    void connectToService(ConnectToRemoteInformation connect);
    
    void serviceViewRemoveItem(String guid);
    
    void folderViewUpdate();
    
    String updateLocalizedTime();

    String serviceViewGetSelectedItemId();

    void refillServices();
}
