/*
 * Draws decoded bitmaps onto the surface of its own TextureView and is registered as its own
 * surface texture listener. When the texture becomes available it wraps it in a Surface and
 * redraws the last frame, and when the texture is destroyed it releases that Surface.
 * handleFrameDecoded always stores the frame. If the frame dimensions changed, it recomputes the
 * on-screen size and posts new layout params. It then locks the canvas, flips the frame upside
 * down, scales it to viewWidth by viewHeight and posts it.
 */
package com.brinelix.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brinelix.R;

/**
 * draws the bitmap, which was given via handleFrameDecoded
 *
 */
public class VideoOutputView extends TextureView
        implements TextureView.SurfaceTextureListener {


    /**
     * Dimensions of the last frame that was measured; starting at 1 means the first real frame
     * goes through the resize branch unless it is 1x1.
     */
    public float frameWidth = 1;
    public float frameHeight = 1;

    /**
     * Target drawing size computed in the resize branch and used to scale every later frame.
     */
    public float viewWidth = 1;
    public float viewHeight = 1;

    public Surface surface = null;

    public Bitmap currentFrame;

    public VideoOutputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void handleFrameDecoded(Bitmap frame)
    {
        // Stored even when there is no surface yet, so onSurfaceTextureAvailable can draw it
        // later.
        currentFrame = frame;
        if( surface == null ) {
            Log.d("BrinelixFccDecoderHan","handleFrameDecoded, NOT rendering because surface not initialised");
            return;
        }
        // Holds the bitmap's monitor while it is measured and drawn, so other code that
        // synchronizes on the same bitmap cannot run at the same time.
        synchronized (frame) {
            // check size:
            int frameWidth_ = frame.getWidth();
            int frameHeight_ = frame.getHeight();
            if (frameWidth_ != frameWidth || frameHeight_ != frameHeight) {

                frameWidth = frameWidth_;
                frameHeight = frameHeight_;
                final int margin =
                        (int) getResources().getDimension(R.dimen.video_margin);
                // Width of the view minus a margin on each side, capped by video_max_width.
                final float maxWidth =
                        Math.min(getWidth() - margin * 2,
                                getResources().getDimension(R.dimen.video_max_width));



                // image should be as large as possible
                float sizeX, sizeY;
                sizeX = maxWidth;
                // Height follows the frame's aspect ratio, for example 640x480 with maxWidth 600
                // gives sizeY = 0.75 * 600 = 450.
                sizeY = (frameHeight / frameWidth) * sizeX;

                // For example 480x640 with maxWidth 600 gives sizeY 800, which is then capped to
                // video_max_height if that is smaller.
                if (sizeY > sizeX) { // portrait
                    final float maxHeight = Math.min(sizeY,
                            getResources().getDimension(R.dimen.video_max_height));
                    sizeY = maxHeight;
                }
                // sometimes maxheight is larger then parent height
                // --> recalculate:
                final ScrollView parent = (ScrollView) getParent().getParent().getParent();
                sizeY = Math.min(sizeY,parent.getMeasuredHeight());
                // Width is recomputed from the final height to keep the aspect ratio, for example
                // 480x640 with sizeY capped to 500 gives sizeX 375.
                sizeX = (frameWidth / frameHeight) * sizeY;

                Log.d("BrinelixFccDecoderHan","sizeX:"+sizeX+" sizeY:"+sizeY+" width:"+frame.getWidth()+" height:"+frame.getHeight());

                final LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams((int) sizeX, (int) sizeY);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                viewWidth = sizeX;
                viewHeight = sizeY;
                params.setMargins(margin, margin, margin, 0);
                // post runs the layout change on the view's UI thread, whichever thread called
                // handleFrameDecoded.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setLayoutParams(params);
                    }
                });

            }

            Canvas c;
            try {
                // A null dirty rectangle locks the whole surface; if locking fails, the frame is
                // skipped.
                c = surface.lockCanvas(null);
            }
            catch( Exception e ) {
                Log.e("BrinelixFccDecoderHan","got an exception on lockCanvas(), message:"+e.getMessage());
                return;
            }
            Matrix mirror = new Matrix();
            // mirror for upside down:
            mirror.setScale(-1, 1, frameWidth / 2f, frameHeight / 2f);
            mirror.postRotate(180, frameWidth / 2f, frameHeight / 2f);
            //scale to fit surface;
            mirror.postScale(viewWidth/(float)frameWidth, viewHeight/(float)frameHeight,0,0);

            c.drawBitmap(frame, mirror, null);
            // Every successful lockCanvas must be paired with this call, or the surface stays
            // locked.
            surface.unlockCanvasAndPost(c);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i("BrinelixFccDecoderHan","onSurfaceTextureAvailable");
        this.surface = new Surface(surface);
        if( currentFrame != null ) {
            handleFrameDecoded(currentFrame);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.i("BrinelixFccDecoderHan", "onSurfaceTextureDestroyed");
        if( this.surface != null ) {
            this.surface.release();
        }
        this.surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("BrinelixFccDecoderHan", "onSurfaceTextureSizeChanged");
        // Only redraws; the layout size is recomputed only when the frame dimensions change, not
        // when the view's size changes.
        if( currentFrame != null ) {
            handleFrameDecoded(currentFrame);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
