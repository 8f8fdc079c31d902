/*
 * Robolectric tests of app start. Launching ExtendedUnityPlayerActivity must queue
 * RegistrationIntentService, and running that service should post the device token to the push
 * server. One test runs PushServer on port 8765 and checks that GET /devices lists exactly the
 * token InstanceID gives for SENDER_ID. The other starts no server and expects a "Pnote" log entry
 * about the failed refresh.
 */
package com.CyraLin.Combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logToConsole() {
        // Sends android.util.Log output to the console, so a failing run shows what the service
        // logged.
        ShadowLog.stream = System.out;
    }

    /** Starts the app as Android would, then runs the service that its start asked for. */
    private void startApp() {
        Robolectric.buildActivity(ExtendedUnityPlayerActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds the service with
        // the captured intent and calls onHandleIntent directly. This runs on the test thread, so
        // whatever the service posts has finished before startApp returns.
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void startRegistersTheDeviceToken() throws Exception {
        HttpServer server = PushServer.start(8765);
        try {
            startApp();
            // Asks for the token again with the same sender and scope. The comparison below holds
            // only if repeated calls give this install the same token the registration used.
            String token = InstanceID.getInstance(app).getToken(PnoteUtil.SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            try (InputStream in = new URL("http://127.0.0.1:8765/devices").openStream()) {
                String listed = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                System.out.println("Server lists: " + listed);
                // This is an exact match with one trailing newline, since the server lists one
                // token per line. A second or different registered token fails here.
                assertEquals(token + "\n", listed);
            }
        } finally {
            // Stopping in finally frees port 8765 even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void startWithServerDownLogsTheFailure() {
        // No server is started, so the registration's POST cannot connect. The service is expected
        // to log the failure rather than throw.
        startApp();
        assertTrue(ShadowLog.getLogsForTag("Pnote").stream()
                .anyMatch(log -> "Failed to complete token refresh".equals(log.msg)));
    }
}
