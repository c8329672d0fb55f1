/*
 * Creates a BaseHttpServer subclass reflectively, keeps it in the static server field and starts
 * it. Start failures are only logged.
 */
package com.lorvaria.marketminiserver;

import android.util.Log;

import java.io.IOException;

public class ServerLauncher {

    public static final String TAG = "DaemonServiceServer";
    public static BaseHttpServer server;

    public ServerLauncher() {
    }

    public static void createAndStart(Class serverClass) {
        try {
            // newInstance needs an accessible no-argument constructor. If it fails, the exception
            // is printed and nothing is started.
            ServerLauncher.server = (BaseHttpServer) serverClass.newInstance();
            ServerLauncher.startServer(ServerLauncher.server);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startServer(BaseHttpServer server) {
        try {
            server.start();
        } catch (IOException e) {
            Log.d(TAG, "Couldn't start server:\n" + e);
        }

        // Logged even when start threw.
        Log.d(TAG, "Server started, Hit Enter to stop.\n");
    }

}
