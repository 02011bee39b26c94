package com.brinelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ButtonBarBinding;
import app.databinding.SessionInfoBaseBinding;
import app.remote.RemoteBrowserDelegate;

import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.SessionService;
import com.brinelix.TestSupport;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.RemoteSessionListenerForwarder;
import com.brinelix.fcc.Session;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import remote.ui.FolderAdapter;
import remote.ui.ServiceAdapter;

/** The Remote Manager, the remote desktop and the session info, started behind the Remote Manager login. */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
    private static final String USER_FOLDER = "{5e1a0c2b-7d3f-4a8e-9b61-2c4d8e0f1a37}";

    private SessionService service;
    private RemoteManagerActivity rm;
    private ActivityController<RemoteManagerActivity> rmc;

    @After
    public void closeSessions() {
        TestSupport.closeSessions();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String str(int id, Object... args) {
        return app().getString(id, args);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Past the login the licence server refuses: the service has a type-4 remote session that logged in. */
    private void openManager() {
        service = TestSupport.bindSessionService();
        ActivityController<WelcomeActivity> welcome = TestSupport.launchWelcome();
        service.remoteSession = new Session();
        service.remoteSessionForwarder = new RemoteSessionListenerForwarder(service.remoteSession);
        service.remoteSessionForwarder.getListeners().addListener(service);
        service.remoteSession.setSessionType(Session.SESSION_TYPE_REMOTE);
        LoginResult login = new LoginResult("Ada", "RemoteManager", USER_FOLDER, false, false);
        service.onRemoteSessionUserLoginSuccess(login);
        welcome.get().onRemoteSessionUserLoginSuccess(login);
        Intent started = nextActivity(RemoteManagerActivity.class);
        welcome.pause().stop();
        rmc = Robolectric.buildActivity(RemoteManagerActivity.class, started).setup();
        rm = rmc.get();
        idle();
    }

    /** Lets the engine's thread and the UI thread run until both are quiet. */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                service.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private RemoteBrowserDelegate delegate() {
        return ReflectionHelpers.getField(rm, "viewModel");
    }

    private List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (RemoteFolder folder : ((FolderAdapter) rm.viewBinding.folderList.getAdapter()).folders) {
            names.add(folder.getName());
        }
        return names;
    }

    private List<String> serviceNames() {
        List<String> names = new ArrayList<>();
        for (RemoteService s : ((ServiceAdapter) rm.viewBinding.serviceList.getAdapter()).services) {
            names.add(s.getName());
        }
        return names;
    }

    private static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position + " of " + list.getAdapter().getItemCount(), row);
        row.itemView.performClick();
        idle();
    }

    private void openFolder(String name) {
        clickRow(rm.viewBinding.folderList, folderNames().indexOf(name));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A service as the engine delivers it to the delegate. */
    private void deliver(String name, boolean online, int favoriteType, String comment, String info10) {
        RemoteService s = new RemoteService();
        s.setGuidService("{" + name + "}");
        s.setName(name);
        s.setGuidParentFolder(USER_FOLDER);
        s.setOnline(online);
        s.setFavoriteType(favoriteType);
        s.setComment(comment);
        s.setInfo10(info10);
        delegate().serviceViewAddOrUpdateItem(s);
        idle();
    }

    /** Taps the service's row and returns its menu. */
    private AlertDialog openMenu(String service) {
        clickRow(rm.viewBinding.serviceList, serviceNames().indexOf(service));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> options(AlertDialog menu) {
        ListView list = menu.findViewById(R.id.lv_options);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            options.add((String) list.getAdapter().getItem(i));
        }
        return options;
    }

    private static void choose(AlertDialog menu, int option) {
        ListView list = menu.findViewById(R.id.lv_options);
        int index = options(menu).indexOf(str(option));
        list.performItemClick(null, index, index);
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int color(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        }
        return ((ColorDrawable) drawable).getColor();
    }

    /** A finger's tap on the middle of the view, given to the window: it reaches the view only where it has a size. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = rm.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Intent nextActivity(Class<?> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void managerShowsTheRootFoldersTheStatusLineAndTheTableHeader() {
        openManager();

        assertEquals(List.of(str(R.string.folder_root), str(R.string.folder_global_search), str(R.string.folder_last_used),
                str(R.string.folder_favorite)), folderNames());
        assertEquals(str(R.string.status_list_retrieved, "1"), text(rm.viewBinding.totalStats));
        assertEquals(View.GONE, rm.viewBinding.backNavigateLayout.getVisibility());
        // the header row is the included service row, bound by mapBindings without a service: the column labels
        assertEquals(str(R.string.service_name), text(rm.viewBinding.serviceSection.nameView));
        assertEquals(str(R.string.service_info_10), text(rm.viewBinding.serviceSection.info10View));

        // the engine drops a top-level folder
        delegate().folderViewRemoveItem("{e65bee79-465d-43b1-ac1f-2932dd62f721}");
        idle();
        assertEquals(List.of(str(R.string.folder_root), str(R.string.folder_global_search), str(R.string.folder_favorite)),
                folderNames());
    }

    @Test
    public void openingAFolderShowsItsSubfoldersServicesAndTitle() {
        openManager();

        openFolder(str(R.string.folder_root));
        assertEquals(List.of("Ada"), folderNames());
        assertEquals(str(R.string.folder_root), text(rm.viewBinding.backText));
        assertTrue(serviceNames().isEmpty());

        openFolder("Ada");
        assertEquals(List.of("Ada"), serviceNames());
        assertEquals(str(R.string.folder_state_count, "Ada", "1", "1", "0"), text(rm.viewBinding.folderStats));
        assertEquals(View.VISIBLE, rm.viewBinding.backNavigateLayout.getVisibility());
        assertEquals("Ada", text(rm.viewBinding.backText));
    }

    @Test
    public void backGoesUpAndAtTheRootAsksToQuitToTheWelcomeScreen() {
        openManager();
        openFolder(str(R.string.folder_root));
        openFolder("Ada");

        rm.viewBinding.backNavigateLayout.performClick();
        idle();
        assertEquals(str(R.string.folder_root), text(rm.viewBinding.backText));
        rm.onBackPressed();
        idle();
        assertEquals(View.GONE, rm.viewBinding.backNavigateLayout.getVisibility());
        assertEquals(4, folderNames().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        rm.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.rm_quit_dialog), shadowOf(quit).getMessage().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent welcome = nextActivity(WelcomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, welcome.getFlags());
        assertTrue(rm.isFinishing());

        // the closed screen lets go of the service, and the engine's updates no longer reach it
        RemoteService ada = delegate().services.get(0);
        rmc.pause().stop().destroy();
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(rm));
        service.remoteManager.reloadCurrentView();
        assertSame(ada, delegate().services.get(0));
    }

    @Test
    public void favoritesLastUsedAndGlobalSearchShowTheirServices() {
        openManager();
        deliver("Bob-PC", false, 2, null, null);
        deliver("Cara-PC", true, 3, null, null);

        openFolder(str(R.string.folder_global_search));
        assertEquals(List.of("Ada", "Bob-PC", "Cara-PC"), serviceNames());
        rm.onBackPressed();
        idle();
        openFolder(str(R.string.folder_favorite));
        assertEquals(List.of("Cara-PC"), serviceNames());
        rm.onBackPressed();
        idle();
        openFolder(str(R.string.folder_last_used));
        assertEquals(List.of("Bob-PC", "Cara-PC"), serviceNames());
        assertEquals(str(R.string.folder_state_count, str(R.string.folder_last_used), "2", "1", "1"),
                text(rm.viewBinding.folderStats));
    }

    @Test
    public void queryAndPresenceNarrowTheTableAndTheFilterIconFollows() {
        openManager();
        deliver("Bob-PC", false, 0, "Lab printer", null);
        deliver("Cara-PC", true, 0, null, "Berlin");
        openFolder(str(R.string.folder_global_search));
        SearchView search = find(rm.getWindow().getDecorView(), SearchView.class);
        assertNotNull("no search in the action bar", search);
        // laid out, the search button and the filter icon have a size; tapping the button opens the search field
        View button = search.findViewById(androidx.appcompat.R.id.search_button);
        View icon = ((ViewGroup) search.getChildAt(0)).getChildAt(0);
        for (View v : List.of(button, icon)) {
            assertTrue(v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
        }
        tap(button);
        assertFalse(search.isIconified());

        // the query matches name, comment, last login user and info fields, case ignored
        search.setQuery("lab", false);
        idle();
        assertEquals(List.of("Bob-PC"), serviceNames());
        search.setQuery("BERLIN", false);
        idle();
        assertEquals(List.of("Cara-PC"), serviceNames());
        // a tap on a row that the narrowed table drops before its next layout is ignored
        View row = rm.viewBinding.serviceList.findViewHolderForAdapterPosition(0).itemView;
        search.setQuery("nobody", false);
        row.performClick();
        idle();
        assertTrue(serviceNames().isEmpty());
        search.setQuery("", false);
        idle();
        assertEquals(3, serviceNames().size());

        tap(icon);
        assertTrue("the presence filter opens", rm.controller.isShowing());
        View chips = rm.controller.getContentView();
        chips.findViewById(R.id.chip_offline).performClick();
        idle();
        assertEquals(List.of("Bob-PC"), serviceNames());
        assertEquals(color(rm.getDrawable(R.drawable.ic_offline)), color(icon.getBackground()));
        assertEquals(str(R.string.folder_state_count, str(R.string.folder_global_search), "1", "0", "1"),
                text(rm.viewBinding.folderStats));

        icon.performClick();
        chips.findViewById(R.id.chip_online).performClick();
        idle();
        assertEquals(List.of("Ada", "Cara-PC"), serviceNames());
        assertEquals(color(rm.getDrawable(R.drawable.ic_online)), color(icon.getBackground()));
        icon.performClick();
        chips.findViewById(R.id.chip_all).performClick();
        idle();
        assertEquals(3, serviceNames().size());
        assertEquals(color(rm.getDrawable(R.drawable.ic_outline)), color(icon.getBackground()));
    }

    @Test
    public void refreshReloadsTheView() {
        openManager();
        openFolder(str(R.string.folder_root));
        openFolder("Ada");
        String guid = ((ServiceAdapter) rm.viewBinding.serviceList.getAdapter()).services.get(0).getGuidService();
        delegate().serviceViewRemoveItem(guid);
        idle();
        assertTrue(serviceNames().isEmpty());

        rm.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        idle();
        assertEquals(List.of("Ada"), serviceNames());
    }

    @Test
    public void serviceMenuOffersConnectOnlyForServicesThatAreNotOffline() {
        openManager();
        deliver("Bob-PC", false, 1, null, null);
        openFolder(str(R.string.folder_global_search));

        AlertDialog menu = openMenu("Ada");
        assertEquals(List.of(str(R.string.rm_menu_connect), str(R.string.rm_menu_session_info),
                str(R.string.rm_menu_add_favorite), str(R.string.rm_menu_cancel)), options(menu));
        choose(menu, R.string.rm_menu_cancel);
        assertFalse(menu.isShowing());

        assertEquals(List.of(str(R.string.rm_menu_session_info), str(R.string.rm_menu_remove_favorite),
                str(R.string.rm_menu_cancel)), options(openMenu("Bob-PC")));
    }

    @Test
    public void favoriteToggleShowsItsMessageAndMovesTheService() {
        openManager();
        openFolder(str(R.string.folder_root));
        openFolder("Ada");

        choose(openMenu("Ada"), R.string.rm_menu_add_favorite);
        TextView snack = rm.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(str(R.string.rm_menu_add_favorite_confirmed, "Ada"), snack.getText().toString());
        rm.onBackPressed();
        rm.onBackPressed();
        idle();
        openFolder(str(R.string.folder_favorite));
        assertEquals(List.of("Ada"), serviceNames());
        // the first message runs out: one shown behind another is queued holding its Snackbar only weakly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(rm.findViewById(com.google.android.material.R.id.snackbar_text));

        choose(openMenu("Ada"), R.string.rm_menu_remove_favorite);
        snack = rm.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(str(R.string.rm_menu_remove_favorite_confirmed, "Ada"), snack.getText().toString());
        assertTrue(serviceNames().isEmpty());
    }

    @Test
    public void sessionInfoListsTheSessionsOfTheService() {
        openManager();
        deliver("Bob-PC", false, 0, null, null);
        openFolder(str(R.string.folder_global_search));

        choose(openMenu("Ada"), R.string.rm_menu_session_info);
        SessionInfoActivity info = Robolectric.buildActivity(SessionInfoActivity.class,
                nextActivity(SessionInfoActivity.class)).setup().get();
        idle();

        assertEquals(str(R.string.session_info, "Ada"), info.getSupportActionBar().getTitle().toString());
        // the header is the included session row, bound without a session: the column labels
        assertEquals(str(R.string.session_info_status), text(info.binding.sessionInfoEntry.statusLabel));
        RecyclerView list = info.binding.sessionList;
        assertEquals(1, list.getAdapter().getItemCount());
        SessionInfoBaseBinding row = ((remote.ui.SessionAdapter.SessionViewHolder)
                list.findViewHolderForAdapterPosition(0)).binding;
        assertEquals("1", text(row.idLabel));
        assertTrue(text(row.userLabel).startsWith("Ada ("));
        assertEquals(str(R.string.session_state_active), text(row.statusLabel));
        assertEquals("Console", text(row.typeLabel));

        // a service the engine sent without state data has no sessions to list
        choose(openMenu("Bob-PC"), R.string.rm_menu_session_info);
        info = Robolectric.buildActivity(SessionInfoActivity.class, nextActivity(SessionInfoActivity.class)).setup().get();
        assertEquals(0, info.binding.sessionList.getAdapter().getItemCount());
    }

    /** Connect from the service menu up to the remote desktop screen. */
    private RemoteSessionActivity connect() {
        openManager();
        openFolder(str(R.string.folder_global_search));
        choose(openMenu("Ada"), R.string.rm_menu_connect);
        assertEquals(View.GONE, rm.viewBinding.rlRemoteManager.getVisibility());
        assertEquals(View.VISIBLE, rm.viewBinding.loadingLayout.getVisibility());
        settle();
        RemoteSessionActivity rs = Robolectric.buildActivity(RemoteSessionActivity.class,
                nextActivity(RemoteSessionActivity.class)).setup().get();
        idle();
        return rs;
    }

    @Test
    public void connectShowsLoadingThenTheRemoteDesktop() {
        RemoteSessionActivity rs = connect();

        assertEquals("Ada", service.connectionInfo.remoteClientName);
        assertNotNull(service.session);
        assertEquals(1280, rs.getDesktopBitmap().getWidth());
        assertEquals(rs.getDesktopBitmap(), ((BitmapDrawable) rs.desktopRendererUi.getDrawable()).getBitmap());
    }

    private static int pixel(RemoteSessionActivity rs, int x, int y) {
        return rs.getDesktopBitmap().getPixel(x, y);
    }

    /** Opens the more-menu and presses one of its buttons. */
    private static void more(RemoteSessionActivity rs, java.util.function.Function<ButtonBarBinding, View> button) {
        rs.binding.moreButton.performClick();
        idle();
        button.apply(rs.getSettingsMenuBinding()).performClick();
        idle();
    }

    @Test
    public void zoomKeyboardAndTheMoreMenuReachTheEngine() throws Exception {
        RemoteSessionActivity rs = connect();

        rs.binding.zoomButton.performClick();
        assertEquals(color(rs.getDrawable(R.drawable.ic_zoom_out)), color(rs.binding.zoomButton.getDrawable()));
        for (int i = 0; i < 40 && rs.desktopRendererUi.getScale() < 2.45f; i++) {
            Thread.sleep(25); // PhotoView animates the zoom on the wall clock
            idle();
        }
        assertEquals(2.5f, rs.desktopRendererUi.getScale(), 0.05f);

        rs.binding.keyboardButton.performClick();
        idle();
        assertEquals(View.GONE, rs.binding.rlMenu.getVisibility());
        assertTrue(rs.keyboardHandler.isMinorKeyboardShown());
        List<Integer> frames = new ArrayList<>();
        frames.add(pixel(rs, 640, 300));
        rs.binding.keyboardHack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        frames.add(pixel(rs, 640, 300));

        more(rs, b -> b.button3);
        assertEquals(3, service.desktopSharing.getQuality());
        assertFalse(rs.getSettingsDialog().isShowing());
        frames.add(pixel(rs, 640, 300));
        more(rs, b -> b.button1); // Ctrl+Alt+Del
        frames.add(pixel(rs, 640, 300));
        more(rs, b -> b.button7); // Ctrl+Esc
        frames.add(pixel(rs, 640, 300));
        more(rs, b -> b.button5); // Alt+Tab
        frames.add(pixel(rs, 640, 300));
        assertEquals("each input changes the remote desktop", frames.size(), frames.stream().distinct().count());

        rs.binding.moreButton.performClick();
        idle();
        Spinner monitors = rs.getSettingsMenuBinding().spinner;
        assertEquals(View.VISIBLE, monitors.getVisibility());
        monitors.setSelection(2);
        idle();
        assertEquals(2, rs.selectedMonitor);
        assertNotEquals("the engine lights only the chosen monitor", pixel(rs, 5, 5), pixel(rs, 1275, 5));
        rs.getSettingsMenuBinding().button6.performClick(); // restart
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(frames.get(frames.size() - 1), Integer.valueOf(pixel(rs, 640, 300)));
        assertEquals("the restart selects all monitors again", pixel(rs, 5, 5), pixel(rs, 1275, 5));
    }

    @Test
    public void backAsksThenDisconnectsAndReturnsToTheList() {
        RemoteSessionActivity rs = connect();

        rs.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.session_disconnect_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertTrue(rs.isFinishing());
        assertNull(service.session);
        assertEquals(View.VISIBLE, rm.viewBinding.rlRemoteManager.getVisibility());
        assertEquals(View.GONE, rm.viewBinding.loadingLayout.getVisibility());
        // the engine marked the service as last used
        rm.onBackPressed();
        idle();
        openFolder(str(R.string.folder_last_used));
        assertEquals(List.of("Ada"), serviceNames());
    }

    @Test
    public void failedConnectReturnsToTheListWithItsMessageAndNoNetworkDoesNotConnect() {
        openManager();
        deliver("Bob-PC", true, 0, null, null);
        openFolder(str(R.string.folder_global_search));
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        choose(openMenu("Ada"), R.string.rm_menu_connect);
        assertEquals(str(R.string.no_network_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, rm.viewBinding.rlRemoteManager.getVisibility());
        assertNull(service.session);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        choose(openMenu("Bob-PC"), R.string.rm_menu_connect);
        assertEquals(View.VISIBLE, rm.viewBinding.loadingLayout.getVisibility());
        // the engine hands over Bob-PC's connect information without a session the server knows: the join fails
        delegate().connectToService(new ConnectToRemoteInformation("{Bob-PC}", "", "", "Bob-PC", "Linux", 0, false,
                USER_FOLDER, "", "Ada", true));
        idle();
        settle();

        assertEquals(str(R.string.session_error_invalid_number),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, rm.viewBinding.rlRemoteManager.getVisibility());
        assertEquals(View.GONE, rm.viewBinding.loadingLayout.getVisibility());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
