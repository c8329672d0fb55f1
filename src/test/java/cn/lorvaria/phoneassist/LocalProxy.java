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
 * Test support: an HTTP proxy on 127.0.0.1 that every plain HttpURLConnection of the process goes
 * through (loopback addresses excepted), answering from canned bodies chosen by a part of the URL
 * (404 when none matches). It keeps the pages that open their own connections (their own Volley
 * queues, GameDataServiceImpl) on this machine; no host name is looked up.
 */
public class LocalProxy implements AutoCloseable {
	public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> answers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final HttpServer server;
	private final ProxySelector previous = ProxySelector.getDefault();

	public LocalProxy() throws IOException {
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
				exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
			}
			exchange.close();
		});
		server.start();
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				String host = uri.getHost();
				boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
				return Collections.singletonList(local ? Proxy.NO_PROXY : proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	public LocalProxy answer(String urlPart, String body) {
		answers.put(urlPart, body);
		return this;
	}

	@Override
	public void close() {
		ProxySelector.setDefault(previous);
		server.stop(0);
	}
}
