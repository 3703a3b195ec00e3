/*
 * Barcode scanner screen: the camera opens on resume and closes on pause, while the preview
 * surface may appear before or after the camera, so hasSurface and the camera field together
 * decide when the preview starts. Each preview frame goes to a zxing MultiFormatReader. The first
 * frame that decodes closes the camera and either returns its text as sResult, when fromWebView is
 * set, or opens CodeTwoMessage with it; then the screen finishes.
 */
package com.privitec.police.qrCode.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.privitec.police.BaseActivity;
import com.privitec.police.R;

import java.io.IOException;

/**
 * 扫码页面：相机预览，逐帧用zxing识别
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; openCamera starts the preview only when a surface already
     * exists.
     */
    private boolean hasSurface;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        SurfaceView surfaceView = findViewById(R.id.capture_preview);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            if (Camera.getNumberOfCameras() > 0) {
                // Camera.open opens the first back-facing camera and returns null when there is
                // none.
                camera = Camera.open();
            }
            if (camera != null) {
                // The frame size is read once here and decode uses it for every frame.
                previewSize = camera.getParameters().getPreviewSize();
                camera.setDisplayOrientation(90);
                camera.setPreviewCallback(this);
                if (hasSurface) {
                    startPreview();
                }
            }
        } catch (RuntimeException e) {
            // Open or setup failed: whatever was opened is released, leaving camera null so the
            // check below ends the screen.
            closeCamera();
        }
        if (camera == null) {
            //没有相机或打开失败
            toast(getString(R.string.capture_no_camera));
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera stays open, and the preview restarts from surfaceCreated when the surface
        // comes back.
        hasSurface = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames already queued can still arrive after closeCamera; a null camera means the frame
        // is ignored.
        if (camera == null || data == null) {
            return;
        }
        String text = decode(data, previewSize.width, previewSize.height);
        if (text == null) {
            return; //没有识别到，等下一帧
        }
        // Closing first stops further frames, so the result is delivered once.
        closeCamera();
        if (getIntent().getBooleanExtra("fromWebView", false)) {
            setResult(RESULT_OK, new Intent().putExtra("sResult", text));
        } else {
            Intent intent = new Intent(this, CodeTwoMessage.class);
            intent.putExtra("content", text);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 识别NV21帧（只用亮度Y平面）
     */
    private String decode(byte[] data, int width, int height) {
        // Uses the whole frame as the crop area with no mirror flip; the luminance source reads
        // only the first width*height bytes, the Y plane of NV21.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset clears the reader's per-decode state, whether this frame matched or not, so
            // the next frame starts fresh.
            reader.reset();
        }
    }
}
