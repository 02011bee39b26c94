// Stand-in for firebase-common's FirebaseApp (not served): checkNotDeleted() as a(), applicationContext as field a.
package com.google.firebase;

import android.content.Context;

public class a_2 {
    public Context a;

    public void a() {
        // nothing deletes an app here, so it is never deleted
    }
}
