/*
 * Stores the result of license status broadcasts in static fields for other code to poll; the
 * error code comes from the extra that matches whichever of the two recognised actions arrived.
 */
package com.brinelix.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Receiver for Knox activations trigger. */
public final class KnoxLicenseReceiver extends BroadcastReceiver {
    /**
     * Holds -1 until a recognised broadcast arrives, and also when that broadcast lacks its error
     * extra.
     */
    public static int    licenseErrorCode = -1;
    public static boolean received = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("KnoxLicenseReceiver", "onReceive()");
        // Set before the action check, so an unrecognised action still counts as received while
        // leaving licenseErrorCode unchanged.
        received = true;

        String intentAction = intent.getAction();
        String errCodeExtra;
        if ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS".equals(intentAction)) {
            Log.d("KnoxLicenseReceiver", "KnoxEnterpriseLicenseManager");
            errCodeExtra = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
        } else if ("com.samsung.android.knox.intent.action.LICENSE_STATUS".equals(intentAction)) {
            Log.d("KnoxLicenseReceiver", "EnterpriseLicenseManager");
            errCodeExtra = "com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE";
        } else {
            return;
        }

        licenseErrorCode = intent.getIntExtra(errCodeExtra, -1);
    }
}
