package com.brinelix.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.AlertHelper
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.remote.RemoteBrowserDelegate
import app.ui.callbacks.ActionClickListener
import app.ui.callbacks.FolderClickListener
import app.ui.callbacks.HeaderScrollListener
import callbacks.LiveDataObserver
import app.ui.callbacks.ManagerAlertRunnable
import app.ui.callbacks.NavigationRunnable
import app.ui.callbacks.StateRunnable
import app.ui.callbacks.UiTaskDispatcher
import app.ui.callbacks.ViewClickListener
import com.brinelix.DisplayError
import com.brinelix.EnabledModules
import com.brinelix.LoginResult
import com.brinelix.R
import com.brinelix.SessionService
import b1.SessionBinder
import com.brinelix.fcc.RemoteManager
import com.brinelix.fcc.SessionClient
import com.brinelix.fcc.SessionListener
import com.brinelix.manager.model.RemoteFolder
import com.brinelix.manager.model.RemoteService
import com.brinelix.manager.model.UserListFilter
import com.google.android.material.snackbar.Snackbar
import app.databinding.RemoteManagerBinding
import androidx.appcompat.content.res.AppCompatResources
import remote.ui.FilterPopup
import remote.ui.FolderAdapter
import remote.ui.RemoteItemListener
import remote.ui.ServiceAdapter
import remote.ui.ServiceMenuDialog
import remote.ui.ServiceMenuListener
import util.NetworkUtils
import u1.SessionStatusListener

/**
 * Screen listing remote folders and services. It is bound to SessionService for the RemoteManager
 * and receives session callbacks, most of which it ignores.
 */
class RemoteManagerActivity : AppCompatActivity(), RemoteItemListener, ServiceMenuListener, FilterPopup.FilterListener, ServiceConnection, SessionListener, SessionStatusListener {

    lateinit var viewBinding: RemoteManagerBinding
    @JvmField var sessionBinder: SessionBinder? = null
    private var remoteManager: RemoteManager? = null
    private val filter = UserListFilter()
    private var viewModel: RemoteBrowserDelegate? = null
    @JvmField var controller: FilterPopup? = null
    lateinit var alertHelper: AlertHelper
    private lateinit var snackHelper: AlertHelper
    private lateinit var statusFilterIcon: ImageView
    /**
     * Starts at 0. A new state is posted only when it differs from this value.
     */
    @JvmField var connectionState = DEFAULT_VALUE

    // Called when the Activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up the Activity's user interface
        viewBinding = DataBindingUtil.setContentView(this, R.layout.activity_remote_manager)

