package com.bralerex.augment_reality_camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the back camera's preview, which the markers are drawn over. Without a camera, or when it
 * cannot be opened, the surface stays empty.
 */
@SuppressWarnings("deprecation")
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera = null;

	public CameraSurface(Context context) {
		super(context);
		// These callbacks open, start and release the camera as the surface lives and dies.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open returns null when there is no back camera, and throws when it is in use.
			camera = Camera.open();
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the camera is released and set to null, so surfaceChanged skips it.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			// surfaceChanged follows surfaceCreated, so the preview starts after the display is
			// set.
			camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The preview is stopped before release. The null then makes later calls do nothing.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
