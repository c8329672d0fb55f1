/*
 * Runs a NanoHTTPD server on port 32999 that answers each request with the text f_ok and open CORS
 * headers. Each request stores its parameters in the shared static url_parms and sets the shared
 * f_access flag. It then passes DaemonServiceServer's static Intent and Context to a new
 * DaemonServiceServer through the MyInferface callback.
 */
package com.lorvaria.marketminiserver;

import android.content.Context;

import java.util.Map;

public class GDMiniServer extends NanoHTTPD {
    public static Map<String, String> url_parms;
    private MyInferface callBack;
    public static Context context;
    public GDMiniServer() {
        super(32999);

    }

    @Override
    public Response serve(final IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();
        // Overwritten on every request, so readers see only the most recent request's parameters.
        url_parms = session.getParms();
        Response response = new Response("f_ok");
        SetAccessFlag(true);
        response.addHeader("Access-Control-Allow-Origin","*");
        response.addHeader("Access-Control-Allow-Methods","GET, POST, OPTIONS");
        DaemonServiceServer daemonServiceServer=new DaemonServiceServer();

        this.setCallBack(daemonServiceServer );//回调数据方法处理;

        return response;
    }

    public static synchronized void SetAccessFlag(boolean f) {
        f_access = f;
    }

    public static boolean f_access = false;

    //数据处理 回调;
    public void setCallBack(MyInferface callBack) {
        this.callBack = callBack;
        // 一开始就调用回调函数的方法..
        this.callBack.method(DaemonServiceServer.i,DaemonServiceServer.context);
    }



}
