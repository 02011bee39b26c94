/*
 * Keeps an in-memory folder tree and a flat service list in step with callbacks from a remote
 * manager, and publishes what the UI should show through LiveData. Folder callbacks pass through
 * placeFolder and notifyFolderChanged; service callbacks change the services list and then call
 * publishServices. publishServices filters services for the selected folder in getVisibleServices,
 * then rebuilds the folder title in updateFolderTitle. The rootFolders and services lists are
 * shared between callbacks, so each is guarded by locking on the list itself. selectedFolderId and
 * selectedServiceId are read throughout, and an empty string means nothing is selected.
 */
package app.remote;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.MutableLiveData;

import com.brinelix.R;
import com.brinelix.activities.SessionInfoActivity;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.RemoteManagerDelegate;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.manager.model.RemoteServiceState;
import com.brinelix.manager.model.UserListFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.content.res.AppCompatResources;
import matching.ServiceMatcher;

public final class RemoteBrowserDelegate implements RemoteManagerDelegate {
    public final Context context;
    /**
     * Maps the manager's text keys to string resource ids; getTextResource falls back to the key
     * itself for anything not listed here.
     */
    public final HashMap<String, Integer> resourceKeys;

    public final ServiceMatcher serviceMatcher = new ServiceMatcher();

    /**
     * Last filter passed to updateServiceList, reused each time updateFolderTitle re-applies
     * filtering.
     */
    public UserListFilter serviceFilter = new UserListFilter();
    /**
     * Empty means no folder is open, which makes notifyFolderChanged publish the top-level list.
     */
    public String selectedFolderId = "";
    public String selectedServiceId = "";

    /**
     * Top of the folder tree; subfolders hang off each RemoteFolder, and all tree access locks on
     * this list.
     */
    public final ArrayList<RemoteFolder> rootFolders = new ArrayList<>();
    /**
     * Every known service regardless of folder; the views receive filtered copies, never this list
     * itself.
     */
    public final ArrayList<RemoteService> services = new ArrayList<>();

    public final MutableLiveData<ArrayList<RemoteFolder>> folderListLive = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<RemoteService>> serviceListLive = new MutableLiveData<>();
    public final MutableLiveData<ConnectToRemoteInformation> connectLive = new MutableLiveData<>();
    public final MutableLiveData<String> folderTitleLive = new MutableLiveData<>();
    public final MutableLiveData<String> statusLive = new MutableLiveData<>();

