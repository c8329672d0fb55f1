/*
 * Listens on port 32999 and answers every request with "f_ok" and permissive CORS headers. Before
 * answering, it stores the request parameters in a static map and calls
 * DaemonServiceServer.launch, using the statics set by that service's onCreate.
 */
package com.lorvaria.marketminiserver;

import android.content.Context;

import java.util.Map;

public class LocalWebServer extends BaseHttpServer {
    private IntentHandler listener;
    public static boolean running = false;

    public LocalWebServer() {
        super(32999);
    }

    public static Context appContext;

    public static Map<String, String> requestParams;


    @Override
    public Response serve(Session session) {
        session.getMethod();
        session.getUri();
        // Replaced on each request. launch reads it directly, so a concurrent request can change
        // the values mid-copy.
        requestParams = session.getParms();
        Response response = new Response("f_ok");
        setRunning(true);
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        // setListener immediately invokes launch, so any direct activity start happens before the
        // response is returned.
        setListener(new DaemonServiceServer());
        return response;
    }

    public void setListener(IntentHandler listener) {
        this.listener = listener;
        this.listener.launch(DaemonServiceServer.startIntent, DaemonServiceServer.appContext);
    }

    public static synchronized void setRunning(boolean running) {
        LocalWebServer.running = running;
    }
}
