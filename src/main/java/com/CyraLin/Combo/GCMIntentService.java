package com.CyraLin.Combo;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles each push that GcmBroadcastReceiver starts under a wake lock, then releases that lock.
 */
public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new GcmBroadcastReceiver().analyzeIntent(this, intent);
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
