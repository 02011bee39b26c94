// Stand-in for firebase-common's FirebaseApp, whose applicationContext and checkNotDeleted() are private there.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public Context applicationContext;

    public void checkNotDeleted() {
        // nothing deletes an app here, so it is never deleted
    }
}
