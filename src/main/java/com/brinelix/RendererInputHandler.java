package com.brinelix;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brinelix.fcc.DesktopInput;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Mouse emulation on the shown remote desktop: while controlling, a tap is a left click where it lands on the desktop,
 * a long press a right click at the remote cursor.
 */
public class RendererInputHandler implements PhotoViewAttacher.OnPhotoTapListener, View.OnLongClickListener {
    public static final int BUTTON_LEFT = 1;
    public static final int BUTTON_RIGHT = 2;

    public final PhotoView photoView;
    public DesktopInput input;
    public boolean controlling;

    public RendererInputHandler(PhotoView photoView) {
        this.photoView = photoView;
        photoView.setOnPhotoTapListener(this);
        photoView.setOnLongClickListener(this);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        DesktopInput input = this.input;
        Drawable drawable = photoView.getDrawable();
        if (!controlling || input == null || drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            width = ((BitmapDrawable) drawable).getBitmap().getWidth();
            height = ((BitmapDrawable) drawable).getBitmap().getHeight();
        }
        int remoteX = (int) (x * width);
        int remoteY = (int) (y * height);
        input.sendMouseMovement(remoteX, remoteY, 0, true);
        click(input, BUTTON_LEFT, remoteX, remoteY);
    }

    @Override
    public boolean onLongClick(View view) {
        DesktopInput input = this.input;
        if (!controlling || input == null) {
            return false;
        }
        int[] cursor = new int[2];
        input.getRemoteCursorPosition(cursor);
        click(input, BUTTON_RIGHT, cursor[0], cursor[1]);
        return true;
    }

    private static void click(DesktopInput input, int button, int x, int y) {
        input.sendMouseButton(button, true, x, y);
        input.sendMouseButton(button, false, x, y);
    }
}
