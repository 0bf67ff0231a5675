/*
 * Receives alarm broadcasts and posts a notification built from the intent's Title and Msg extras;
 * tapping it opens RaltaRelManager. onReceive chooses between a standard builder notification and
 * a coloured custom RemoteViews layout. Both paths post under the fixed id 111, so a new alarm
 * replaces any notification from this receiver still on screen. Any exception while building or
 * posting is caught and only logged, so that alarm shows nothing.
 */
package com.RaltaRel.AlarmReceiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.RaltaRel.RaltaRelManager;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
   
	/**
	 * Fixed request code with FLAG_UPDATE_CURRENT: every notification's tap intent is the same
	 * PendingIntent and opens RaltaRelManager.
	 */
	static int AR_REQUEST = 20000;
	private static final String TAG = AlarmBroadcastReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,  "AlarmBroadcastReceiver AlarmBroadcastReceiver ");
		
		
		try{
			Log.d(TAG,  "onReceive: " + intent.getStringExtra("Msg"));
			Log.d(TAG, "AlarmBroadcastReceiver AlarmBroadcastReceiver AlarmBroadcastReceiver");
			// Below API 21, or for an alarm without colour extras (SetAlarm's), a plain builder
			// notification is used; otherwise a custom RemoteViews layout with extra colors.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !intent.hasExtra("Color_Title")){ //android version
				NotificationVersionOld(context, intent);
			}else{
				NotificationVersionNew(context, intent);
			} 
		}
		catch ( Exception e){
			Log.d(TAG,  "AlarmBroadcastReceiver Fail : " + e.toString());
		}
	}
	
	private void NotificationVersionOld(Context context, Intent intent){
	 
		Log.d(TAG,  "version: old");

		Intent notificationIntent = new Intent(context, RaltaRelManager.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, AR_REQUEST, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Resources appRes = context.getResources();
		
		// Icons are looked up by name at runtime in the app's own package, and getIdentifier
		// returns 0 when the drawable is absent.
		int smallIconID = appRes.getIdentifier(context.getPackageName() + ":drawable/gcm_notification_icon", null, null);
		int largeIconID = appRes.getIdentifier(context.getPackageName() + ":drawable/gcm_notification_large_icon", null, null);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(smallIconID); 
		// decodeResource turns the large icon resource into the Bitmap the builder needs.
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconID));

		builder.setContentTitle(intent.getStringExtra("Title"));
		builder.setContentText(intent.getStringExtra("Msg"));

		builder.setAutoCancel(true);
		// Sound, vibration and lights follow the device defaults, and setAutoCancel removes the
		// notification once it is tapped.
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The constant id means each post replaces the previous notification rather than stacking
		// beside it.
		nm.notify(111, builder.build());
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void NotificationVersionNew(Context context, Intent intent){
	 
		Log.d(TAG,  "version: new");

		Resources appRes = context.getResources();
		int smallIconID = appRes.getIdentifier(context.getPackageName() + ":drawable/gcm_notification_icon", null, null);
		int largeIconID = appRes.getIdentifier(context.getPackageName() + ":drawable/gcm_notification_large_icon", null, null);
		
		// Color extras come without the '#', so "FF0000" becomes "#FF0000". A null extra gives
		// "#null", parseColor throws, and onReceive only logs.
		String colorTitle = "#"+intent.getStringExtra("Color_Title");
		String colorContent = "#"+intent.getStringExtra("Color_Content");
		String colorBG = "#"+intent.getStringExtra("Color_BG");
		
		Intent notificationIntent = new Intent(context, RaltaRelManager.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, AR_REQUEST, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The layout and the view ids below (image, title, text, backgroundcolor) are resolved by
		// name, so they must exist in the app's resources for the RemoteViews to fill them.
		int customNotification = appRes.getIdentifier("custom_notification", "layout", context.getPackageName());
		
		Log.d(TAG,  "customNotification ID : dddddddddddddddddddddddddddddddd " + customNotification);
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), customNotification);
		
		int imageID = appRes.getIdentifier("image"/*스톡이미지 바꾸는 부분*/, "id", context.getPackageName());
		int titleID = appRes.getIdentifier("title", "id", context.getPackageName());
		int msgID = appRes.getIdentifier("text", "id", context.getPackageName());
		int bg = appRes.getIdentifier("backgroundcolor", "id", context.getPackageName());
		
		remoteViews.setImageViewResource(imageID, largeIconID);
		remoteViews.setTextViewText(titleID, intent.getStringExtra("Title"));
		// parseColor accepts forms such as #RRGGBB or #AARRGGBB. Any other text throws
		// IllegalArgumentException, which onReceive catches.
		remoteViews.setTextColor(titleID, Color.parseColor(colorTitle));
		remoteViews.setTextViewText(msgID, intent.getStringExtra("Msg"));
		remoteViews.setTextColor(msgID, Color.parseColor(colorContent));
		// setInt calls setBackgroundColor on the view by method name when the notification is
		// inflated, because RemoteViews cannot touch views directly.
		remoteViews.setInt(bg, "setBackgroundColor", Color.parseColor(colorBG));
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentIntent(pendingIntent);
		// setContent swaps in the custom layout, but the small icon is still required for the
		// status bar.
		builder.setContent(remoteViews);

		builder.setSmallIcon(smallIconID);
		
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconID));

		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(111, builder.build());

	}

}
