/*
 * Tests ImageCache against a local HTTP server that each test starts on its own. A path ending in
 * .png gets a 64×32 PNG built in setUp, any other path gets a plain-text body, and every request
 * adds one to a shared hit counter. Each test starts a load and pumps the main looper until the
 * result reaches a view or a callback. It then checks the bitmap size, or checks the hit count to
 * show whether the network was used again.
 */
package cn.lorvaria.phoneassist.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
	private HttpServer server;
	/**
	 * Incremented on the server's own thread, hence atomic; a count of 1 after two loads proves
	 * the second one never reached the network.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			// "page.html" gets the bytes of "no image", which cannot be decoded as a bitmap; the
			// failure test depends on that.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? image : "no image".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Runs pending main-looper tasks between 10 ms sleeps, so results posted from background
	 * threads to the main thread are delivered; fails the test after 10 seconds.
	 */
	private static void pumpUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	private static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void displayDownloadsOnceAndLaterViewsAreServedFromTheCache() throws Exception {
		String url = base + "icon.png";
		final ImageView first = new ImageView(app);
		new ImageCache(app).display(url, first);
		// Waiting for width 64 skips any placeholder drawable; shown returns null for anything but
		// a BitmapDrawable.
		pumpUntil(() -> shown(first) != null && shown(first).getWidth() == 64);
		assertEquals(32, shown(first).getHeight());

		final ImageView second = new ImageView(app);
		// A second ImageCache instance still finds the image without a request, so the cached copy
		// outlives the instance that fetched it.
		new ImageCache(app).display(url, second);
		pumpUntil(() -> shown(second) != null && shown(second).getWidth() == 64);
		assertEquals(1, hits.get());
	}

	@Test
	public void requestedSizeSubsamplesButNeverBelowIt() throws Exception {
		final Bitmap[] result = new Bitmap[1];
		new ImageCache(app).load(base + "big.png", new ImageCache.ImageCallback() {
			public void onBitmapReady(ImageCache c, Bitmap bitmap, String url) {
				result[0] = bitmap;
			}

			public void onLoadFailed(ImageCache c, String url) {
				fail("load failed");
			}
		}, 16, 16);
		pumpUntil(() -> result[0] != null);
		assertEquals(32, result[0].getWidth());
		assertEquals(16, result[0].getHeight());
	}

	@Test
	public void undecodableDownloadFailsAndIsNotFetchedAgainByTheSameCache() throws Exception {
		final int[] failures = new int[1];
		ImageCache.ImageCallback callback = new ImageCache.ImageCallback() {
			public void onBitmapReady(ImageCache c, Bitmap bitmap, String url) {
				fail("not an image");
			}

			public void onLoadFailed(ImageCache c, String url) {
				failures[0]++;
			}
		};
		ImageCache cache = new ImageCache(app);
		cache.load(base + "page.html", callback);
		pumpUntil(() -> failures[0] == 1);

		cache.load(base + "page.html", callback);
		// Sleeping then idling gives any second fetch or callback time to arrive; failures and
		// hits both staying at 1 shows the failed URL is remembered by this cache.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(1, failures[0]);
		assertEquals(1, hits.get());
	}
}
