package app.ui.callbacks;

import android.widget.ImageView;

import com.brinelix.activities.RemoteSessionActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SessionViewRefresher implements Runnable {
    public final int type;

    /**
     * UI Activity instance
     */
    public final RemoteSessionActivity activity;

    public SessionViewRefresher(RemoteSessionActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                RemoteSessionActivity me = activity;
                uk.co.senab.photoview.PhotoViewAttacher attacher = me.desktopRendererUiAttach;
                if (attacher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("desktopRendererUiAttach");
                    throw null;
                } else {
                    attacher.update();
                }
                break;
            }
            case 1: {
                RemoteSessionActivity me = activity;
                me.setupMonitorSpinner();
                break;
            }
            default: {
                RemoteSessionActivity me = activity;
                ImageView rendererUi = me.desktopRendererUi;
                if (rendererUi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("desktopRendererUi");
                    throw null;
                } else {
                    rendererUi.invalidate();
                }
            }
        }
    }
}
