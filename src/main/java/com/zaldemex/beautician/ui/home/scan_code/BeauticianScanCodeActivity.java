/*
 * Shows a live camera preview and tries to read a QR code from every preview frame, finishing with
 * a result as soon as one frame decodes. The camera opens only when three things are all present:
 * an existing preview surface, camera permission, and no camera already held. The surface
 * callbacks, onResume and the permission result can each supply the last of these, so each of them
 * calls openCamera. The camera is released on pause, on surface loss, on a failed open and after a
 * successful read, so the screen never holds it in the background.
 */
package com.zaldemex.beautician.ui.home.scan_code;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldemex.beautician.R;

/**
 * 扫描二维码：读到二维码后返回 mIsScanCoded
 */
public class BeauticianScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * This value is the resultCode given to setResult, not RESULT_OK, so the caller must compare
     * resultCode with this constant. Leaving by the back button keeps the default RESULT_CANCELED.
     */
    public static final int RESULT_REQUEST_SCAN_CODE = 10000;
    private static final int REQUEST_CODE_CAMERA = 124;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * One reader is reused for every frame and is reset after each attempt.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_beautician_scan_code);
        ((TextView) findViewById(R.id.mTitle)).setText("扫一扫");
        findViewById(R.id.mBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.mSurfaceView)).getHolder().addCallback(this);
        // When permission is already granted, no request is made, and the camera opens later from
        // onResume or surfaceCreated.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks the permission again instead of reading requestCode or grantResults, so any
        // result decides the outcome. A denial closes the screen.
        if (hasCameraPermission()) {
            openCamera();
        } else {
            Toast.makeText(this, "需要相机权限才能扫码", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface may not exist yet; openCamera then returns early, and
        // surfaceCreated opens the camera later.
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared first so that openCamera's guard refuses a surface that is gone.
        mSurfaceHolder = null;
        closeCamera();
    }

    /**
     * The preview needs both the surface and the permission, so this runs from each of the three
     * places where the last of them can arrive.
     */
    private void openCamera() {
        // Because of this guard, extra calls do nothing, and at most one Camera is held at a time.
        if (mCamera != null || mSurfaceHolder == null || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera. The next call then
            // throws, and the catch below handles it.
            mCamera = Camera.open();
            // This rotates only the on-screen preview for portrait. The bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            // Releasing here sets mCamera back to null, so a later openCamera call can try again.
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is removed before stop and release so that no frame arrives for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The Y plane of the NV21 preview frame is the grey image the reader needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException when the frame has no readable QR code. Its Result
            // is not kept: reaching the code after the try means a code was found.
            mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
            return;
        } finally {
            // This runs on both paths, including the early return, so every frame starts with a
            // fresh reader.
            mReader.reset();
        }
        // Closing the camera first stops further frames from producing a second result.
        closeCamera();
        Intent mIntent = new Intent();
        mIntent.putExtra("mIsScanCoded", true);
        setResult(RESULT_REQUEST_SCAN_CODE, mIntent);
        finish();
    }
}
