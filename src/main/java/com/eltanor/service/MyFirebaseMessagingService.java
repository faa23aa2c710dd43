package com.eltanor.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Relays each push's "type" to the open screens as a local "MyData" broadcast, and keeps the
 * device token that sign-in sends.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent("MyData");
        intent.putExtra("type", remoteMessage.getData().get("type"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        getSharedPreferences("firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
    }
}
