/*
 * Fetches a GCM registration token for PnoteUtil.SENDER_ID on the IntentService worker thread and
 * passes it to PnoteUtil.registDevice; any failure is logged and dropped without a retry.
 */
package com.CyraLin.Combo;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "Pnote";

    public RegistrationIntentService() {
        // IntentService uses this string only to name its worker thread.
        super(PnoteUtil.SENDER_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on network access, which is why it runs here, off the main thread.
            String token = instanceID.getToken(PnoteUtil.SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                    null);
            Log.d(TAG, "GCM Registration Token received");
            PnoteUtil.registDevice(this, token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
