/*
 * Drives an old-API camera through the idle, preview and send states. startPreview opens a camera
 * with the requested facing, sets the display rotation, a fixed preview size and the YV12 format,
 * and builds a CameraPreview view. startSend creates a VideoEncoder and queues two reusable frame
 * buffers, so that each preview frame goes to the encoder. stopSend and stopCamera step back down.
 * Each command checks the state first and logs a warning instead of acting when the state does not
 * match.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup.LayoutParams;

import com.brinelix.R;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;

@SuppressWarnings("deprecation")
public class CameraHandler implements PreviewCallback, SurfaceHolder.Callback
{
	public CameraHandler(Context context, Video video)
	{
		this.video = video;
		this.context = context;
	}

	/**
	 * State----------------------------------------------------------------------------------------------------------------------
	 **/
	public final Video  video;
	public final Context context;

	/**
	 * Two frame-sized YV12 buffers that pass back and forth between the camera and onPreviewFrame
	 * while sending.
	 */
	public byte[][]        buffers;
	public VideoEncoder    encoder;
	public Camera   camera;
	public CameraPreview  preview;
	public int      state  = STATE_IDLE;
	/**
	 * Display rotation in degrees, computed in startPreview, used for the preview aspect ratio and
	 * passed to the encoder.
	 */
	public int      orientation;
	public boolean  backFacing = false;
	public static final int STATE_IDLE    = 1;
	public static final int STATE_PREVIEW = 2;
	public static final int STATE_SEND    = 3;

	/**
	 * Commands----------------------------------------------------------------------------------------------------------------------
	 **/

	/**
	 * Initialise camera and preview it.
	 *
	 * @param activity
	 * @param facing   Select front or back camera
	 * @return true when succesful
	 */
	@SuppressLint("InlinedApi")
	public boolean startPreview(Activity activity, int facing)
	{
		Log.i("BrinelixCameraHandler", "startPreview");
		String logMessage;
		// The checks run in order; the success path returns on its own, and every other branch
		// falls through to the shared warning log and a false result.
		if(state != STATE_IDLE)
			logMessage = "could not start preview, because state != State.idle";
		else if(camera != null)
			logMessage = "could not start preview, because camera not null!";
		else if(activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			video.setLastCameraUsed(facing);
			Camera camera = null;
			try
			{
				int cameraCount = Camera.getNumberOfCameras();
				if(cameraCount == 0)
				{
					Log.i("BrinelixCameraHandler", "no cameras found, returning null");
					camera = null;
				} else
				{
				/* select camera type, open it, set camera parameters */
					int wantedCamera = 0;
					for(int i = 0; i < cameraCount; i++)
					{
						CameraInfo info = new CameraInfo();
						Camera.getCameraInfo(i, info);
						backFacing = info.facing == CameraInfo.CAMERA_FACING_BACK;
						if(info.facing == facing)
						{
							wantedCamera = i;
							break;
						}
					}
					camera = Camera.open(wantedCamera);
					if(camera == null)
					{
						Log.i("BrinelixCameraHandler", "opening camera failed");
					} else
					{
						int rotation;
						/* calculate degrees of rotation */
						CameraInfo cameraInfo = new CameraInfo();
						Camera.getCameraInfo(wantedCamera, cameraInfo);
						int degrees = 0;
						switch(activity.getWindowManager().getDefaultDisplay().getRotation())
						{
							case Surface.ROTATION_0:
								degrees = 0;
								break;
							case Surface.ROTATION_90:
								degrees = 90;
								break;
							case Surface.ROTATION_180:
								degrees = 180;
								break;
							case Surface.ROTATION_270:
								degrees = 270;
								break;
						}

						/* compensate for the display rotation; the front camera image is mirrored */
						if(cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
							rotation = (360 - (cameraInfo.orientation + degrees) % 360) % 360;
						else
							rotation = (cameraInfo.orientation - degrees + 360) % 360;

						// Example: a front sensor with orientation 270 and the display at
						// ROTATION_90 gives (360 - 360 % 360) % 360 = 0; a back sensor with
						// orientation 90 and the display at ROTATION_0 gives (90 - 0 + 360) % 360
						// = 90.
						this.orientation = rotation;
						camera.setDisplayOrientation(rotation);

						/* Set parameters */
						Parameters parameters = camera.getParameters();
						// The fixed Video size must be one the camera supports; otherwise
						// setParameters throws and the catch below logs the message.
						parameters.setPreviewSize(Video.VIDEO_WIDTH, Video.VIDEO_HEIGHT);
						parameters.setPreviewFormat(ImageFormat.YV12);
						camera.setParameters(parameters);
					}
				}
			} catch(Exception e)
			{
				Log.e("BrinelixCameraHandler", "could not open camera! ex:" + e.getMessage());
			}

			// Covers the case of no cameras, a null result from open, and an exception thrown
			// before open returned.
			if(camera == null)
				return false;

			this.camera = camera;
			// The view is built once per camera session; stopCamera clears it, so the next
			// startPreview binds a new view to the newly opened camera.
			if(preview == null)
			{
				preview = new CameraPreview(activity, this.camera);
				{
					float width  = this.context.getResources().getDimension(R.dimen.video_witdh);
					float height;
					// Keeps a 4:3 frame: rotations of 90 or 270 give width times 4/3, and the
					// others give width times 3/4; for example, a width of 300 at 90 degrees gives
					// a height of 400.
					if(this.orientation == 90 || this.orientation == 270)
						height = (4 / 3f) * width;
					else
						height = (3 / 4f) * width;
					LayoutParams layoutParams = new LayoutParams((int) width, (int) height);
					preview.setLayoutParams(layoutParams);
				}
				// Registers this handler as well, so surfaceChanged can re-attach the frame
				// callback while sending.
				preview.getHolder().addCallback(this);
			}

			state = STATE_PREVIEW;
			logMessage = "state is State.preview";
			Log.i("BrinelixCameraHandler", logMessage);
			return true;
		} else
			logMessage = "device has no camera";
		Log.w("BrinelixCameraHandler", logMessage);
		return false;
	}

	/**
	 * Start sending video to server
	 *
	 * @return true on succes
	 */
	public boolean startSend()
	{
		Log.i("BrinelixCameraHandler", "startSend");
		if(state != STATE_PREVIEW)
		{
			Log.w("BrinelixCameraHandler", "could not start send, because state != State.preview");
			return false;
		}

		// Created once per send session; stopSend destroys and clears it, so the next startSend
		// builds a fresh one with the current orientation.
		if(encoder == null)
		{
			encoder = new VideoEncoder();
			encoder.initialise(video, Video.VIDEO_WIDTH, Video.VIDEO_HEIGHT, this.orientation, this.backFacing);
		}

		// PREVIEW
		{
			// YV12 uses 12 bits per pixel, so one frame takes width times height times 12 / 8
			// bytes; for example, 320 by 240 gives 115200.
			int length = Video.VIDEO_WIDTH * Video.VIDEO_HEIGHT * ImageFormat.getBitsPerPixel(ImageFormat.YV12) / 8;

			buffers = new byte[2][length];

			// With two buffers the camera can fill one while the other is being encoded; frames
			// that arrive when no buffer is queued are dropped by the camera.
			for(int i = 0; i < 2; i++)
				camera.addCallbackBuffer(buffers[i]);

			camera.setPreviewCallbackWithBuffer(this);
		}

		state = STATE_SEND;
		String logMessage = "state is State.send";
		Log.i("BrinelixCameraHandler", logMessage);
		return true;
	}

	/**
	 * Stop video completely
	 *
	 * @return true on success
	 */
	public boolean stopCamera()
	{
		String logMessage;
		if(state == STATE_IDLE)
			logMessage = "could not stop video, because state == State.idle";
		else
		{
			if(encoder != null)
				stopSend();

			if(this.camera != null)
			{
				camera.setPreviewCallbackWithBuffer(null); // clear buffer + preview callback
				camera.stopPreview();
				camera.release();
				camera = null;
				preview = null;

				state = STATE_IDLE;
				logMessage = "state is State.idle";
				Log.i("BrinelixCameraHandler", logMessage);
				return true;
			} else
				logMessage = "cant stop, when not initalised";
		}
		Log.w("BrinelixCameraHandler", logMessage);
		return false;
	}

	/**
	 * Stop sending video to server
	 */
	public void stopSend()
	{
		Log.i("BrinelixCameraHandler", "stopSend");
		if(state != STATE_SEND)
		{
			Log.w("BrinelixCameraHandler", "could not stop Send, because state != State.send");
			return;
		}
		if(encoder == null)
		{
			Log.w("BrinelixCameraHandler", "cant stopSend because not sending");
			return;
		}
		// The callback is detached before the encoder is destroyed, so no frame reaches a stopped
		// encoder.
		camera.setPreviewCallbackWithBuffer(null);
		encoder.stop();
		encoder.destroy();
		encoder = null;

		state = STATE_PREVIEW;
		String logMessage = "state is State.preview";
		Log.i("BrinelixCameraHandler", logMessage);
	}

	/**
	 * Called by Android
	 */
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Each filled buffer is encoded and then handed back to the camera for reuse; without
		// re-adding it, the camera would run out of buffers after two frames.
		encoder.encodeAndSendFrame(data);
		this.camera.addCallbackBuffer(data);
	}

	/**
	 * Required by SurfaceHolder.Callback
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	/**
	 * Required by SurfaceHolder.Callback
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Re-attaches the buffered frame callback when the surface changes during sending.
		if(state == STATE_SEND)
			this.camera.setPreviewCallbackWithBuffer(this);
	}

	/**
	 * Required by SurfaceHolder.Callback
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
