package b1;

import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/** Double tap zooms the desktop only while viewing; while controlling, taps belong to the remote desktop. */
public class PhotoViewController extends DefaultOnDoubleTapListener {
    public boolean viewingOnly = true;

    public PhotoViewController(PhotoViewAttacher attacher) {
        super(attacher);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (!viewingOnly) {
            return true;
        }
        return super.onDoubleTap(event);
    }
}
