package app.ui.callbacks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brinelix.activities.RemoteSessionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DesktopBitmapUpdater implements Runnable {
    public final int type;

    /**
     * UI Activity instance
     */
    public final RemoteSessionActivity activity;

    /** Image to recycle (type 0) or to show (other types) */
    public final Bitmap bitmap;

    public DesktopBitmapUpdater(RemoteSessionActivity activity, Bitmap bitmap, int type) {
        this.type = type;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                RemoteSessionActivity me = activity;
                Bitmap toDestroy = bitmap;
                ImageView rendererUi = me.desktopRendererUi;
                if (rendererUi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("desktopRendererUi");
                    throw null;
                }

                rendererUi.setImageBitmap(null);
                toDestroy.recycle();
                break;
            }
            default: {
                RemoteSessionActivity me = activity;
                Bitmap toSet = bitmap;
                ImageView rendererUi = me.desktopRendererUi;
                if (rendererUi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("desktopRendererUi");
                    throw null;
                }

                rendererUi.setImageBitmap(toSet);
                break;
            }
        }
    }
}
