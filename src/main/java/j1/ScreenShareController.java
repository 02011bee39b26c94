package j1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brinelix.util.ListenerHandler;

import java.util.ArrayList;

/**
 * Captures this device's screen with MediaProjection for sharing it in the session. The latest image is kept under
 * this object's lock until DesktopGrabber.updateScreenData() hands it to the engine.
 */
public class ScreenShareController implements ImageReader.OnImageAvailableListener {
    public static final int REQUEST_CODE = 4201;

    public interface ScreenShareListener {
        void onScreenShareChanged(int newState);
    }

    public final ListenerHandler<ScreenShareListener> listeners = new ListenerHandler<>();

    public boolean active;
    public boolean capturing;
    public boolean imageAvailable;
    public boolean stopping;
    public Image image;
    public int width;
    public int height;

    public Context context;
    public int resultCode;
    public Intent resultData;
    public MediaProjection projection;
    public ImageReader reader;
    public VirtualDisplay display;

    public boolean hasPermission() {
        return resultData != null;
    }

    public void requestPermission(Activity activity) {
        context = activity.getApplicationContext();
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    public void onPermissionResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            this.resultCode = resultCode;
            this.resultData = data;
        } else {
            Log.d("ScreenShareController", "screen capture not granted");
        }
    }

    public void start() {
        if (capturing || !hasPermission()) {
            return;
        }
        MediaProjectionManager manager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // a consent serves one capture
        Intent data = resultData;
        resultData = null;
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            Log.e("ScreenShareController", "no media projection");
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                release();
            }
        }, handler);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        stopping = false;
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(this, handler);
        display = projection.createVirtualDisplay("ScreenShare", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        capturing = true;
        active = true;
        notifyListeners(1);
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        synchronized (this) {
            if (stopping || imageReader != reader) {
                return;
            }
            if (image != null) {
                image.close();
                image = null;
            }
            image = imageReader.acquireLatestImage();
            imageAvailable = image != null;
        }
    }

    public void release() {
        boolean wasActive = active;
        stopping = true;
        synchronized (this) {
            if (image != null) {
                image.close();
                image = null;
            }
            imageAvailable = false;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (projection != null) {
            MediaProjection toStop = projection;
            projection = null;
            toStop.stop();
        }
        active = false;
        capturing = false;
        if (wasActive) {
            notifyListeners(0);
        }
    }

    private void notifyListeners(int newState) {
        ArrayList<ScreenShareListener> toCall = listeners.getListeners();
        for (int i = 0; i < toCall.size(); i++) {
            toCall.get(i).onScreenShareChanged(newState);
        }
    }
}
