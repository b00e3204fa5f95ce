package com.torleren.saas.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/** The thread that decodes preview frames, so the main thread stays free. */
final class DecodeThread extends Thread {
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivityHandler activityHandler;
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler activityHandler, Vector<BarcodeFormat> decodeFormats,
                 String characterSet) {
        this.activityHandler = activityHandler;
        // No formats given: the product bar codes and the 2D codes.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
                    BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX));
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /** The decode thread's handler; waits until the thread has made it. */
    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // continue to return the value
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activityHandler, hints);
        handlerReady.countDown();
        Looper.loop();
    }
}