        // Create the "brain" that receives the data from the remote manager
        // and hands it to the screen.
        viewModel = RemoteBrowserDelegate(this)
        controller = FilterPopup(this, filter, this)
        alertHelper = AlertHelper(this, this)
        snackHelper = AlertHelper(viewBinding.rlRemoteManager, this)
        // Next, set up the visual elements
        // Both lists (folders and machines) are vertical.
        viewBinding.folderList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
        viewBinding.serviceList.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,
            false
        )
        val listItemAnimator =
            viewBinding.serviceList.itemAnimator
        if (listItemAnimator != null) {
            // Change animations take no time, so rows refreshed in place swap at once instead of
            // cross-fading on every update.
            listItemAnimator.changeDuration = 0L
        }
        viewBinding.serviceList.isNestedScrollingEnabled = false

        // These two, FolderAdapter and ServiceAdapter, fill the screen's lists:
        // folderList with the folders and serviceList with the services (remote machines).
        val folderAdapter = FolderAdapter(this)
        viewBinding.folderList.adapter = folderAdapter
        val serviceAdapter = ServiceAdapter(this, this)
        // Stable ids require the adapter to give each service a unique, unchanging item id;
        // RecyclerView uses them to keep rows across notifyDataSetChanged.
        serviceAdapter.setHasStableIds(true)
        viewBinding.serviceList.adapter = serviceAdapter

        // Make the screen "listen to what the viewModel says",
        // so that on every update it refreshes the information shown.
        // The number selects which update each observer applies.
        viewModel?.folderListLive?.observe(this, LiveDataObserver(this, 0))
        viewModel?.serviceListLive?.observe(this, LiveDataObserver(this, 1))
        viewModel?.statusLive?.observe(this, LiveDataObserver(this, 2))
        viewModel?.folderTitleLive?.observe(this, LiveDataObserver(this, 3))
        viewModel?.connectLive?.observe(this, LiveDataObserver(this, 4))

        // The table header neither scrolls by touch nor shows a scroll bar;
        // it follows the scrolling of the service list.
        viewBinding.hsvTableHeader.isHorizontalScrollBarEnabled = false
        // The header is scrolled only by svServices through the listener added next.
        viewBinding.hsvTableHeader.setOnTouchListener(ConsumeTouchListener())
        viewBinding.svServices.scrollListeners.add(
            HeaderScrollListener(
                viewBinding.hsvTableHeader
            )
        )

        // Adjust the layout to whether the phone is held upright or on its side
        applyOrientation(resources.configuration.orientation)

        // Bind the screen to SessionService, which gives access to the remote manager.
        bindService(Intent(this, SessionService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    // Called when the connection to SessionService is established
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        // Take the session's remote manager.
        sessionBinder = iBinder as SessionBinder
        // The cast throws if the binder is not a SessionBinder. remoteManager stays null while the
        // service has no manager, and every later call uses ?. so it does nothing until then.
        remoteManager = sessionBinder!!.service?.remoteManager
        // The screen's delegate now receives the RemoteManager's updates.
        remoteManager?.setDelegate(viewModel)
        // Tell the RemoteManager that the screen has loaded
        remoteManager?.notifyUILoaded()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.remote_manager_menu, menu)
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView
        // State filter icon, placed inside the search bar
        statusFilterIcon = ImageView(this)

        statusFilterIcon.background = AppCompatResources.getDrawable(this, R.drawable.ic_outline)

        // What happens when the user clicks this icon.
        statusFilterIcon.setOnClickListener(ViewClickListener(this))

        // This assumes the SearchView's first child is a LinearLayout, and the cast throws
        // otherwise. Index 0 puts the icon before the existing children.
        val linearLayout = searchView.getChildAt(DEFAULT_VALUE) as LinearLayout
        // Add the filter icon at the start of the search bar
        // and centre it vertically
        linearLayout.addView(statusFilterIcon, DEFAULT_VALUE)
        linearLayout.gravity = Gravity.CENTER_VERTICAL

        // On every change of the typed text the filter is applied and the list updated
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false lets SearchView run its own submit handling; filtering already
                // happens on each change.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The query is stored before showServices, because updateServiceList reads it from
                // this filter object.
                filter.query = newText
                // Keep the typed text and apply the filter in the remote manager
                remoteManager?.applyFilter(newText)
                // Update the machines on the screen at every typed character
                val listAux = viewModel?.serviceListLive?.value as ArrayList<RemoteService>
                showServices(listAux)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    // Called each time the user picks a menu item
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Check whether the "Refresh list" button was clicked
        if (item.itemId == R.id.refresh) {
            // Ask the remote manager to reload what is on the screen.
            remoteManager?.reloadCurrentView()
        }
        // Call Android's default handling so that other clicks are still handled
        return super.onOptionsItemSelected(item)
    }

    // Whenever the screen's configuration changes (for example when the phone is rotated),
    // Android calls onConfigurationChanged
    // and we have the layout adjusted to the new orientation
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // adjust the layout to the new orientation - horizontal or vertical
        applyOrientation(newConfig.orientation)
    }

    override fun onJoinInfoReceived(sessionId: Int, doesNotExist: Boolean, startTimestamp: Long) {}
    override fun onSessionJoined() {
        // Navigation is posted to the UI thread.
        runOnUiThread(NavigationRunnable(this, 0))
    }

    override fun onSessionClientJoined(client: SessionClient?) {}

    override fun onSessionClientUpdated(client: SessionClient?) {}

    override fun onSessionClientLeft(clientId: Int) {}

    override fun onSessionDisplayError(error: DisplayError) {
        Log.d("RemoteManagerActivity", "onSessionDisplayError()")
        // Show the error on the UI thread.
        runOnUiThread(UiTaskDispatcher(this, error))
    }

    override fun onSessionSessionError(errorCode: Int, detailData: String?) {}
    override fun onSessionError(code: Int, detail: Int, message: String?) {
        Log.d("RemoteManagerActivity", "onSessionError(): $code")
        runOnUiThread(
            ManagerAlertRunnable(
                this, code,
                detail
            )
        )
    }

    override fun onSessionUserLoginSuccess(result: LoginResult?) {}
    override fun onSessionUserLoginError(errorCode: Int, errorSubcode: Int) {}
    override fun joinSessionById(password: String) {}
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    // Only hands on to the UI thread when the state differs from the stored one
    override fun onSessionConnectionStateChanged(newState: Int) {
        // Repeated states are dropped here on the calling thread, so nothing is posted to the UI
        // thread for them.
        if (connectionState == newState) {
            return
        }

        runOnUiThread(StateRunnable(newState, this))
    }

    override fun onSessionOpenResult(sessionId: Int, errorCode: Int) {}
    override fun onSessionConnectionInfo(status: Int) {}
    override fun onSessionReceivedSSOAuthInfo(ssoAuthId: String?, link: String?, state: Int) {}

    override fun onMediaSessionAvailable(url: String, pin: String) {}

    override fun onSessionModulePermissionUpdated(enabledModules: EnabledModules?) {}

    override fun onSessionCreated(sessionId: Int) {}

    // Ask the remote manager to start the connection, show the loading screen
    override fun onConnectClick(service: RemoteService) {
        // without an internet connection, tell the user and leave.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // The check comes before the views switch, so without a network the manager screen
            // stays visible.
            alertHelper.showNoNetwork()
            return
        }
        // hide the manager screen and show the loading screen
        viewBinding.rlRemoteManager.visibility = View.GONE
        viewBinding.loadingLayout.visibility = View.VISIBLE
        // ask the manager to connect to the service with this id
        remoteManager?.connectRemoteService(service.guidService)
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

    // On closing the screen, the RemoteManager stops talking to it and the binding to the service is undone.
    override fun onDestroy() {
        // The delegate is cleared first, so the manager no longer pushes updates into this screen
        // while it is being torn down.
        remoteManager?.setDelegate(null)
        // This undoes the bindService made in onCreate with this same connection.
        unbindService(this)
        super.onDestroy()
    }

    // Open the options menu of the service the user picked.
    override fun onServiceClick(service: RemoteService?, anchor: View?) {
        val menu = ServiceMenuDialog(this, service, this)
        menu.show()
    }

    // tell the manager to mark or unmark the service as a favourite
    // and show the user a confirmation.
    override fun onFavoriteClick(service: RemoteService) {
         if (service.isFavorite()) {
             val msg = getString(R.string.rm_menu_remove_favorite_confirmed, service.name)
             // The confirmation is shown before the manager call and does not depend on its
             // result.
             snackHelper.showSnackbar(msg, Snackbar.LENGTH_SHORT)
             remoteManager?.deleteServiceFromFavorites(service.guidService)
         } else {
              val msg = getString(R.string.rm_menu_add_favorite_confirmed, service.name)
             snackHelper.showSnackbar(msg, Snackbar.LENGTH_SHORT)
             remoteManager?.addServiceToFavorites(service.guidService)
         }
    }

    // take the service's information and open
    // SessionInfoActivity
    override fun onSessionInfoClick(service: RemoteService) {
        // This selection is cleared again in onResume, when the user comes back.
        viewModel?.selectedServiceId = service.guidService
        val intent = Intent(this, SessionInfoActivity::class.java)
        //pass info.
        intent.putExtra("remote_service_guid", service.name)
        intent.putExtra("remote_service_name", service.stateData)
        startActivity(intent)
    }

    override fun onChangedAccessControl(clientId: Int, controlState: Int, service: String) {}

    // Change the state filter icon and show the filtered service list again.
    override fun onFilterChanged(typeId: Int) {
        // typeId is a drawable resource id for the chosen state filter.
        statusFilterIcon.background = AppCompatResources.getDrawable(
            this,
            typeId
        )
        // Fetch the current service list and show it with the filter applied
        val serviceListAux = viewModel?.serviceListLive?.value as ArrayList<RemoteService>
        showServices(serviceListAux)
    }

    // Open the folder picked in the folder list
    override fun onFolderClick(folder: RemoteFolder?) {
        showFolder(folder)
    }

    // handles the Back button:
    // inside a folder, go up to the parent folder; at the root, ask whether to quit
    override fun onBackPressed() {
        val folderGuid = viewModel?.selectedFolderId
        // A null or blank guid means the root, since showFolder stores "" when no folder is
        // chosen.
        if (folderGuid == null || folderGuid.isBlank()) {
            val dialog = AlertDialog.Builder(this)
            dialog.setTitle(R.string.rm_quit_dialog_title)
            dialog.setMessage(R.string.rm_quit_dialog)
            dialog.setPositiveButton(android.R.string.ok, ActionClickListener(this))
            dialog.setNegativeButton(android.R.string.cancel, null)
            dialog.show()
        } else {
            var folderToNavigate: RemoteFolder? = null
            val model = viewModel
            if (model != null) {
                // The tree search runs while holding the rootFolders lock.
                synchronized(model.rootFolders) {
                    folderToNavigate = model.findFolderRecursive(
                        model.rootFolders,
                        folderGuid
                    )
                }
            }
            // If the stored guid matches no folder, Back does nothing and the screen stays.
            if (folderToNavigate != null) {
                navigateToParent(folderToNavigate!!)
                return
            }
        }
    }

    // Show in the list only the services that pass the filter
    fun showServices(services: List<RemoteService>) {
        viewModel?.updateServiceList(services, filter)
        val dataList = ArrayList<RemoteService>()
        for (service in services) {
            // filterApplies is only current after updateServiceList above has run with the same
            // filter, so these two steps must stay in this order.
            if (service.filterApplies) {
                dataList.add(service)
            }
        }
        val adapter = viewBinding.serviceList.adapter as ServiceAdapter
        // The adapter's list is cleared and filled again
        adapter.services.clear()
        adapter.services.addAll(dataList)
        adapter.notifyDataSetChanged()
        viewModel?.updateFolderTitle()
    }

    // Open the folder on the screen, updating the back bar and the visible subfolders.
    fun showFolder(folder: RemoteFolder?) {
        // Store the selected folder's guid in the ViewModel
        viewModel?.selectedFolderId = folder?.guidFolder ?: ""

        // Show or hide the folder navigation layout
        if (folder != null && (!folder.isTreeRoot || folder.isVirtualRoot)) {
            viewBinding.backText.text = folder.name
            viewBinding.backNavigateLayout.visibility = View.VISIBLE
            viewBinding.backNavigateLayout.setOnClickListener(FolderClickListener(this, folder))
        } else {
            viewBinding.backNavigateLayout.visibility = View.GONE
            viewBinding.backText.text = ""
        }

        // Show the subfolders of the selected folder
        showSubFolders(folder)
    }

    // Tell the manager about the chosen folder and show its subfolders;
    // with no folder (or no subfolders), show the root folders
    fun showSubFolders(folder: RemoteFolder?) {
        // Services are published before the folder selection changes.
        viewModel?.publishServices()
        var subfolders: Collection<RemoteFolder>? = null
        if (folder != null) {
            remoteManager?.folderViewSelected(folder.guidFolder)
            subfolders = folder.subFolders
        } else {
            remoteManager?.folderViewClearedSelection()
        }
        // With no folder, or a folder whose subFolders is null, the root folders are listed.
        if (subfolders == null) {
            // viewModel is always set in onCreate, so this !! holds once the screen exists.
            subfolders = viewModel!!.rootFolders
        }

        // An empty collection leaves the adapter's previous folders on screen.
        if (!subfolders.isEmpty()) {
            val adapter = viewBinding.folderList.adapter as FolderAdapter
            adapter.folders.clear()
            adapter.folders.addAll(subfolders)

            adapter.notifyDataSetChanged()
            viewBinding.folderList.scheduleLayoutAnimation()

        }
    }

    // go up the hierarchy and show the parent folder; from the tree's root, go back to the start
    fun navigateToParent(folder: RemoteFolder) {
        var parentFolder: RemoteFolder?
        parentFolder = if (folder.isTreeRoot) {
            null
        } else {
            viewModel!!.findFolder(folder.guidParentFolder)
        }
        showFolder(parentFolder)
    }

    // Apply the layout of the upright or sideways orientation
    fun applyOrientation(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                viewBinding.remoteManagerLayout.setOrientation(LinearLayout.VERTICAL)
                viewBinding.separator.setVisibility(View.GONE)
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                viewBinding.remoteManagerLayout.setOrientation(LinearLayout.HORIZONTAL)
                viewBinding.separator.setVisibility(View.VISIBLE)
            }

            else -> return
        }
    }

    override fun onResume() {
        super.onResume()
        // Clear the selected service
        viewModel?.selectedServiceId = ""
    }

    // Consumes every touch, so that the header does not scroll by itself.
    private class ConsumeTouchListener : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Returning true consumes every event, so the header's HorizontalScrollView never
            // scrolls from touch. It only moves through HeaderScrollListener.
            return true
        }
    }

    companion object {
        /**
         * Used as the initial connectionState and as child index and insert position 0 in the
         * search bar.
         */
        private const val DEFAULT_VALUE = 0
    }
}
