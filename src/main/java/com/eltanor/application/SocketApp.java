package com.eltanor.application;

import android.app.Application;

import com.eltanor.utils.Config;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;

/**
 * The application: holds the one socket.io connection to the backend that the trip screens share.
 */
public class SocketApp extends Application {
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mSocket = IO.socket(Config.base_url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        mSocket.connect();
    }

    public Socket getmSocket() {
        return mSocket;
    }
}