    public RemoteBrowserDelegate(Context context) {
        this.context = context;
        HashMap<String, Integer> map = new HashMap<>();
        map.put("RM_TV_ROOT", R.string.folder_root);
        map.put("RM_TV_GLOBALSEARCH", R.string.folder_global_search);
        map.put("RM_TV_LASTUSED", R.string.folder_last_used);
        map.put("RM_TV_FAVORITES", R.string.folder_favorite);
        map.put("RM_STATUS_RETRIEVINGDATA", R.string.status_retrieving_data);
        map.put("RM_STATUS_LISTRETRIEVED", R.string.status_list_retrieved);
        map.put("RM_STATUS_RECEIVING", R.string.status_receiving);
        map.put("RM_SERVICE_STATECOUNT", R.string.service_state_count);
        map.put("RM_MNU_EDITSERVICE", R.string.menu_edit_service);
        map.put("RM_MNU_DELETESERVICE", R.string.menu_delete_service);
        map.put("RM_TITLE_FOLDER", R.string.folder_state_count);
        resourceKeys = map;

        // setValue gives observers an empty list straight away, whereas later updates use
        // postValue and arrive asynchronously on the main thread.
        folderListLive.setValue(new ArrayList<>());
        serviceListLive.setValue(new ArrayList<>());
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void asyncRequestServiceAndFolders(String data, RemoteFolder folder) {
    }

    @Override
    public void clearServiceList() {
    }

    @Override
    public void clearSessionList() {
    }

    @Override
    public void connectToService(ConnectToRemoteInformation arguments) {
        // Posting hands the connect request to whatever observes connectLive; nothing is done with
        // it here.
        connectLive.postValue(arguments);
    }

    @Override
    public void folderViewAddOrUpdateItem(String parentGuid, RemoteFolder folder) {
        Intrinsics.checkNotNullParameter(parentGuid, "parentGuid");
        Intrinsics.checkNotNullParameter(folder, "folder");
        synchronized (rootFolders) {
            // placeFolder both inserts new folders and replaces known ones, so add and update
            // share one path.
            placeFolder(folder);
        }
    }

    @Override
    public boolean folderViewContainsItem(String guid) {
        Intrinsics.checkNotNullParameter(guid, "guid");
        synchronized (rootFolders) {
            return findFolderRecursive(rootFolders, guid) != null;
        }
    }

    @Override
    public void folderViewMakeItemVisible(String guid) {
    }

    @Override
    public void folderViewRemoveItem(String guid) {
        // The guid must already be in the tree: checkNotNull throws when the lookup returns null.
        Intrinsics.checkNotNullParameter(guid, "guid");
        synchronized (rootFolders) {
            RemoteFolder folder = findFolderRecursive(rootFolders, guid);
            Intrinsics.checkNotNull(folder);
            RemoteFolder parentFolder = findFolderRecursive(rootFolders, folder.getGuidParentFolder());
            (parentFolder != null && !folder.isTreeRoot() ? parentFolder.getSubFolders() : rootFolders).remove(folder);
            notifyFolderChanged(folder, parentFolder);
        }
    }

    @Override
    public void folderViewSelectItem(String guid) {
    }

    @Override
    public void folderViewUpdate() {
    }

    @Override
    public void folderViewUpdateItem(RemoteFolder remoteFolder) {
        Intrinsics.checkNotNullParameter(remoteFolder, "folder");
        synchronized (rootFolders) {
            placeFolder(remoteFolder);
        }
    }

    @Override
    public void refillServices() {
    }

    @Override
    public void setServiceStatusInfo(String statusInfo) {
        statusLive.postValue(statusInfo);
    }

    @Override
    public void serviceViewAddOrUpdateItem(RemoteService service) {
        // The lookup runs before the services lock is taken, so the index is checked again under
        // the lock in case the entry was removed in between.
        Intrinsics.checkNotNullParameter(service, "service");
        RemoteService findService = findService(service.getGuidService());
        if (findService != null) {
            synchronized (services) {
                int indexOf = services.indexOf(findService);
                if (indexOf != -1) {
                    services.remove(indexOf);
                    // An update keeps the entry's position and does not re-sort; only newly added
                    // services trigger a sort.
                    services.add(indexOf, service);
                }
            }
        } else {
            synchronized (services) {
                services.add(service);
                List<RemoteService> list = services;
                if (list.size() > 1) {
                    ServiceSortComparator comparator = new ServiceSortComparator();
                    Intrinsics.checkNotNullParameter(list, "$this$sortWith");
                    Intrinsics.checkNotNullParameter(comparator, "comparator");
                    if (list.size() > 1) {
                        Collections.sort(list, comparator);
                    }
                }
            }
        }
        // Publishing is skipped when the change cannot show up in the current view. For example,
        // with folder A selected, a service whose parent is B is stored but not published, while
        // any of the three virtual folders always republishes.
        boolean shouldPublish = true;
        boolean favorites = Intrinsics.areEqual(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f722}");
        boolean lastUsed = Intrinsics.areEqual(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f721}");
        boolean globalSearch = Intrinsics.areEqual(selectedFolderId, "{e65bee79-465d-43b1-ac1f-2932dd62f720}");
        if (!Intrinsics.areEqual(selectedFolderId, service.getGuidParentFolder()) && !favorites && !globalSearch && !lastUsed) {
            shouldPublish = false;
        }
        if (shouldPublish) {
            publishServices();
        }
    }


    @Override
    public void serviceViewRemoveItem(String guid) {
        // publishServices runs while this lock is held; getVisibleServices locks the same list
        // again, which Java monitors allow.
        synchronized (services) {
            List<RemoteService> list = services;
            int index = -1;
            Iterator<RemoteService> it = list.iterator();
            int i = 0;
            while (true) {
                if (it.hasNext()) {
                    // Only the first service with a matching guid is removed; an unknown guid
                    // changes nothing and publishes nothing.
                    if (Intrinsics.areEqual(it.next().getGuidService(), guid)) {
                        index = i;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (index != -1) {
                services.remove(index);
                publishServices();
            }
        }
    }

    @Override
    public void sessionViewClearContent() {
    }

    @Override
    public void clearSearchFilter() {
    }

    @Override
    public void fillSessionList(RemoteService remoteService, boolean refresh) {
        // Name and state data are copied onto the stored service object, so later views built from
        // services see them without a re-add.
        if (remoteService != null) {
            RemoteService findService = findService(remoteService.getGuidService());
            if (findService != null) {
                findService.setName(remoteService.getName());
            }
            if (findService != null) {
                findService.setStateData(remoteService.getStateData());
            }
            // The info screen opens only when the service is known and is the selected one; a null
            // lookup compares unequal and opens nothing.
            if (Intrinsics.areEqual(selectedServiceId, findService == null ? null : findService.getGuidService())) {
                Intent intent = new Intent(this.context, SessionInfoActivity.class);
                intent.putExtra("remote_service_guid", findService.getName());
                intent.putExtra("remote_service_name", findService.getStateData());
                this.context.startActivity(intent);
            }
        }
    }

    @Override
    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    @Override
    public String getTextResource(String key, String param1, String param2, String param3, String param4, String param5) {
        Intrinsics.checkNotNullParameter(key, "key");
        Integer id = resourceKeys.get(key);
        // Extra format arguments are ignored by Android's formatting, so strings with fewer
        // placeholders still work. For example, "RM_TV_ROOT" resolves to R.string.folder_root,
        // while an unmapped "RM_X" comes back as "RM_X".
        return id != null
                ? context.getString(id, param1, param2, param3, param4, param5)
                : key;
    }

    @Override
    public int getSelectedServiceCount() {
        // Selection is single: the count is 1 for any non-empty selected id and 0 otherwise.
        return !(selectedServiceId.length() == 0) ? 1 : 0;
    }

    @Override
    public void refreshSessionsTitle() {
    }

    @Override
    public String updateLocalizedTime() {
        // Short date with medium time in the device's current locale, read fresh on every call.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        Date date = new Date();
        String format = dateTimeInstance.format(date);
        Intrinsics.checkNotNullExpressionValue(format, "df.format(Date())");
        return format;
    }

    public final RemoteFolder findFolder(String parentGuid) {
        Intrinsics.checkNotNullParameter(parentGuid, "parentGuid");
        // Same search as findFolderRecursive but taking the tree lock, so it can be called from
        // outside a folder callback.
        synchronized (rootFolders) {
            return findFolderRecursive(rootFolders, parentGuid);
        }
    }

    public final RemoteService findService(String guid) {
        synchronized (services) {
            Iterator<RemoteService> iterator = services.iterator();
            while (iterator.hasNext()) {
                RemoteService service = iterator.next();
                if (Intrinsics.areEqual(service.getGuidService(), guid)) {
                    return service;
                }
            }
            return null;
        }
    }

    @Override
    public RemoteServiceState serviceViewGetServiceState(String guid) {
        RemoteService findService = findService(guid);
        // An unknown guid yields all-false flags; the first flag is true only when the service
        // exists.
        return findService == null ? new RemoteServiceState(false, false, false) : new RemoteServiceState(true, findService.isOnline(), findService.isInUse());
    }

    @Override
    public String serviceViewGetSelectedItemId() {
        return selectedServiceId;
    }

    @Override
    public void serviceViewSetFolderInfo(String folderInfo) {
    }

    // Depth-first search through the folder tree by folder GUID.
    public final RemoteFolder findFolderRecursive(ArrayList<RemoteFolder> folders, String guid) {
        // Returns the first match in pre-order: a folder is checked before its children, and
        // earlier siblings before later ones. It takes no lock, so callers hold rootFolders.
        for (RemoteFolder folder : folders) {
            if (Intrinsics.areEqual(folder.getGuidFolder(), guid)) {
                return folder;
            }
            if (!folder.getSubFolders().isEmpty()) {
                RemoteFolder found = findFolderRecursive(folder.getSubFolders(), guid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Services shown for the selected folder; the virtual folders filter by flag instead of parent.
    public final ArrayList<RemoteService> getVisibleServices() {
        CharSequence charSequence = selectedFolderId;
        boolean favorites = Intrinsics.areEqual(charSequence, "{e65bee79-465d-43b1-ac1f-2932dd62f722}");
        CharSequence charSequence2 = selectedFolderId;
        boolean globalSearch = Intrinsics.areEqual(charSequence2, "{e65bee79-465d-43b1-ac1f-2932dd62f720}");
        CharSequence charSequence3 = selectedFolderId;
        boolean lastUsed = Intrinsics.areEqual(charSequence3, "{e65bee79-465d-43b1-ac1f-2932dd62f721}");
        synchronized (services) {
            // Every branch builds a new list under the lock, so callers can iterate the result
            // while services keeps changing.
            if (favorites) {
                ArrayList<RemoteService> favoriteServices = new ArrayList<>();
                for (RemoteService obj : services) {
                    if (obj.isFavorite()) {
                        favoriteServices.add(obj);
                    }
                }
                return favoriteServices;
            } else if (globalSearch) {
                // The global search view starts from every service; narrowing is left to the
                // filter applied later.
                return new ArrayList<>(services);
            } else {
                if (lastUsed) {
                    ArrayList<RemoteService> lastUsedServices = new ArrayList<>();
                    for (RemoteService obj : services) {
                        if (obj.isLastUsed()) {
                            lastUsedServices.add(obj);
                        }
                    }
                    return lastUsedServices;
                } else {
                    ArrayList<RemoteService> folderServices = new ArrayList<>();
                    for (RemoteService obj : services) {
                        if (Intrinsics.areEqual(obj.getGuidParentFolder(), selectedFolderId)) {
                            folderServices.add(obj);
                        }
                    }
                    return folderServices;
                }
            }
        }
    }

    public final void placeFolder(RemoteFolder folder) {
        String name = folder.getName();
        // A null child list is replaced first, because findFolderRecursive calls isEmpty on every
        // folder's children.
        if (folder.getSubFolders() == null) {
            folder.setSubFolders(new ArrayList<>());
        }
        int iconId;
        String guidFolder = folder.getGuidFolder();
        // The fixed ids get localized names and set icons, and are flagged as tree roots so they
        // always sit in rootFolders; other folders keep the name they arrived with.
        switch (guidFolder) {
            case "{e65bee79-465d-43b1-ac1f-2932dd62f720}":
                name = context.getString(R.string.folder_global_search);
                iconId = R.drawable.ic_search;
                Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.folder_global_search)");
                folder.setTreeRoot(true);
                break;
            case "{e65bee79-465d-43b1-ac1f-2932dd62f721}":
                name = context.getString(R.string.folder_last_used);
                iconId = R.drawable.ic_last_used;
                Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.folder_last_used)");
                folder.setTreeRoot(true);
                break;
            case "{e65bee79-465d-43b1-ac1f-2932dd62f722}":
                name = context.getString(R.string.folder_favorite);
                iconId = R.drawable.ic_favorite;
                Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.folder_favorite)");
                folder.setTreeRoot(true);
                break;
            case "{00000000-0000-0000-0000-000000000000}":
                iconId = R.drawable.ic_root;
                name = context.getString(R.string.folder_root);
                Intrinsics.checkNotNullExpressionValue(name, "context.getString(R.string.folder_root)");
                folder.setTreeRoot(true);
                folder.setVirtualRoot(true);
                break;
            default:
                iconId = R.drawable.ic_folder;
                break;
        }
        // A folder still loading shows the loading icon whatever its kind, overriding the choice
        // above.
        if (folder.isLoading()) {
            iconId = R.drawable.ic_loading;
        }
        folder.setIcon(AppCompatResources.getDrawable(context, iconId));
        folder.setName(name);
        // The lookups must run before insertion: existing decides between add and replace, and
        // sourceFolder is the parent that receives the folder and is passed to
        // notifyFolderChanged.
        RemoteFolder existing = findFolderRecursive(rootFolders, folder.getGuidFolder());
        RemoteFolder sourceFolder = findFolder(folder.getGuidParentFolder());
        if (existing == null) {
            boolean addToRoot = true;
            if (sourceFolder != null && !folder.isTreeRoot()) {
                addToRoot = false;
            }
            (addToRoot ? rootFolders : sourceFolder.getSubFolders()).add(folder);
        } else {
            // Replace the existing entry in place, keeping its children.
            ArrayList<RemoteFolder> parent;
            if (sourceFolder != null && !existing.isTreeRoot()) {
                parent = sourceFolder.getSubFolders();
            } else {
                parent = rootFolders;
            }
            int indexOf = parent.indexOf(existing);
            // Updates arriving without children would otherwise cut off the whole subtree below
            // this folder.
            folder.setSubFolders(existing.getSubFolders());
            parent.remove(indexOf);
            parent.add(indexOf, folder);
        }
        // Callers hold the rootFolders lock here; findFolder above locks it again, which is
        // allowed for the same thread.
        notifyFolderChanged(folder, sourceFolder);
    }

    public final void updateFolderTitle() {
        // With no folder selected there is no title to build, so an empty title is posted.
        if (Intrinsics.areEqual(selectedFolderId, "")) {
            folderTitleLive.postValue("");
            return;
        }
        ArrayList<RemoteService> serviceList = getVisibleServices();
        // Filtering runs first, because the counts below read each service's getFilterApplies
        // result.
        updateServiceList(serviceList, serviceFilter);
        ArrayList<RemoteService> filtered = new ArrayList<>();
        for (RemoteService element : serviceList) {
            if (element.getFilterApplies()) {
                filtered.add(element);
            }
        }
        synchronized (rootFolders) {
            RemoteFolder folder = findFolderRecursive(rootFolders, selectedFolderId);
            // A selected folder that is not in the tree gives a null name to the format string.
            String name = folder == null ? null : folder.getName();
            String numServices = String.valueOf(filtered.size());
            int onlineCount = 0;
            Iterator<RemoteService> it = filtered.iterator();
            while (it.hasNext()) {
                RemoteService service = it.next();
                // Counts include only services that pass the filter. For example, 5 passing
                // services with 3 online and 1 offline post the folder_state_count text with the
                // name, "5", "3" and "1". Services that are neither online nor offline appear in
                // neither count.
                if (service.isOnline() && ++onlineCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            String numOnline = String.valueOf(onlineCount);
            int offlineCount = 0;
            Iterator<RemoteService> it2 = filtered.iterator();
            while (it2.hasNext()) {
                RemoteService service = it2.next();
                if (service.isOffline() && ++offlineCount < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            String string = context.getString(R.string.folder_state_count, name, numServices, numOnline, String.valueOf(offlineCount));
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.stri…l, numOnline, numOffline)");
            folderTitleLive.postValue(string);
        }
    }

    public final void updateServiceList(List<RemoteService> services, UserListFilter filter) {
        Intrinsics.checkNotNullParameter(services, "services");
        Intrinsics.checkNotNullParameter(filter, "filter");
        // The filter is stored before it is applied, so the next updateFolderTitle call reuses it.
        serviceFilter = filter;
        synchronized (this.services) {
            Iterator<RemoteService> it = services.iterator();
            while (it.hasNext()) {
                // The matcher is given the selected folder as well as the filter, and is called
                // for each service in the given list.
                serviceMatcher.applyFilter(selectedFolderId, it.next(), filter);
            }
        }
    }

    // Root-level changes are published only while no folder is selected;
    // other changes only when their parent is the selected folder.
    public final void notifyFolderChanged(RemoteFolder folder, RemoteFolder parent) {
        MutableLiveData<ArrayList<RemoteFolder>> mutableLiveData;
        ArrayList<RemoteFolder> arrayList;
        if (folder.isTreeRoot()) {
            if (!(selectedFolderId.length() == 0)) {
                return;
            }
            mutableLiveData = folderListLive;
            arrayList = rootFolders;
        } else if (!Intrinsics.areEqual(selectedFolderId, parent == null ? null : parent.getGuidFolder())) {
            return;
        } else {
            mutableLiveData = folderListLive;
            arrayList = parent.getSubFolders();
        }
        // The live list is posted rather than a copy, so observers share it with later tree edits.
        mutableLiveData.postValue(arrayList);
    }

    public final void publishServices() {
        // The view gets the filtered list first, and the title is then recounted from a second
        // filtering pass.
        ArrayList<RemoteService> visibleServices = getVisibleServices();
        serviceListLive.postValue(visibleServices);
        updateFolderTitle();
    }
}
