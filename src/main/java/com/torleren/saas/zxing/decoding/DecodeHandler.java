/*
 * Decodes camera preview frames on the decode thread's looper and reports every outcome back to
 * the capture handler, which lives on the main thread. For each frame, the camera manager builds a
 * luminance source, a hybrid binarizer feeds the single shared reader, and the reader is reset
 * after every attempt. A quit message ends this looper, and that is what lets the decode thread
 * finish.
 */
package com.torleren.saas.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torleren.saas.R;
import com.torleren.saas.zxing.camera.CameraManager;

import java.util.Map;

/**
 * On the decode thread: decodes a frame message (what R.id.decode, arg1 width, arg2 height, obj
 * the YUV bytes) and answers the capture handler with decode_succeeded or decode_failed.
 */
final class DecodeHandler extends Handler {
    private final CaptureActivityHandler activityHandler;
    /**
     * One reader serves every frame: its hints are set once here, and decodeWithState reuses them
     * instead of taking hints on each call.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(CaptureActivityHandler activityHandler, Map<DecodeHintType, Object> hints) {
        this.activityHandler = activityHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Stopping this thread's looper lets DecodeThread.run return, which is what
                // quitSynchronously waits for with its join.
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Reset runs on success and on failure alike, so nothing the reader kept from one
            // frame carries into the next.
            reader.reset();
        }
        // A frame with no code still gets an answer, and the capture handler replies by requesting
        // the next frame; without this message the scan loop would stop.
        if (rawResult == null) {
            Message.obtain(activityHandler, R.id.decode_failed).sendToTarget();
            return;
        }
        Message message = Message.obtain(activityHandler, R.id.decode_succeeded, rawResult);
        Bundle bundle = new Bundle();
        // The thumbnail is rendered from the same luminance source that was decoded, so the bitmap
        // shows what the reader saw.
        bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
