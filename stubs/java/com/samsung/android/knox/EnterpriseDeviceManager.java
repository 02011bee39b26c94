// Stand-in for Samsung Knox's EnterpriseDeviceManager (Knox SDK, not served by any registry):
// no Knox is present, so getInstance throws and the device reads as not controllable.
package com.samsung.android.knox;

import android.content.Context;

public class EnterpriseDeviceManager {
    public static EnterpriseDeviceManager getInstance(Context context) {
        throw new UnsupportedOperationException("Samsung Knox is not available on this device");
    }
}
