/*
 * Hands each incoming push intent to GCMIntentService under a wake lock, logs its extras, then
 * posts a notification built from the "alert", "launch" and "mid" extras. generateNotification
 * always posts with id 0, so a new message replaces the shown one, and tapping it opens
 * ExtendedUnityPlayerActivity through a back stack that carries launch and mid. analyzeIntent is
 * another entry: a message with content-available gets a timestamped text, and other messages use
 * alert and may play the horror02 sound.
 */
package com.CyraLin.Combo;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;
import java.util.Iterator;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{

    private static final String TAG = "Pnote";

	@Override
	public void onReceive(Context context, Intent intent) {
	    Log.d(TAG, "onReceive");
	    
	    // The explicit component makes startWakefulService target GCMIntentService in this
	    // package, which holds a wake lock for that service.
	    ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
	    
	    startWakefulService(context, intent.setComponent(comp));
	    setResultCode(Activity.RESULT_OK);

	    

	     Bundle bundle = intent.getExtras();
	     
	     // Bundle.getString returns null for values that are not strings, so such keys log as
	     // null.
	     for (Iterator<String> it = bundle.keySet().iterator(); it.hasNext(); ) {
			    String key = it.next();
			    Log.d(TAG, "KEY=" + key + " VALUE=" + bundle.getString(key));
			}
	     
	    String alert = bundle.getString("alert");
	    Log.d(TAG, "alert : " + alert);
	    String badge = bundle.getString("badge");
	    Log.d(TAG, "badge : " + badge);
	    String sound = bundle.getString("sound");
	    Log.d(TAG, "sound : " + sound);
	    String launch = bundle.getString("launch");
	    Log.d(TAG, "launch : "+ launch);
	    String mid = bundle.getString("mid");
	    Log.d(TAG, "mid : "+ mid);
	    
	    
	    
	    int numMessages=0;
	    
	    // A missing alert leaves the notification with no body text.
	    generateNotification(context, alert, numMessages, launch, mid);

	}
	
	protected void analyzeIntent(Context context, Intent intent){

	    Bundle extras = intent.getExtras();

	    for (Iterator<String> it = extras.keySet().iterator(); it.hasNext();) {
	    	// The try sits inside the loop, so a failure on one key still lets the other keys be
	    	// logged.
	    	try {
				String key = it.next();
				Log.d(TAG, key);
				Log.d(TAG, key + " = " + extras.getString(key));
	    	} catch (Exception e) {
	    		Log.e(TAG, e.getMessage(), e);
	    	}
		}
	    
	    
		String launch = extras.getString("launch");

		
		String mid = extras.getString("mid");
    	
    	String silent = extras.getString("content-available");
    	
    	// Any non-null content-available value counts as silent, including "0".
    	if (silent!=null){

		    Calendar cal = Calendar.getInstance();
		    
		    // kk gives the hour as 1 to 24, and E gives the short weekday name.
		    CharSequence t = DateFormat.format("yyyy/MM/dd,  E, kk:mm:ss", cal);
		    
			String alert = "Receive Silent Noti at "+t;
	    	
			generateNotification(context, alert,0 , launch, mid);
	    	
			
			
    	}else{
		
			String alert = extras.getString("alert");
			int badge=0;
			String sound = extras.getString("sound");

			generateNotification(context, alert,badge , launch, mid);
			// A prefix match accepts a value like horror02 followed by any suffix.
			if (sound!=null&&sound.startsWith("horror02")){
		    	
		    	// The raw resource is looked up by name at run time, not through a compiled
		    	// reference.
		    	int id = context.getResources().getIdentifier("horror02", "raw", context.getPackageName());
		    	
		    	MediaPlayer mp = MediaPlayer.create(context, id);
		    	
		    	mp.start();
		    }
	
    	}
	}
	

    private static void generateNotification(Context context, String message,int numMessages, String launchOption,String mid){
        Resources res = context.getResources();
        
        Log.d(TAG,"res package : "+context.getPackageName());

        // Icons are looked up by name, and the cast below requires app_icon to load as a
        // BitmapDrawable.
        int icon = res.getIdentifier("app_icon", "drawable", context.getPackageName());	
        Drawable iconDrawable =res.getDrawable(icon);
        
        int smallicon = res.getIdentifier("ic_sokuribe_ind_white_96dp", "drawable", context.getPackageName());
        
        Bitmap largeIcon = ((BitmapDrawable) iconDrawable).getBitmap();
        
        NotificationCompat.Builder mBuilder =
       		new NotificationCompat.Builder(context)
       			.setLargeIcon(largeIcon)
                .setSmallIcon(smallicon)
                .setContentTitle("ソクリベ")
                .setContentText(message)
        	  	.setAutoCancel(true);


        Intent resultIntent = new Intent(context,ExtendedUnityPlayerActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // This intent is replaced by the stack-built one before build(), so only that one takes
        // effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

        mBuilder.setContentIntent(pendingIntent);

        // These extras are added after the first PendingIntent was made, and they reach the
        // activity through the stack-built intent.
        if(launchOption != null){
        	resultIntent.putExtra("launch",launchOption);
        }
        if(mid  != null){
        	resultIntent.putExtra("mid",mid);
        }
        

		// SINGLE_TOP delivers the intent to onNewIntent when the activity is already on top,
		// rather than starting a second instance.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // This adds the parent activities declared in the manifest, so Back goes to them.
        stackBuilder.addParentStack(ExtendedUnityPlayerActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent is reused and its
        // extras are replaced by the newest launch and mid.
        PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
         0,
         PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
        			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		
        // The fixed id 0 makes each post replace the previous notification.
        mNotificationManager.notify(0, mBuilder.build());
    }

}
