package com.torleren.saas.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torleren.saas.R;
import com.torleren.saas.ui.activity.StorageActivity;
import com.torleren.saas.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview and the decode thread, asks for a frame,
 * and on a decoded frame hands the result to the activity; a frame without a code asks for the
 * next one.
 */
public final class CaptureActivityHandler extends Handler {
    private enum State { PREVIEW, SUCCESS, DONE }

    private final StorageActivity activity;
    final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(StorageActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                state = State.SUCCESS;
                Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case R.id.decode_failed:
                // Keeps scanning: the next frame goes to the decode thread.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
        }
    }

    /** Stops the preview and the decode thread; no result arrives afterwards. */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // leave it
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /** After a result, scans again: asks for the next frame and redraws the viewfinder. */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            activity.drawViewfinder();
        }
    }
}
