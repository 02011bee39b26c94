/*
 * Fills a service card with a RemoteService's details and status, using a ServiceViewHolder's
 * adapter context for strings and its findValue to read entries from the service's state data.
 * setService and setListener store their value, set a dirty bit under the object's lock and
 * request a rebind; invalidateAll replaces the bits with the full-refresh bit. executeBindings
 * takes and clears the bits and widens them into one bit per value, depending on whether the
 * service is null. It then computes each value and writes only the view groups that changed.
 * Status, usage and login views depend on the service or the listener, while the name, comment and
 * info views depend on the service alone.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.brinelix.R;
import com.brinelix.manager.model.RemoteService;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import remote.ui.ServiceAdapter;

public class ServiceDetailBinding extends ServiceItemBinding {

    // bit 0: service changed, bit 1: listener changed, bit 2: everything invalidated
    public long mDirtyFlags = -1L;

    /**
     * Collects the 24 views under root into an array and hands it to the private constructor,
     * which casts and distributes them.
     */
    public ServiceDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, null));
    }

    /**
     * Array slots do not follow the parameter order (slot 3 is commentView, slot 23 is
     * info10View), so a slot and its parameter position must always change together.
     */
    private ServiceDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (GridLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[3],
                (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[14], (TextView) bindings[23],
                (TextView) bindings[15], (TextView) bindings[16], (TextView) bindings[17], (TextView) bindings[18],
                (TextView) bindings[19], (TextView) bindings[20], (TextView) bindings[21], (TextView) bindings[22],
                (TextView) bindings[5], (TextView) bindings[10], (TextView) bindings[11], (TextView) bindings[2],
                (TextView) bindings[13], (TextView) bindings[7], (TextView) bindings[12], (TextView) bindings[4],
                (TextView) bindings[6]);
        // Clears the tag on every bound view before the root is tagged below.
        cardContainer.setTag(null);
        serviceIcon.setTag(null);
        commentView.setTag(null);
        cpuUsageView.setTag(null);
        diskUsageView.setTag(null);
        info1View.setTag(null);
        info10View.setTag(null);
        info2View.setTag(null);
        info3View.setTag(null);
        info4View.setTag(null);
        info5View.setTag(null);
        info6View.setTag(null);
        info7View.setTag(null);
        info8View.setTag(null);
        info9View.setTag(null);
        lastLoginView.setTag(null);
        memUsageView.setTag(null);
        physMemUsageView.setTag(null);
        nameView.setTag(null);
        osVersionView.setTag(null);
        protocolView.setTag(null);
        rdpEnabledView.setTag(null);
        stateView.setTag(null);
        versionView.setTag(null);
        // Tags the root with this binding under R.id.dataBinding, so the binding can be looked up
        // from the view.
        root.setTag(R.id.dataBinding, this);
        // Sets only bit 2, so the first executeBindings rewrites every view, showing the label
        // texts until a service is set.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // The snapshot and the reset happen in one synchronized block. A setter running during the
        // bind therefore sets its bit on the fresh zero and triggers another pass, and the change
        // is not lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RemoteService service = mService;
        ServiceAdapter.ServiceViewHolder listener = mListener;
        // The setters and invalidateAll set only bits 0-2. Every higher bit tested below is added
        // within this call.
        long serviceOrListenerDirty = dirtyFlags & 7L;
        boolean serviceNull;
        Drawable statusIcon;
        if (serviceOrListenerDirty != 0L) {
            serviceNull = service == null;
            if (serviceOrListenerDirty != 0L) {
                if (serviceNull) {
                    // With no service, the bits set here are never tested later. Every derived
                    // value stays null until the label fallback further down replaces it.
                    dirtyFlags = dirtyFlags | 0x10L | 0x4000L | 0x400000L | 0x100000000L | 0x1000000000L
                            | 0x4000000000L | 0x40000000000L | 0x100000000000L;
                } else {
                    // A non-null service gets one bit for each of the eight status-group values:
                    // state, memory, disk, CPU, OS version, last login, RDP and physical memory.
                    // Because these bits exist only when the service is non-null, the
                    // listener-guarded blocks below can call service methods without a null check
                    // of their own.
                    dirtyFlags = dirtyFlags | 8L | 0x2000L | 0x200000L | 0x80000000L | 0x800000000L | 0x2000000000L
                            | 0x20000000000L | 0x80000000000L;
                }
            }
            // Only a service change or a full refresh reaches this step. A listener-only change
            // leaves the fourteen info-group bits clear, so the name, comment and info views keep
            // their text.
            if ((dirtyFlags & 5L) != 0L) {
                if (serviceNull) {
                    dirtyFlags = dirtyFlags | 0x40L | 0x100L | 0x400L | 0x1000L | 0x10000L | 0x40000L | 0x100000L
                            | 0x1000000L | 0x4000000L | 0x10000000L | 0x40000000L | 0x400000000L | 0x10000000000L
                            | 0x400000000000L;
                } else {
                    // A non-null service gets one bit each for name, comment, client version,
                    // protocol and info1 through info10.
                    dirtyFlags = dirtyFlags | 0x20L | 0x80L | 0x200L | 0x800L | 0x8000L | 0x20000L | 0x80000L
                            | 0x800000L | 0x2000000L | 0x8000000L | 0x20000000L | 0x200000000L | 0x8000000000L
                            | 0x200000000000L;
                }
            }
            // In use is checked before online, so a service that is both shows ic_in_use. With no
            // listener or no service, the icon becomes null and is cleared when it is written.
            if (listener != null && !serviceNull) {
                int iconRes = service.isInUse() ? R.drawable.ic_in_use
                        : service.isOnline() ? R.drawable.ic_online : R.drawable.ic_offline;
                statusIcon = ContextCompat.getDrawable(listener.adapter.context, iconRes);
            } else {
                statusIcon = null;
            }
        } else {
            // When no group is dirty, nothing below is written, so these defaults only give the
            // locals a value.
            statusIcon = null;
            serviceNull = false;
        }
        String info6;
        if ((dirtyFlags & 0x20000L) != 0L && service != null) {
            info6 = service.getInfo6();
        } else {
            info6 = null;
        }
        // Each service-only value is read only when its derived bit is set, and that bit exists
        // only for a non-null service.
        String info4 = (dirtyFlags & 0x200L) != 0L && service != null ? service.getInfo4() : null;
        String info8 = (dirtyFlags & 0x20000000L) != 0L && service != null ? service.getInfo8() : null;
        String cpuUsage;
        // CPU usage is looked up by key in the raw state data through the listener. If the state
        // data is null, the text is an empty string rather than a lookup result.
        if ((dirtyFlags & 0x80000000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            if (stateData == null) {
                cpuUsage = "";
            } else {
                cpuUsage = listener.findValue(stateData, "CPU-Usage");
            }
        } else {
            cpuUsage = null;
        }
        String info2;
        if ((dirtyFlags & 0x200000000000L) != 0L && service != null) {
            info2 = service.getInfo2();
        } else {
            info2 = null;
        }
        String name = (dirtyFlags & 0x80L) != 0L && service != null ? service.getName() : null;
        String physMemUsage;
        // Follows the same pattern as CPU usage, using the key for total physical memory.
        if ((dirtyFlags & 0x80000000000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            physMemUsage = stateData == null ? "" : listener.findValue(stateData, "MEM-status-total-physical");
        } else {
            physMemUsage = null;
        }
        String rdpEnabled;
        // The yes string is shown only when the trimmed value is exactly "1". For example, " 1 "
        // matches, while "true" or missing state data leaves an empty string.
        if ((dirtyFlags & 0x20000000000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            rdpEnabled = "";
            if (stateData != null && Intrinsics.areEqual(
                    StringsKt.trim((CharSequence) listener.findValue(stateData, "RDP-enabled")).toString(), "1")) {
                rdpEnabled = listener.adapter.context.getString(R.string.service_rdb_enabled_yes);
            }
        } else {
            rdpEnabled = null;
        }
        String diskUsage;
        if ((dirtyFlags & 0x200000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            diskUsage = stateData == null ? "" : listener.findValue(stateData, "DISK-status-total");
        } else {
            diskUsage = null;
        }
        String comment;
        if ((0x800000L & dirtyFlags) != 0L && service != null) {
            comment = service.getComment();
        } else {
            comment = null;
        }
        String state;
        // In use is checked first and hides the server name. An online service whose
        // getOnlineOnServer returns X reads as the online string followed by " (X)".
        if ((dirtyFlags & 8L) != 0L && listener != null) {
            if (service.isInUse()) {
                state = listener.adapter.context.getString(R.string.status_in_use);
            } else if (service.isOnline()) {
                state = listener.adapter.context.getString(R.string.status_online) + " ("
                        + service.getOnlineOnServer() + ")";
            } else {
                state = listener.adapter.context.getString(R.string.status_offline);
            }
        } else {
            state = null;
        }
        String clientVersion;
        if ((0x2000000L & dirtyFlags) != 0L && service != null) {
            clientVersion = service.getClientVersion();
        } else {
            clientVersion = null;
        }
        String info7;
        if ((0x80000L & dirtyFlags) != 0L && service != null) {
            info7 = service.getInfo7();
        } else {
            info7 = null;
        }
        String info5 = (dirtyFlags & 0x200000000L) != 0L && service != null ? service.getInfo5() : null;
        String info9 = (dirtyFlags & 0x8000L) != 0L && service != null ? service.getInfo9() : null;
        String protocol = (dirtyFlags & 0x8000000000L) != 0L && service != null ? service.getProtocol() : null;
        String info3 = (dirtyFlags & 0x20L) != 0L && service != null ? service.getInfo3() : null;
        String info1 = (dirtyFlags & 0x800L) != 0L && service != null ? service.getInfo1() : null;
        String lastLogin;
        if ((dirtyFlags & 0x2000000000L) != 0L && listener != null) {
            // The date part uses SHORT style and the time part MEDIUM, in the device's default
            // locale.
            DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
                    Locale.getDefault());
            // A value of 0 gives an empty string, so the epoch itself is never formatted.
            if (service.getLastLogin() == 0L) {
                lastLogin = "";
            } else {
                // last login is stored in seconds
                lastLogin = dateTimeInstance.format(new Date(1000 * service.getLastLogin()));
                String lastLoginUser = service.getLastLoginUser();
                // The user is appended in parentheses only when it is non-null and non-empty. For
                // example, 60 with user "u" formats Date(60000) and then adds " (u)".
                if (lastLoginUser != null && lastLoginUser.length() != 0) {
                    lastLogin = lastLogin + " (" + service.getLastLoginUser() + ")";
                }
            }
        } else {
            lastLogin = null;
        }
        String osVersion;
        if ((dirtyFlags & 0x800000000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            osVersion = stateData == null ? "" : listener.findValue(stateData, "OS-version");
        } else {
            osVersion = null;
        }
        String memUsage;
        if ((dirtyFlags & 0x2000L) != 0L && listener != null) {
            String stateData = service.getStateData();
            memUsage = stateData == null ? "" : listener.findValue(stateData, "MEM-status-total");
        } else {
            memUsage = null;
        }
        String info10 = (0x8000000L & dirtyFlags) != 0L && service != null ? service.getInfo10() : null;
        // Status-group views are rewritten on any of bits 0-2, because several of their values
        // also need the listener.
        long stateDirty = 7L & dirtyFlags;
        // Without a bound service the views show their label texts.
        if (stateDirty != 0L) {
            if (serviceNull) {
                state = stateView.getResources().getString(R.string.service_state);
            }
            if (serviceNull) {
                memUsage = memUsageView.getResources().getString(R.string.service_mem_usage);
            }
            if (serviceNull) {
                diskUsage = diskUsageView.getResources().getString(R.string.service_disk_usage);
            }
            if (serviceNull) {
                cpuUsage = cpuUsageView.getResources().getString(R.string.service_cpu_usage);
            }
            if (serviceNull) {
                osVersion = osVersionView.getResources().getString(R.string.service_os_version);
            }
            if (serviceNull) {
                lastLogin = lastLoginView.getResources().getString(R.string.service_last_login);
            }
            if (serviceNull) {
                rdpEnabled = rdpEnabledView.getResources().getString(R.string.service_rdb_enabled);
            }
            if (serviceNull) {
                physMemUsage = physMemUsageView.getResources().getString(R.string.service_mem_usage_phys);
            }
        } else {
            // With no dirty group these values are discarded; no view write below uses them.
            cpuUsage = null;
            state = null;
            lastLogin = null;
            osVersion = null;
            diskUsage = null;
            rdpEnabled = null;
            memUsage = null;
            physMemUsage = null;
        }
        // Info views depend on the service only, so bit 1 by itself leaves them untouched.
        long infoDirty = dirtyFlags & 5L;
        if (infoDirty != 0L) {
            if (serviceNull) {
                info3 = info3View.getResources().getString(R.string.service_info_3);
            }
            if (serviceNull) {
                name = nameView.getResources().getString(R.string.service_name);
            }
            if (serviceNull) {
                info4 = info4View.getResources().getString(R.string.service_info_4);
            }
            if (serviceNull) {
                info1 = info1View.getResources().getString(R.string.service_info_1);
            }
            if (serviceNull) {
                info9 = info9View.getResources().getString(R.string.service_info_9);
            }
            if (serviceNull) {
                info6 = info6View.getResources().getString(R.string.service_info_6);
            }
            if (serviceNull) {
                info7 = info7View.getResources().getString(R.string.service_info_7);
            }
            if (serviceNull) {
                comment = commentView.getResources().getString(R.string.service_comment);
            }
            if (serviceNull) {
                clientVersion = versionView.getResources().getString(R.string.service_version);
            }
            if (serviceNull) {
                info10 = info10View.getResources().getString(R.string.service_info_10);
            }
            if (serviceNull) {
                info8 = info8View.getResources().getString(R.string.service_info_8);
            }
            if (serviceNull) {
                info5 = info5View.getResources().getString(R.string.service_info_5);
            }
            if (serviceNull) {
                protocol = protocolView.getResources().getString(R.string.service_protocol);
            }
            if (serviceNull) {
                info2 = info2View.getResources().getString(R.string.service_info_2);
            }
        } else {
            comment = null;
            info1 = null;
            info10 = null;
            info2 = null;
            info3 = null;
            info4 = null;
            info5 = null;
            info6 = null;
            info7 = null;
            info8 = null;
            info9 = null;
            name = null;
            protocol = null;
            clientVersion = null;
        }
        // The status icon is written with the text views. It is cleared whenever the service or
        // the listener is null.
        if (stateDirty != 0L) {
            serviceIcon.setImageDrawable(statusIcon);
            TextViewBindingAdapter.setText(cpuUsageView, cpuUsage);
            TextViewBindingAdapter.setText(diskUsageView, diskUsage);
            TextViewBindingAdapter.setText(lastLoginView, lastLogin);
            TextViewBindingAdapter.setText(memUsageView, memUsage);
            TextViewBindingAdapter.setText(physMemUsageView, physMemUsage);
            TextViewBindingAdapter.setText(osVersionView, osVersion);
            TextViewBindingAdapter.setText(rdpEnabledView, rdpEnabled);
            TextViewBindingAdapter.setText(stateView, state);
        }
        if (infoDirty != 0L) {
            TextViewBindingAdapter.setText(commentView, comment);
            TextViewBindingAdapter.setText(info1View, info1);
            TextViewBindingAdapter.setText(info10View, info10);
            TextViewBindingAdapter.setText(info2View, info2);
            TextViewBindingAdapter.setText(info3View, info3);
            TextViewBindingAdapter.setText(info4View, info4);
            TextViewBindingAdapter.setText(info5View, info5);
            TextViewBindingAdapter.setText(info6View, info6);
            TextViewBindingAdapter.setText(info7View, info7);
            TextViewBindingAdapter.setText(info8View, info8);
            TextViewBindingAdapter.setText(info9View, info9);
            TextViewBindingAdapter.setText(nameView, name);
            TextViewBindingAdapter.setText(protocolView, protocol);
            TextViewBindingAdapter.setText(versionView, clientVersion);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the full-refresh bit alone, counts as a pending binding.
            if (mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so earlier service or listener bits are dropped. Bit 2
            // alone already makes both groups rewrite.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public void setService(RemoteService service) {
        // The field is written before the bit is set, so a bind that sees the bit reads the new
        // service. The OR keeps a pending listener bit.
        mService = service;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // The views change only when executeBindings later runs, not within this call.
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    public void setListener(ServiceAdapter.ServiceViewHolder listener) {
        // Bit 1 refreshes only the status group, because only those values and the status icon
        // read the listener.
        mListener = listener;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(5);
        requestRebind();
    }
}
