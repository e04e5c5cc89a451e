/*
 * A single Robolectric test opens the scan screen from home with camera permission granted, starts
 * its camera preview by hand and feeds it two NV21 frames. The frame with no code must leave the
 * screen open, and the frame holding a QR code for "5004" must finish the screen with a result and
 * release the camera. frame() builds these frames in memory, so no real camera or image file is
 * involved. The camera is read out of the activity by reflection on its mCamera field, so that
 * name must stay in step with the activity.
 */
package com.zaldemex.beautician.ui.home.scan_code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ScanCodeTest extends AppTest {

    @Test
    public void homeScanButtonReadsTheQrCode() throws Exception {
        Activity home = login(APPROVED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.mScanCode);
        BeauticianScanCodeActivity scan = next(home, BeauticianScanCodeActivity.class);
        // Robolectric's fake surface holder does not report a created surface by itself; calling
        // surfaceCreated on every registered callback is what lets the activity start the preview
        // checked below.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.mSurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());
        // The code is drawn 300 by 300 pixels into the frame.
        shadowOf(camera).invokePreviewCallback(frame(new QRCodeWriter().encode("5004", BarcodeFormat.QR_CODE, 300, 300)));
        assertTrue(scan.isFinishing());
        assertEquals(BeauticianScanCodeActivity.RESULT_REQUEST_SCAN_CODE, shadowOf(scan).getResultCode());
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("mIsScanCoded", false));
        assertTrue(shadowOf(camera).isReleased());
    }

    /** A 640 x 480 NV21 preview frame, white, with the code drawn dark in its middle. */
    private static byte[] frame(BitMatrix code) {
        // NV21 holds a full 640 by 480 luma plane (307200 bytes) followed by half as many chroma
        // bytes, 460800 in total.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Chroma 128 is neutral, so the picture has no colour; the next line then sets every luma
        // byte to a light 230.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, 640 * 480, (byte) 230);
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules get luma 20, offset by 170 and 90 so a 300 by 300 code sits
                    // centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90. A null code skips
                    // the loop and leaves a blank frame.
                    frame[(y + 90) * 640 + x + 170] = 20;
                }
            }
        }
        return frame;
    }
}
