package com.torleren.saas.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera: opens it on the preview surface, runs the preview and hands single preview
 * frames to a handler. One instance per process, made by init().
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Point screen;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /** Sends the next preview frame to the waiting handler as (message, width, height, data). */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null && previewSize != null) {
                previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data)
                        .sendToTarget();
                previewHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screen = new Point(dm.widthPixels, dm.heightPixels);
    }

    private boolean portrait() {
        return screen.x < screen.y;
    }

    /** Opens the camera on the surface; does nothing when it is already open. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        try {
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // The largest preview size that is no bigger than the screen.
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                Camera.Size best = null;
                for (Camera.Size s : sizes) {
                    if (s.width * s.height <= screen.x * screen.y
                            && (best == null || s.width * s.height > best.width * best.height)) {
                        best = s;
                    }
                }
                if (best != null) {
                    parameters.setPreviewSize(best.width, best.height);
                }
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            previewSize = camera.getParameters().getPreviewSize();
            // The sensor is mounted in landscape; in portrait the preview is turned upright.
            if (portrait()) {
                camera.setDisplayOrientation(90);
            }
        } catch (IOException | RuntimeException e) {
            closeDriver();
            throw e;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            previewHandler = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as a message with the given what. */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The square in the middle of the screen where the code is aimed, in screen pixels. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            int side = Math.min(screen.x, screen.y) * 3 / 4;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rectangle's part of a preview frame (YUV, luminance first). A landscape frame
     * on a portrait screen is first turned upright, as the preview shows it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (portrait() && width > height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            data = rotated;
            int w = width;
            width = height;
            height = w;
        }
        Rect frame = getFramingRect();
        int left = frame.left * width / screen.x;
        int top = frame.top * height / screen.y;
        int right = Math.min(width, frame.right * width / screen.x);
        int bottom = Math.min(height, frame.bottom * height / screen.y);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}
