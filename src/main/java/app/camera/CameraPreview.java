/*
 * A SurfaceView that shows a camera's preview. When its surface is created, it binds the camera to
 * that surface and starts the preview. On each surface change, it stops and restarts the preview
 * so the camera picks up the new surface. It keeps one camera for its whole life, and
 * CameraHandler.stopCamera releases that camera.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * State----------------------------------------------------------------------------------------------------------------------
	 **/
	public SurfaceHolder holder;
	public final Camera  camera;

	/**
	 * Construction/Initialisation----------------------------------------------------------------------------------------------------------------------
	 **/
	public CameraPreview(Context context, Camera camera)
	{
		super(context);
		this.camera = camera;
		this.holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * SurfaceHolder callbacks----------------------------------------------------------------------------------------------------------------------
	 **/
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		Log.d("BrinelixCameraPreview", "surfaceChanged()");
		// With no surface there is nothing to bind, so the restart is skipped.
		if(this.holder.getSurface() == null)
			return;

		try
		{
			// Stopping may throw when no preview is running; that case is ignored so the restart
			// below still runs.
			this.camera.stopPreview();
		} catch(Exception ignore)
		{
		}

		try
		{
			this.camera.setPreviewDisplay(this.holder);
			this.camera.startPreview();
		} catch(Exception e)
		{
			Log.e("BrinelixCameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d("BrinelixCameraPreview", "surfaceCreated()");
		try
		{
			this.camera.setPreviewDisplay(this.holder);
			this.camera.startPreview();
		} catch(IOException e)
		{
			Log.e("BrinelixCameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("BrinelixCameraPreview", "surfaceDestroyed()");
	}

}
