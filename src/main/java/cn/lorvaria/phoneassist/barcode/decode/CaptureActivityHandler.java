/*
 * The constructor starts the decode thread, then the preview, then requests the first frame. This
 * order matters because CameraManager ignores frame requests while no preview runs. A failed
 * decode asks for the next frame, so the loop ends only on success or quitSynchronously. Each
 * request delivers just one frame.
 */
package cn.lorvaria.phoneassist.barcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.lorvaria.phoneassist.CaptureActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.barcode.camera.CameraManager;
import cn.lorvaria.phoneassist.barcode.view.ViewfinderResultCallback;

import com.google.zxing.Result;

/**
 * The scanner's handler on the main thread: starts the decode thread and the preview, asks for a
 * frame until one decodes, and hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {
	private final CaptureActivity activity;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(CaptureActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(activity, null, null,
				new ViewfinderResultCallback(activity.getViewfinderView()));
		decodeThread.start();
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			activity.handleDecode((Result) message.obj);
			break;
		case R.id.decode_failed:
			// Each request yields a single frame, so every failure must ask again or scanning
			// stops.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	public void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		activity.getViewfinderView().drawViewfinder();
	}

	/**
	 * The preview stops first so no new frame reaches the decode thread. Then the decode thread is
	 * told to quit and given up to 500 ms.
	 */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
		}
		// Result messages still queued are dropped so nothing reaches the activity after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
