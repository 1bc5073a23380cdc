/*
 * Links the camera, the preview surface and a ZXing reader. onResume opens the camera, and the
 * preview starts from onResume or surfaceCreated, whichever comes second. Preview frames arrive in
 * onPreviewFrame, which hands at most one at a time to a single decode thread. The first non-empty
 * text sets done and is posted to the main thread. The decoding and done flags are shared between
 * the camera callbacks and the decode thread. surfaceDestroyed releases the camera, so the next
 * onResume opens it again.
 */
package com.lanretia.qrcode.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanretia.qrcode.zxing.camera.AutoFocusListener;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Drives a QR scan: opens the back camera when the screen resumes (the init listener hears whether it opened),
 * shows its preview in the SurfaceView, decodes preview frames with ZXing one at a time, and hands the first text
 * found to the scan-result listener (on the main thread). The torch follows turnLightOn / turnLightOff. The camera
 * is released when the preview surface goes away.
 */
public class QRCodeScanSupport implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "QRCodeScanSupport";

	public interface OnInitCameraListener {
		void onResult(boolean isOpen);
	}

	public interface OnScanResultListener {
		void onScanResult(String notNullResult);
	}

	private final SurfaceView surfaceView;
	private final FinderView finderView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One worker at most, and no core threads, so the thread ends when idle; together with the
	 * decoding flag, only one frame is decoded at a time.
	 */
	private final ExecutorService decodeExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final MultiFormatReader reader = new MultiFormatReader();

	private OnInitCameraListener initCameraListener;
	private OnScanResultListener scanResultListener;
	private Camera camera;
	private boolean hasSurface;
	/**
	 * True from the hand-off until decode returns, so frames arriving meanwhile are dropped.
	 * volatile because the decode thread writes it and the camera callback reads it.
	 */
	private volatile boolean decoding;
	/**
	 * After the first result, every frame is skipped until onResume clears this.
	 */
	private volatile boolean done;

	public QRCodeScanSupport(SurfaceView surfaceView, FinderView finderView, Activity activity) {
		this.surfaceView = surfaceView;
		this.finderView = finderView;
		// Limits the reader to QR codes and reads their text as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		// Surface callbacks start the preview and release the camera.
		surfaceView.getHolder().addCallback(this);
	}

	public void setInitCameraListener(OnInitCameraListener listener) {
		this.initCameraListener = listener;
	}

	public void setOnScanResultListener(OnScanResultListener listener) {
		this.scanResultListener = listener;
	}

	/** Opens the camera (if not open yet) and starts scanning. */
	public void onResume(Activity activity) {
		// Cleared so a resumed scan can report a new result.
		done = false;
		boolean open = openCamera();
		if (initCameraListener != null) {
			initCameraListener.onResult(open);
		}
		// When the surface is not ready yet, surfaceCreated starts the preview later.
		if (open && hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	public void turnLightOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnLightOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private boolean openCamera() {
		// An open camera is kept, and the call returns true without reopening it.
		if (camera != null) {
			return true;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera not available", e);
			camera = null;
		}
		return camera != null;
	}

	private void setFlashMode(String mode) {
		if (camera == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.e(TAG, "torch not available", e);
		}
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
			// A single autofocus pass after the preview starts, with no listener.
			focus(null);
		} catch (Exception e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	private void focus(final AutoFocusListener listener) {
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera c) {
					if (listener != null) {
						listener.onFocus(success);
					}
				}
			});
		} catch (RuntimeException e) {
			// fixed-focus camera
		}
	}

	private void release() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches this object for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		if (done || decoding || data == null || c == null) {
			return;
		}
		final Camera.Size size;
		try {
			size = c.getParameters().getPreviewSize();
		} catch (RuntimeException e) {
			return;
		}
		if (size == null) {
			return;
		}
		// Set before the hand-off so the next frame is dropped while this one decodes.
		decoding = true;
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The full preview frame, at its preview size, is used as the luminance source.
				final String text = decode(data, size.width, size.height);
				// Cleared before the result check, so a frame that fails to decode lets the next
				// one in.
				decoding = false;
				// done is checked and set on the decode thread, so only one result is posted; the
				// listener then runs on the main thread.
				if (text != null && text.length() > 0 && !done) {
					done = true;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (scanResultListener != null) {
								scanResultListener.onScanResult(text);
							}
						}
					});
				}
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// Any failure, including finding no code, gives null, which the caller treats as no
			// result.
			return null;
		} finally {
			// Reset after every attempt, found or not, so the state kept by decodeWithState does
			// not carry into the next frame.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// Losing the surface also releases the camera, so it is freed whenever the screen goes
		// away.
		release();
	}
}
