package cn.lorvaria.phoneassist;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support for the requests that the app sends over java.net (GameDataServiceImpl and the
 * helpers under it) instead of Volley: while open, every http(s) URL is sent through a proxy on
 * 127.0.0.1 that answers canned bodies chosen by a part of the URL (404 when none matches) and
 * records each URL asked, so no request leaves this machine.
 */
public class LocalHttpProxy implements AutoCloseable {
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> answers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final HttpServer server;
	private final ProxySelector previous = ProxySelector.getDefault();

	public LocalHttpProxy() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String url = exchange.getRequestURI().toString();
			urls.add(url);
			String body = null;
			synchronized (answers) {
				for (Map.Entry<String, String> answer : answers.entrySet()) {
					if (url.contains(answer.getKey())) {
						body = answer.getValue();
						break;
					}
				}
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
		server.start();
		final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String scheme = uri.getScheme();
				return "http".equals(scheme) || "https".equals(scheme) ? proxy : Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	public LocalHttpProxy answer(String urlPart, String body) {
		answers.put(urlPart, body);
		return this;
	}

	@Override
	public void close() {
		ProxySelector.setDefault(previous);
		server.stop(0);
	}
}
