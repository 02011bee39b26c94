/*
 * Device-admin receiver whose enable and disable callbacks only defer to the DeviceAdminReceiver
 * defaults, so it adds no behaviour beyond being a registrable component.
 */
package com.brinelix.control;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for Knox device policy */
public final class KnoxAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
    }
}
