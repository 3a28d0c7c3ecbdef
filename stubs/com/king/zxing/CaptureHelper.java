// Stand-in for zxing-lite v1 CaptureHelper: runs the camera preview on the SurfaceView, decodes
// preview frames with zxing on a background thread until a code is found, then hands it to the
// OnCaptureCallback (or, when that returns false, finishes the activity with it as the
// "SCAN_RESULT" extra). Two-finger pinches zoom.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.king.zxing.camera.CameraManager;
import com.king.zxing.util.CodeUtils;

@SuppressWarnings("deprecation")
public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TAG = "CaptureHelper";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final View ivTorch;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private OnCaptureCallback onCaptureCallback;
    private boolean hasSurface;
    private boolean resumed;
    private boolean found;
    private boolean torchOn;
    private float lastSpacing;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.ivTorch = ivTorch;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void onCreate() {
        cameraManager = new CameraManager(activity);
        if (ivTorch != null) {
            ivTorch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    torchOn = !torchOn;
                    cameraManager.setTorch(torchOn);
                    v.setSelected(torchOn);
                }
            });
        }
    }

    public void onResume() {
        resumed = true;
        found = false;
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    public void onPause() {
        resumed = false;
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Pinch to zoom. */
    public boolean onTouchEvent(MotionEvent event) {
        if (cameraManager == null || !cameraManager.isOpen() || event.getPointerCount() < 2) {
            lastSpacing = 0;
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float spacing = (float) Math.sqrt(dx * dx + dy * dy);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpacing > 0) {
            float delta = spacing - lastSpacing;
            if (Math.abs(delta) > 6) {
                cameraManager.zoom(delta > 0 ? 1 : -1);
                lastSpacing = spacing;
            }
        } else {
            lastSpacing = spacing;
        }
        return true;
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            if (viewfinderView != null) {
                viewfinderView.drawViewfinder();
            }
            cameraManager.requestPreviewFrame(this);
        } catch (Exception e) {
            Log.w(TAG, "camera not available", e);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Handler handler = decodeHandler;
        if (data == null || handler == null || found) {
            return;
        }
        final Camera.Size size = cameraManager.getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            requestNext();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // This stub hands zxing the whole preview frame, where zxing-lite first crops
                    // the data to the viewfinder's framing rectangle, so here a code outside that
                    // rectangle can still be found.
                    result = CodeUtils.decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false));
                } catch (RuntimeException e) {
                    Log.w(TAG, "decode failed", e);
                }
                final String text = result == null ? null : result.getText();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (text == null) {
                            requestNext();
                        } else {
                            onResult(text);
                        }
                    }
                });
            }
        });
    }

    private void requestNext() {
        if (resumed && !found && cameraManager != null) {
            cameraManager.requestPreviewFrame(this);
        }
    }

    private void onResult(String text) {
        if (found || !resumed) {
            return;
        }
        found = true;
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(text)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(SCAN_RESULT, text);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (resumed) {
                openCamera(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
