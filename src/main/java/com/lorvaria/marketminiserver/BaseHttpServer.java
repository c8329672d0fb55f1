package com.lorvaria.marketminiserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Base of the app's small local HTTP server, on NanoHTTPD: a subclass answers each request in
 * serve(Session), mostly with a short text Response.
 */
public abstract class BaseHttpServer extends NanoHTTPD {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public BaseHttpServer(int port) {
        super(port);
    }

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        return serve(new Session(session));
    }

    public abstract Response serve(Session session);

    /**
     * One request: its method, path and query/form parameters (the first value of each name).
     */
    public static class Session {
        private final IHTTPSession session;

        Session(IHTTPSession session) {
            this.session = session;
        }

        public Method getMethod() {
            return session.getMethod();
        }

        public String getUri() {
            return session.getUri();
        }

        public Map<String, String> getParms() {
            return session.getParms();
        }
    }

    /**
     * A 200 reply carrying the text as HTML, UTF-8 encoded.
     */
    public static class Response extends NanoHTTPD.Response {

        public Response(String text) {
            super(Status.OK, MIME_HTML, new ByteArrayInputStream(text.getBytes(UTF8)), text.getBytes(UTF8).length);
        }
    }
}
