/*
 * Starts a BaseHttpServer subclass through ServerLauncher on a free port and checks one GET end to
 * end. It checks status 200, and the CORS header and "f_ok" body that serve sets. It also checks
 * the query parameters as the session decoded them, including a percent-encoded UTF-8 value.
 */
package com.lorvaria.marketminiserver;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerLauncherTest {
    /**
     * createAndStart is given only the class, so the port reaches ParamServer's constructor
     * through this static field, which must be set before the call.
     */
    static int port;
    /**
     * volatile because serve may write it on the server's thread while the test reads it on its
     * own thread.
     */
    static volatile Map<String, String> params;

    /** Answers like the app's local web server: the parameters are kept, the page gets "f_ok". */
    public static class ParamServer extends BaseHttpServer {
        public ParamServer() {
            super(port);
        }

        @Override
        public Response serve(Session session) {
            params = session.getParms();
            Response response = new Response("f_ok");
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        }
    }

    @Test
    public void startedServerAnswersAndHandsOnTheParameters() throws Exception {
        // Port 0 makes the system pick a free port; the socket is closed at once so that the
        // server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerLauncher.createAndStart(ParamServer.class);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:" + port + "/?ac=down&id=42&name=%E5%9D%A6%E5%85%8B").openConnection();
            assertEquals(200, connection.getResponseCode());
            assertEquals("*", connection.getHeaderField("Access-Control-Allow-Origin"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            assertEquals("f_ok", new String(body.toByteArray(), StandardCharsets.UTF_8));
            assertEquals("down", params.get("ac"));
            assertEquals("42", params.get("id"));
            assertEquals("坦克", params.get("name"));
        } finally {
            // Stops the static server even when an assertion fails, which frees the port.
            ServerLauncher.server.stop();
        }
    }
}
