/*
 * Tests the push path through GcmBroadcastReceiver and GCMIntentService. A RECEIVE broadcast
 * should post a notification at once and start GCMIntentService under a held wake lock. Running
 * that service should then play the requested sound for plain pushes, skip it for
 * content-available ones, and release the lock. receive() and handle() split these two stages, so
 * a test can check state in between. notification() and assertOpensGame are package-visible so
 * MyGcmListenerServiceTest can check the same notification.
 */
package com.CyraLin.Combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Badge is fixed at "3". Callers add sound and content-available themselves.
     */
    private Intent push(String alert, String launch, String mid) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("alert", alert).putExtra("badge", "3")
                .putExtra("launch", launch).putExtra("mid", mid);
    }

    /** Sends the push as GCM would and returns the intent the receiver started its service with. */
    private Intent receive(Intent push) {
        app.sendBroadcast(push);
        // sendBroadcast only queues delivery on the main looper. Without idling, the receiver has
        // not run and getNextStartedService returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    static Notification notification() {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the notification posted with id 0. A later post with that id replaces it, which
        // the second test relies on when it checks the silent push's text.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The posted notification: the app's title, the text, both icons, auto-cancel, and it opens the game. */
    static void assertOpensGame(String text, String launch, String mid) {
        Context app = RuntimeEnvironment.getApplication();
        Notification n = notification();
        assertEquals("ソクリベ", shadowOf(n).getContentTitle());
        assertEquals(text, shadowOf(n).getContentText());
        // The small icon is compared by resource id, looked up by name in the app's own drawables.
        assertEquals(app.getResources().getIdentifier("ic_sokuribe_ind_white_96dp", "drawable", app.getPackageName()),
                n.icon);
        assertNotNull(n.getLargeIcon());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        // A content intent can carry a stack of intents; the last one is the activity that is
        // actually shown.
        Intent open = opens[opens.length - 1];
        assertEquals(ExtendedUnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(launch, open.getStringExtra("launch"));
        assertEquals(mid, open.getStringExtra("mid"));
    }

    @Test
    public void pushPostsNotificationAndStartsServiceUnderWakeLock() {
        Intent started = receive(push("A new stage is open", "stage=7", "m-101").putExtra("sound", "default"));

        assertOpensGame("A new stage is open", "stage=7", "m-101");
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("m-101", started.getStringExtra("mid"));
        // Only the receiver has run so far, so the wake lock it took must still be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void serviceSoundsPlainPushesSilencesSilentOnesAndReleasesWakeLock() {
        int tone = app.getResources().getIdentifier("horror02", "raw", app.getPackageName());
        // Gives ShadowMediaPlayer a 300 ms clip with no preparation delay for the horror02 raw
        // resource URI, so a player built from it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the list size counts the sounds the service
        // tried to play.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // The sound is named "horror02.caf" while the resource is horror02. The player reaching
        // STARTED means the service is expected to resolve that name to the raw resource.
        Intent plain = receive(push("Boss is near", "boss", "m-7").putExtra("sound", "horror02.caf"));
        handle(plain);
        assertEquals("Boss is near", shadowOf(notification()).getContentText());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Intent silent = receive(push("unseen", "news", "m-8").putExtra("sound", "horror02")
                .putExtra("content-available", "1"));
        // Captured before handle, because each receive takes a new lock; this ties the check after
        // handle to this push's lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        handle(silent);
        // This is not the alert text. A silent push is expected to replace notification 0 with a
        // received-at message instead.
        assertTrue(shadowOf(notification()).getContentText().toString().startsWith("Receive Silent Noti at 20"));
        // Still one player: the content-available push must not play its sound.
        assertEquals(1, players.size());
        assertFalse(lock.isHeld());
    }

    private void handle(Intent started) {
        // Same manual run as in the activity test, with the intent the receiver started the
        // service with.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }
}
