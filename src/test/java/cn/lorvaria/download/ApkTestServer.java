package cn.lorvaria.download;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: an HTTP server on 127.0.0.1 that serves a 64 KB apk of random bytes at /game.apk,
 * with Range requests (each Range header asked is kept in ranges), and answers 404 at
 * /missing.apk. Once hold() is called, a download stalls after HALF bytes until release().
 */
public class ApkTestServer implements AutoCloseable {
	public static final int HALF = 16 * 1024;
	public final byte[] body = new byte[64 * 1024];
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	private volatile CountDownLatch hold;
	private final HttpServer server;

	public ApkTestServer(long seed) throws IOException {
		new Random(seed).nextBytes(body);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
			exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			OutputStream out = exchange.getResponseBody();
			try {
				CountDownLatch h = hold;
				if (h != null) {
					out.write(body, from, HALF);
					out.flush();
					h.await(10, TimeUnit.SECONDS);
					from += HALF;
				}
				out.write(body, from, body.length - from);
				out.close();
			} catch (IOException | InterruptedException e) {
				exchange.close();
			}
		});
		server.createContext("/missing.apk", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void hold() {
		hold = new CountDownLatch(1);
	}

	public void release() {
		CountDownLatch h = hold;
		hold = null;
		if (h != null) {
			h.countDown();
		}
	}

	@Override
	public void close() {
		release();
		server.stop(0);
	}
}
