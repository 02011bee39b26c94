package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PhotoViewAttacher attacher;
    
    public PhotoViewGestureListener(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View.OnLongClickListener longClickListener = attacher.u;
        if(longClickListener != null) {
            longClickListener.onLongClick(attacher.i());
        }
    }
}
