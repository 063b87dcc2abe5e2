/*
 * Shows the camera preview on a surface, decodes one preview frame at a time as a QR code, and
 * acts on the first text that parses as a device with a chat id. Each frame is requested as a
 * one-shot callback and requested again until a match is found. Then the camera is released and,
 * depending on the "type" extra, the activity either downloads that device's configuration or
 * passes on the naming screen's result as its own.
 */
package ac.zxing.activity;

import ac.activity.BaseActivity;
import ac.activity.ChangeDeviceNameActivity;
import ac.common.ACSettingManager;
import ac.entity.Device;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sytezo.d3a.R;

/**
 * Scans a gateway's QR code (the text of Device.toQRCodeString). "type_bind" has the gateway
 * named and registered (ChangeDeviceNameActivity) and returns its result, the gateway as the
 * "device" extra; "type_config" downloads that gateway's configuration for the current home and
 * returns RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_NAME = 1;
    private String type;
    private Camera camera;
    /**
     * Set once a gateway code is accepted, so a surface that is created again does not reopen the
     * camera.
     */
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        letSystemBarColorful();
        addCustomActionBar("Scan QR code", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null, "e635", null);
        // A null type, or any value other than "type_config", takes the naming branch in
        // onScanned.
        type = getIntent().getStringExtra("type");
        ((SurfaceView) findViewById(R.id.capturePreview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (done) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview; the frame bytes given to onPreviewFrame keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure, a missing camera included, releases whatever was opened and leaves the
            // screen without a preview.
            releaseCamera();
            showToast("Camera not available");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The source covers the whole frame and reads the luminance plane at the start of the
        // preview bytes.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
                size.width, size.height, false));
        // Frames without a gateway code are skipped until one is found.
        if (text == null || !onScanned(text)) {
            cam.setOneShotPreviewCallback(this);
        }
    }

    private static String decode(LuminanceSource source) {
        try {
            // Any exception from decoding becomes null, so frames with no code or an unreadable
            // one simply request the next frame.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when the text is not a gateway's code.
     */
    private boolean onScanned(String text) {
        Device device = null;
        try {
            device = Device.fromJsonString(text);
        } catch (RuntimeException e) {
        }
        // A parse failure leaves device null, so only text with info and a non-null chat id counts
        // as a gateway.
        if (device == null || device.getInfo() == null || device.getInfo().getChat_id() == null) {
            showToast("Not a gateway QR code");
            return false;
        }
        done = true;
        releaseCamera();
        if ("type_config".equals(type)) {
            showProgressDialog(R.string.downloadWaitingMessage);
            // The chat id as a string selects the configuration. On failure the activity finishes
            // without calling setResult, which leaves the caller with RESULT_CANCELED.
            ACSettingManager.downloadRestoreDeviceFileById(new ACSettingManager.DownloadTask.DownloadListener() {
                @Override
                public void onSuccess() {
                    dismissProgressDialog();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(String reason) {
                    dismissProgressDialog();
                    showToast(R.string.downloadHomeConfigFailed);
                    finish();
                }
            }, device.getInfo().getChat_id().toString());
        } else {
            startActivityForResult(new Intent(this, ChangeDeviceNameActivity.class)
                    .putExtra("device", device.toString()), REQUEST_NAME);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The naming screen's result code and data become this activity's result, whatever the
        // request code.
        setResult(resultCode, data);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Setting camera to null lets a later surfaceDestroyed call pass through after
            // onScanned has already released it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
