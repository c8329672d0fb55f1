/*
 * Runs on the decode thread's looper and turns each camera preview frame it is sent into one ZXing
 * decode attempt. handleMessage either decodes a frame or stops the looper. decode rotates the
 * frame's luminance bytes by 90 degrees, then wraps them in a luminance source from CameraManager.
 * It runs the one MultiFormatReader over them and posts either a success message (result plus
 * greyscale bitmap) or a bare failure message to the activity's handler.
 */
package cn.lorvaria.phoneassist.barcode.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.lorvaria.phoneassist.CaptureActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.barcode.camera.CameraManager;
import cn.lorvaria.phoneassist.barcode.camera.PlanarYUVLuminanceSource;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

    private static final String TAG = "c";

    private final CaptureActivity activity;
    /**
     * One reader is built with the hints once and reused for every frame, which is why it is reset
     * after each attempt.
     */
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decode:
                // arg1 carries the frame width and arg2 its height, both before rotation.
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Stops the looper of the thread this handler runs on, which lets DecodeThread.run
                // return.
                Looper.myLooper().quit();
                break;
        }
    }


    private void decode(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;

        // rotate the frame by 90 degrees
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands in row x, column height-1-y of the rotated frame. For
                // example, with width 4 and height 2, (0,0) goes to index 1 and (3,1) goes to
                // index 6. Only the first width*height bytes are written, so any bytes past them
                // stay zero.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int tmp = width;// the rotated frame has swapped dimensions
        width = height;
        height = tmp;

        CameraManager cameraManager = CameraManager.get();
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotatedData, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        try {
            // decodeWithState keeps the hints set in the constructor rather than resetting them
            // per call.
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 继续尝试
        } finally {
            // Runs in finally so reader state from this frame never carries into the next, whether
            // decoding succeeded or threw.
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):" + "\n" + rawResult.toString());
            Message message = Message.obtain(activity.getHandler(), R.id.decode_succeeded,
                    rawResult);
            Bundle bundle = new Bundle();
            // The bitmap is rendered from the same rotated source that was decoded and travels in
            // the message's data bundle under the thread's key.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP_KEY, source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(activity.getHandler(), R.id.decode_failed);
            message.sendToTarget();
        }
    }

}
