// Stand-in for Google Play services' GCM listener (not on Maven Central): a plain Service that
// dispatches each com.google.android.c2dm.intent.RECEIVE intent to the listener's callbacks.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            String type = intent.getStringExtra("message_type");
            String messageId = intent.getStringExtra("google.message_id");
            if (type == null || "gcm".equals(type)) {
                Bundle data = new Bundle(intent.getExtras());
                String from = data.getString("from");
                data.remove("from");
                // The stub calls onMessageReceived on the thread running onStartCommand, which is
                // the main thread; Play services' GcmListenerService calls it on a background
                // thread.
                onMessageReceived(from, data);
            } else if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if ("send_event".equals(type)) {
                onMessageSent(messageId);
            } else if ("send_error".equals(type)) {
                onSendError(messageId, intent.getStringExtra("error"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
