package com.brinelix.fcc;

import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.RemoteServiceState;

public interface RemoteManagerDelegate {
    
    void clearServiceList();

    void fillSessionList(final RemoteService remoteService,boolean pingdown);

    String getTextResource(String key1, String key2, String fallback, String parm1, String parm2, String parm3);

    void setServiceStatusInfo(String str);

    void folderViewAddOrUpdateItem(String itemId,RemoteFolder item);

    void clearSessionList();

    void folderViewUpdateItem(RemoteFolder folder);

    public void asyncRequestServiceAndFolders(String data, RemoteFolder folder);

    boolean folderViewContainsItem(String remoteSessionId);

    int getSelectedServiceCount();

    void folderViewSelectItem(String remoteSessionId);

    void folderViewMakeItemVisible(String remoteSessionId);

    void folderViewRemoveItem(String string);

    boolean isActive();

    void refreshSessionsTitle();

    void sessionViewClearContent();

    String getSelectedFolderId();
    
    void clearSearchFilter();
    
    void serviceViewAddOrUpdateItem(RemoteService service);
    
    void serviceViewSetFolderInfo(String formattedString);
    
    void setActive(boolean active);
    
    RemoteServiceState serviceViewGetServiceState(String assignmentId);
    
    void connectToService(ConnectToRemoteInformation connect);
    
    void serviceViewRemoveItem(String detailData);
    
    void folderViewUpdate();
    
    String updateLocalizedTime();

    String serviceViewGetSelectedItemId();

    void refillServices();
}
