/*
 * Serves as the Unity player activity and as the bridge Unity calls into for alarms, local
 * notifications and the network country code. There are two scheduling paths. SetAlarm and
 * CancelAlarm delegate to an AlarmMgr, which InitAlarm must create first. AddNotification and
 * CancelNotifications build their PendingIntents here and track how many were made in alarmCount,
 * which is kept in shared preferences named after this class's simple name. Results for Unity go
 * back through UnitySendMessage to the RaltaRelManager game object.
 */
package com.RaltaRel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.RaltaRel.Alarm.AlarmMgr;
import com.RaltaRel.AlarmReceiver.AlarmBroadcastReceiver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class RaltaRelManager
    extends UnityPlayerActivity
{
	
	private final static String UNITY_RECEIVER = "RaltaRelManager";
	private static final String TAG = RaltaRelManager.class.getSimpleName();
	// AddNotification's intents carry this action, and CancelNotifications must match it.
	private static final String NOTIFICATION_ACTION = "AddNotification";
	private static final String PREF_ALARM_COUNT = "alarmCount";

	/**
	 * Set in onCreate so that GetInstance returns the running activity; it is null before then.
	 */
	private static RaltaRelManager _instance   = null;
	public static boolean bAppRunned = false;
	private AlarmMgr _alarmMgr = null;
	boolean debugenable = true;
	public int alarmCount = 0;

	
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
		 	super.onCreate(savedInstanceState);
		 	
		 	// True only when the installed build is marked debuggable.
		 	debugenable = (0 != (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)); 
		 	
		 	_instance = this;
			
			bAppRunned = true;
			
			// AddNotification's alarms outlive the activity and the process, so their count does too.
			alarmCount = getSharedPreferences(TAG, MODE_PRIVATE).getInt(PREF_ALARM_COUNT, 0);
		 	
			Log.d(TAG, "onCreate");
	    }
		
		public static RaltaRelManager GetInstance()
		{
		    return _instance;
		}
		
		public void InitAlarm(Activity mainActivity) {
			Log.i(TAG, "Enter InitAlarm");
			
			_alarmMgr = new AlarmMgr();
			_alarmMgr.Init(mainActivity);

		}
		
		public void GetCountryInfo() {
			Log.d(TAG, "GetCountryInfo@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			try {	
				TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String lStrCountry = telephony.getNetworkCountryIso();
				// The network country ISO code goes to Unity's OnResultCountryInfo handler as a
				// plain string.
				UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnResultCountryInfo", lStrCountry);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				// On any failure Unity still gets a reply, the literal "empty".
				UnityPlayer.UnitySendMessage(UNITY_RECEIVER, "OnResultCountryInfo", "empty");
			}
		}
		

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		public void SetAlarm(int pType, String title, String body, int time) {
			Log.i(TAG, "SetAlarm");
			
			// Arguments are reordered into AlarmMgr's (type, seconds, message, title) order. pType
			// must be below 20, or nothing is scheduled.
			_alarmMgr.setAlarm(pType, time, body, title);
        }
		
		public void CancelAlarm() {
			Log.i(TAG, "CancelAlarm");
			
			// Cancels only the type-keyed alarms from SetAlarm; AddNotification's alarms are left
			// for CancelNotifications.
			_alarmMgr.CancelAllAlarms();
		}
		
		public void AddNotification(String title, String body, int time, String title_color, String content_color, String bg_color) {
			try
			{
				Log.d(TAG, "AddNotification@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				Log.d(TAG, "AddNotification title :  " + title);
				Log.d(TAG, "AddNotification body :" + body);
				Log.d(TAG, "AddNotification time :" + time);
				
			    // Uses Unity's current activity as the context rather than this instance.
			    Context context = UnityPlayer.currentActivity;
			    
			    Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
			    intent.setAction(NOTIFICATION_ACTION);
			    intent.putExtra("Title", title);
			    intent.putExtra("Msg", body);
			    intent.putExtra("Color_Title", title_color);
			    intent.putExtra("Color_Content", content_color);
			    intent.putExtra("Color_BG", bg_color);
			    
			    Calendar c = Calendar.getInstance();
			    // The delay counts from now in seconds, so time 3600 fires an hour later.
			    c.add(Calendar.SECOND, time);
			    
			    // Each call takes the next request code (0, 1, 2...), so FLAG_UPDATE_CURRENT never
			    // merges alarms; the action keeps them apart from SetAlarm's, whose codes are types.
			    // CancelNotifications rebuilds the intents from these same codes.
			    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			    // The count is saved after the increment, so the stored value is one past the
			    // highest request code handed out.
			    getSharedPreferences(TAG, MODE_PRIVATE).edit().putInt(PREF_ALARM_COUNT, alarmCount).apply();
			    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			    am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
			   
			    Log.d(TAG, "END AddNotification@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			}
			catch (Exception e){
				Log.e(TAG, "ERROR AddNotification@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				Log.d(TAG, e.toString());
			}
		}
		
		public void CancelNotifications(){
			try{
				Log.d(TAG, "CancelNotifications@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				
				 Context context = getApplicationContext();
				 
				 // Same component, action and request code i; extras take no part in PendingIntent
				 // matching, so this finds the alarm AddNotification made with code i.
				 for(int i=0;i<alarmCount;i++){
					// Intent Set
					Intent notificationIntent = new Intent(context, AlarmBroadcastReceiver.class);
					notificationIntent.setAction(NOTIFICATION_ACTION);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					//Alarm Delete
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					am.cancel(pendingIntent);
					// Cancels the PendingIntent itself as well as the alarm that holds it.
					pendingIntent.cancel();
				}

				// Request codes restart at 0 after a full cancel, both in memory and in
				// preferences.
				alarmCount = 0;
				getSharedPreferences(TAG, MODE_PRIVATE).edit().putInt(PREF_ALARM_COUNT, alarmCount).apply();
			}
			catch (Exception e){}
			
		}
		

}
