/*
 * Maps layout resource ids to their data-binding classes for the data binding library. A static
 * lookup turns each of nine layout ids into a small local constant. getDataBinder switches on that
 * constant, checks the root view's tag against the expected "layout/<name>_0" string and builds
 * the matching binding. collectDependencies adds the library's base adapters mapper as a
 * dependency.
 */
package com.brinelix;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.RemoteDesktopBindingImpl;
import app.databinding.RemoteManagerBindingImpl;
import app.databinding.RemoteSessionInfoBindingImpl;
import app.databinding.RmSessionSettingsMenuBinding;
import app.databinding.ServiceDetailBinding;
import app.databinding.SessionInfoBinding;
import app.databinding.TopInfoBarBindingImpl;
import app.databinding.WebViewBindingImpl;
import app.databinding.FolderItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 means the
   * layout is not one of these.
   */
  private static final int LAYOUT_ACTIVITYREMOTEMANAGER = 1;

  private static final int LAYOUT_ACTIVITYREMOTESESSION = 2;

  private static final int LAYOUT_ACTIVITYSESSIONINFO = 3;

  private static final int LAYOUT_FRAGMENTMEDIASERVER = 4;

  private static final int LAYOUT_FRAGMENTSSO = 5;

  private static final int LAYOUT_RMLISTFOLDERENTRY = 6;

  private static final int LAYOUT_RMLISTSERVICEENTRY = 7;

  private static final int LAYOUT_RMLISTSESSIONINFOENTRY = 8;

  private static final int LAYOUT_RMSESSIONSETTINGSMENU = 9;

  /**
   * The capacity of 9 matches the nine entries put in the static block below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    // Keys are resource ids from R.layout and values are the local constants above, each used
    // once; a new layout needs both a constant here and a case in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_remote_manager, LAYOUT_ACTIVITYREMOTEMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_remote_session, LAYOUT_ACTIVITYREMOTESESSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_session_info, LAYOUT_ACTIVITYSESSIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_media_server, LAYOUT_FRAGMENTMEDIASERVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sso, LAYOUT_FRAGMENTSSO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rm_list_folder_entry, LAYOUT_RMLISTFOLDERENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rm_list_service_entry, LAYOUT_RMLISTSERVICEENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rm_list_session_info_entry, LAYOUT_RMLISTSESSIONINFOENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rm_session_settings_menu, LAYOUT_RMSESSIONSETTINGSMENU);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unknown layout id yields 0, which skips the switch and returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the root view, and a view without a tag is rejected before any
      // binding is built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYREMOTEMANAGER: {
          // equals is called on the literal, so a tag that is not a matching String fails the
          // check and reaches the IllegalArgumentException.
          if("layout/activity_remote_manager_0".equals(tag)) {
            return new RemoteManagerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_remote_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREMOTESESSION: {
          if("layout/activity_remote_session_0".equals(tag)) {
            return new RemoteDesktopBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_remote_session is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSESSIONINFO: {
          if("layout/activity_session_info_0".equals(tag)) {
            return new RemoteSessionInfoBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_session_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEDIASERVER: {
          if("layout/fragment_media_server_0".equals(tag)) {
            // The binding class name does not follow the layout name here, so this switch is the
            // mapping to go by when editing.
            return new TopInfoBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_media_server is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSSO: {
          if("layout/fragment_sso_0".equals(tag)) {
            return new WebViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sso is invalid. Received: " + tag);
        }
        case  LAYOUT_RMLISTFOLDERENTRY: {
          if("layout/rm_list_folder_entry_0".equals(tag)) {
            return new FolderItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rm_list_folder_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_RMLISTSERVICEENTRY: {
          if("layout/rm_list_service_entry_0".equals(tag)) {
            return new ServiceDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rm_list_service_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_RMLISTSESSIONINFOENTRY: {
          if("layout/rm_list_session_info_entry_0".equals(tag)) {
            return new SessionInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rm_list_session_info_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_RMSESSIONSETTINGSMENU: {
          if("layout/rm_session_settings_menu_0".equals(tag)) {
            return new RmSessionSettingsMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for rm_session_settings_menu is invalid. Received: " + tag);
        }
      }
    }
    // This is reached only when the layout id is not in the lookup, because every case either
    // returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup runs.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is inspected, and a missing tag throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
