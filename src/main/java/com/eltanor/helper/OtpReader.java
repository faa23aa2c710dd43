/*
 * Receives SMS broadcasts and forwards the body of each message part whose displayed sender
 * contains the text given to bind to the listener given to bind. Both are static, so the latest
 * bind applies to every receiver instance. Broadcasts that arrive before any bind are dropped.
 */
package com.eltanor.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.eltanor.interfaces.OtpListener;

/**
 * Receives incoming SMS and passes the text of a message from the bound sender to the bound
 * listener.
 */
public class OtpReader extends BroadcastReceiver {
    private static OtpListener otpListener;
    private static String senderFilter;

    public static void bind(OtpListener listener, String sender) {
        otpListener = listener;
        senderFilter = sender;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (otpListener == null) {
            return;
        }
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String sender = message.getDisplayOriginatingAddress();
            if (sender != null && sender.contains(senderFilter)) {
                otpListener.otpReceived(message.getDisplayMessageBody());
            }
        }
    }
}
