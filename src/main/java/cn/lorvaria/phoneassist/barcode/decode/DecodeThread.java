/*
 * Runs a background thread with its own Looper on which a DecodeHandler processes frames, and
 * builds the ZXing hint table that handler decodes with. The constructor fills the hints; run
 * prepares the looper, creates the handler, opens the latch and then loops until a quit message
 * arrives. getHandler blocks until run has created the handler, so callers must start the thread
 * before asking for it.
 */
package cn.lorvaria.phoneassist.barcode.decode;

import android.os.Handler;
import android.os.Looper;

import cn.lorvaria.phoneassist.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    /**
     * Bundle key under which DecodeHandler stores the greyscale bitmap of a decoded frame.
     */
    public static final String BARCODE_BITMAP_KEY = "barcode_bitmap";

    private final CaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReadyLatch;

    DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                 String characterSet, ResultPointCallback resultPointCallback) {

        this.activity = activity;
        handlerReadyLatch = new CountDownLatch(1);

        // Capacity 3 matches the at most three hints put below.
        hints = new Hashtable<DecodeHintType, Object>(3);

        // A null or empty format list falls back to all 1D, QR and Data Matrix formats together.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable rejects null values, so resultPointCallback must not be null or this put
        // throws NullPointerException.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // An interrupt is swallowed, so getHandler can then return null if run has not yet
            // assigned the handler.
            handlerReadyLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // Counted down only after the handler is assigned, so waiting callers see the ready
        // handler.
        handlerReadyLatch.countDown();
        Looper.loop();
    }

}
