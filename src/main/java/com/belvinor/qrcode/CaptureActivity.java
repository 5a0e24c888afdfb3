package com.belvinor.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvinor.ui.BelviNorTabActivity;
import com.belvinor.ui.PasscodeActivity;
import com.belvinor.util.ALCUtils;
// These ZXing imports hide this package's own Reader-era classes of the same names.
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scan screen: decodes QR codes from the camera preview. In the QR scanner tab the text goes back
 * as result 1 with extra "QR_RESULT"; in the stamp tab a scanned shop code leads on to the
 * passcode screen.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final String LOGID = "CaptureActivity";

	private final QRCodeReader reader = new QRCodeReader();
	Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_capture"));
		surfaceHolder = ((SurfaceView) findViewById(ALCUtils.getResourceId("id", "preview_view"))).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		previewSize = camera.getParameters().getPreviewSize();
		// Camera frames are landscape; the screen is used upright.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Camera preview failed: " + e);
		}
	}

	/**
	 * Frames are NV21, the default preview format: the first width * height bytes are the
	 * luminance the decoder reads.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
				previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false)));
		Result result;
		try {
			result = reader.decode(bitmap);
		} catch (ReaderException e) {
			// No readable QR code in this frame; try the next one.
			return;
		}
		camera.setPreviewCallback(null);
		ALCUtils.debugLog(LOGID, "Scanned: " + result.getText());
		if (BelviNorTabActivity.TAB_TYPE_STAMPS.equals(getIntent().getStringExtra("tab_type"))) {
			Intent passcodeIntent = new Intent(this, PasscodeActivity.class);
			passcodeIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
			startActivity(passcodeIntent);
		} else {
			setResult(1, new Intent().putExtra("QR_RESULT", result.getText()));
		}
		finish();
	}
}
