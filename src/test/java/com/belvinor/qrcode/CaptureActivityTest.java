/*
 * Tests the QR scanner activity by handing synthetic preview frames to the camera shadow's preview
 * callback. A frame is a blank NV21 buffer, optionally with a QR code painted into its luminance
 * plane. A decoded code either ends the activity with the text as its result or, from the stamps
 * tab, starts the passcode screen.
 */
package com.belvinor.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.belvinor.ui.PasscodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private static final String CODE = "http://127.0.0.1/QRcodes/gotoStore.php?rid=12&section=Coupon&itemId=P7";

	private CaptureActivity scan(String tabType) {
		// tab_type decides what a decoded code leads to; the two tests differ only in it.
		Intent intent = new Intent().putExtra("scan_mode", "QR_CODE_MODE").putExtra("tab_name", "Scan")
				.putExtra("tab_type", tabType);
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	/** An NV21 preview frame: white, with the QR code (if any) in the middle of its luminance plane. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// Sized from the preview size the camera shadow reports. NV21 is width*height luma bytes
		// followed by half as many interleaved chroma bytes, so 640x480 gives 460800 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// Luma 255 with neutral chroma 128 gives a plain white picture.
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			// Centres the 300x300 code; the preview must be at least 300 pixels each way, or the
			// offsets go negative.
			int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
			for (int y = 0; y < 300; y++) {
				for (int x = 0; x < 300; x++) {
					if (qr.get(x, y)) {
						// Dark modules become luma 0 at row (top + y), column (left + x). Chroma
						// stays neutral, and the code is read from luminance.
						nv21[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return nv21;
	}

	@Test
	public void qrCodeInAFrameComesBackAsItsText() throws Exception {
		CaptureActivity activity = scan("tab_type_qrscanner");
		// A frame with nothing to decode must leave the activity running.
		shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, null));
		assertFalse(activity.isFinishing());

		shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, CODE));
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals(CODE, shadowOf(activity).getResultIntent().getStringExtra("QR_RESULT"));
	}

	@Test
	public void stampScanLeadsToPasscode() throws Exception {
		CaptureActivity activity = scan("tab_type_stamps");
		shadowOf(activity.camera).invokePreviewCallback(frame(activity.camera, CODE));
		// The passcode screen gets the tab name on, so it knows where the scan came from.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Scan", next.getStringExtra("tab_name"));
		assertTrue(activity.isFinishing());
	}
}
