/*
 * Runs the ZXing camera preview and decoder, and connects to a PC when a scanned code holds an
 * address. The camera opens only once a preview surface exists: onResume opens it at once if one
 * is there, or waits for surfaceCreated. onPause stops the decode handler and closes the camera
 * driver. On a valid code, two sockets connect on a background thread and are published in static
 * fields, then wifiService starts and the activity closes. A rejected code or a failed connection
 * restarts decoding.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.barcode.camera.CameraManager;
import cn.lorvaria.phoneassist.barcode.decode.CaptureActivityHandler;
import cn.lorvaria.phoneassist.barcode.decode.FinishListener;
import cn.lorvaria.phoneassist.barcode.decode.InactivityTimer;
import cn.lorvaria.phoneassist.barcode.view.ViewfinderView;
import cn.lorvaria.phoneassist.wificontent.wifiService;

import com.google.zxing.Result;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The find tab's scanner: decodes the QR code that the PC shows, which holds the PC's address as
 * HOST:PORT, opens the command socket and the file socket to it, and starts wifiService, which
 * answers the PC over them.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Command socket, the first of the two connections to the same address. It is set only after
	 * both sockets connect.
	 */
	public static Socket clientSocket;
	public static Socket serverSocket;
	/** The address that the PC link runs to over Wi-Fi; null while it runs over USB. */
	public static String wifiConnection;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated to surfaceDestroyed; tells onResume whether the camera can open
	 * right away.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// Must run before any CameraManager.get() call below.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding stops before the camera driver closes, and initCamera builds a new handler
			// on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.stop();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			FinishListener finishListener = new FinishListener(this);
			new AlertDialog.Builder(this).setMessage(R.string.no_camera)
					.setPositiveButton(android.R.string.ok, finishListener).setOnCancelListener(finishListener).show();
			return;
		}
		// Reused if one exists, since the surface callback and onResume can both reach this
		// method.
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * A decoded code: a PC's address is connected to; anything else is told and scanning goes on.
	 */
	public void handleDecode(Result result) {
		inactivityTimer.resetTimer();
		final String text = result.getText().trim();
		// The last colon splits host from port, so "pc:8000" gives host "pc" and port 8000.
		// Without a colon, colon is -1, the whole text is parsed as the port, and the check below
		// rejects it.
		int colon = text.lastIndexOf(':');
		int port = -1;
		try {
			// Non-numeric text leaves port at -1, which fails the range check.
			port = Integer.parseInt(text.substring(colon + 1));
		} catch (NumberFormatException e) {
		}
		// Rejects a missing or leading colon, ports outside 1 to 65535, and hosts containing a
		// slash, such as URL text.
		if (colon <= 0 || port <= 0 || port > 65535 || text.substring(0, colon).contains("/")) {
			Toast.makeText(this, R.string.not_pc_code, Toast.LENGTH_SHORT).show();
			handler.restartPreviewAndDecode();
			return;
		}
		final InetSocketAddress address = new InetSocketAddress(text.substring(0, colon), port);
		new Thread() {
			@Override
			public void run() {
				try {
					Socket commands = new Socket();
					// Each connect gives up after 5000 ms.
					commands.connect(address, 5000);
					Socket files = new Socket();
					try {
						files.connect(address, 5000);
					} catch (IOException e) {
						// If the second connect fails, the first socket is closed so no half-open
						// link remains. The error then leads to the unreachable message.
						commands.close();
						throw e;
					}
					// The static fields are set before wifiService starts, so the service finds
					// both sockets in place.
					clientSocket = commands;
					serverSocket = files;
					wifiConnection = text;
					startService(new Intent(CaptureActivity.this, wifiService.class));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CaptureActivity.this, R.string.pc_connected, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				} catch (IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CaptureActivity.this, R.string.pc_unreachable, Toast.LENGTH_SHORT).show();
							// The activity may have paused during the connect, and pausing nulls
							// the handler.
							if (handler != null) {
								handler.restartPreviewAndDecode();
							}
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first surfaceCreated.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With this false, the next onResume registers for surfaceCreated instead of opening the
		// camera.
		hasSurface = false;
	}
}
