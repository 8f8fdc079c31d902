/*
 * Checks that a message delivered to MyGcmListenerService produces the same game-opening
 * notification as the broadcast path, with and without a badge extra. deliver() goes through the
 * GcmListenerService stub, which strips "from" and passes the remaining extras to
 * onMessageReceived.
 */
package com.CyraLin.Combo;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    private Intent message() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "000000000000").putExtra("alert", "Your team won")
                .putExtra("launch", "result=42").putExtra("mid", "m-55");
    }

    private void deliver(Intent message) {
        // startCommand runs onStartCommand synchronously, so the notification exists once deliver
        // returns.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void messagePostsNotificationThatOpensTheGame() {
        deliver(message().putExtra("badge", "2"));

        GcmBroadcastReceiverTest.assertOpensGame("Your team won", "result=42", "m-55");
    }

    @Test
    public void messageWithoutBadgeStillPostsNotification() {
        // With no badge extra, the service must still post the notification.
        deliver(message());

        GcmBroadcastReceiverTest.assertOpensGame("Your team won", "result=42", "m-55");
    }
}
