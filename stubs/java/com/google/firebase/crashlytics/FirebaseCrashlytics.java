// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served as a plain library here):
// the crash-report service is not part of this build, so every call is a no-op.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void deleteUnsentReports() {
    }
}
