/*
 * Stand-in for QQ's sign-in service (graph.qq.com), which cannot be reached here. An HTTPS server on
 * this machine's port 443 (stubs/server/hosts maps graph.qq.com to it) answers /oauth2.0/me with the
 * openid and unionid that belong to an access token the Umeng stand-in (com.umeng.socialize.UMShareAPI)
 * gave for QQ, wrapped as callback( {...} ) as the app parses it. Its certificate is made by the build
 * (keytool in pom.xml, into target/), and the tests' JVM trusts it (surefire's argLine). Started by
 * AppServer.start().
 */
package server;

import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.net.BindException;
import java.util.List;

final class QqServer {

	static final int PORT = 443;

	private static NanoHTTPD running;

	/** Starts once per class loader, as a daemon; when port 443 is held, the stand-in already there answers. */
	static synchronized void start() {
		if (running != null) {
			return;
		}
		NanoHTTPD server = new NanoHTTPD("graph.qq.com", PORT) {
			@Override
			public Response serve(IHTTPSession session) {
				return QqServer.serve(session);
			}
		};
		try {
			server.makeSecure(NanoHTTPD.makeSSLSocketFactory("/server/graph.qq.com.p12", "stand-in".toCharArray()), null);
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			running = server;
		} catch (BindException e) {
			System.out.println("[qq] port " + PORT + " is taken; the stand-in already running there answers");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The Umeng stand-in's QQ token is "token" + openid, its openid "qq" + the phone's code and its
	 * unionid "union" + the same code; any other token fails QQ's check.
	 */
	static Response serve(IHTTPSession session) {
		List<String> tokens = session.getParameters().get("access_token");
		String token = tokens == null ? "" : tokens.get(0);
		JsonObject o = new JsonObject();
		if (!session.getUri().equals("/oauth2.0/me") || !token.matches("tokenqq\\w+")) {
			o.addProperty("error", 100016);
			o.addProperty("error_description", "access token check failed");
		} else {
			o.addProperty("openid", token.substring("token".length()));
			o.addProperty("unionid", "union" + token.substring("tokenqq".length()));
		}
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html", "callback( " + o + " )");
	}
}
