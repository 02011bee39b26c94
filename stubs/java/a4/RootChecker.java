// Stand-in for the root check of Firebase Crashlytics (CommonUtils.isRooted), which the app reaches as a4:
// test-keys build tags or a su binary mean the device is rooted.
package a4;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class RootChecker {
    private RootChecker() {
    }

    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        return new File("/system/app/Superuser.apk").exists() || new File("/system/xbin/su").exists();
    }
}
