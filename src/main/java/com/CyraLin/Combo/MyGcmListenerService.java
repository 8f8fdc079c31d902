/*
 * Receives GCM push messages, logs every payload entry, and turns the "alert", "launch" and "mid"
 * values into one status-bar notification whose tap opens ExtendedUnityPlayerActivity.
 * onMessageReceived reads the payload and hands it to generateNotification. generateNotification
 * looks up the icons by name, builds a back stack with TaskStackBuilder and posts the notification
 * under a fixed id. The remaining callbacks only log.
 */
package com.CyraLin.Combo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "Pnote";


    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Each key is logged inside its own try, so one failing entry does not stop the remaining
        // keys from being logged.
        for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
            try{
                String key = it.next();
                Log.d(TAG, key);
                Log.d(TAG, key + " = " + data.getString(key));
            }catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // A missing key yields null here; launch and mid are attached to the intent only when
        // non-null, and alert becomes the notification text.
        String launch = data.getString("launch");
        String mid = data.getString("mid");
        String alert = data.getString("alert");
        // A missing or non-numeric "badge" counts as 0, so the notification is still shown.
        int badge = 0;
        try{
            badge = Integer.parseInt(data.getString("badge"));
        }catch (NumberFormatException e){
        }
        generateNotification(this, alert, badge, launch, mid, data);
    }

    @Override
    public void onDeletedMessages(){
        Log.d(TAG, "onDeletedMessages:");
    }

    @Override
    public void onMessageSent(String msg){
        Log.d(TAG, "onMessageSent:" + msg);
    }

    @Override
    public void onSendError(String msgId, String error){
        Log.d(TAG, "onSendError:" + msgId +"," +error);
    }

    private static void generateNotification(Context context,
                                             String message,
                                             int badge,
                                             String launchOption,
                                             String mid,
                                             Bundle extras) {
        Resources resources = context.getResources();
        Log.d(TAG, "res package : " + context.getPackageName());
        // Icons are resolved by resource name in the running package, so drawables with exactly
        // these names must exist; getIdentifier returns 0 when a name is not found.
        int iconId = resources.getIdentifier("app_icon", "drawable", context.getPackageName());
        Drawable drawable = resources.getDrawable(iconId);

        int smallIconId = resources.getIdentifier("ic_sokuribe_ind_white_96dp", "drawable", context.getPackageName());
        Bitmap largeIcon = ((BitmapDrawable) drawable).getBitmap();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(smallIconId)
                        .setContentTitle("ソクリベ")
                        .setContentText(message)
                        .setAutoCancel(true);
        Intent  resultIntent = new Intent(context, ExtendedUnityPlayerActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, resultIntent, 0);
        mBuilder.setContentIntent(pendingIntent);

        // These extras are added after the first PendingIntent is made, but the stack-built
        // PendingIntent set later replaces it as the content intent, so they still reach the
        // activity.
        if (launchOption != null) {
            resultIntent.putExtra("launch", launchOption);
        }
        if (mid != null) {
            resultIntent.putExtra("mid", mid);
        }

        // With SINGLE_TOP, an instance already on top receives this intent through onNewIntent
        // instead of a second instance being created.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ExtendedUnityPlayerActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent takes
        // this intent's extras, so tapping delivers the latest message's launch and mid.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Because the id is always 0, each new message replaces the previous notification instead
        // of adding another.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());

    }
}
