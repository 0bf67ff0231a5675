/*
 * Schedules one-shot wake-up alarms that send a broadcast to AlarmBroadcastReceiver after a delay
 * in seconds. Each alarm is keyed by an integer type below MAX_ALARM. Init must run before
 * setAlarm. setAlarm must run before either cancel method, because the cancels use the
 * AlarmManager fetched in setAlarm and the PendingIntents it stores per type.
 */
package com.RaltaRel.Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.RaltaRel.AlarmReceiver.AlarmBroadcastReceiver;

import java.util.Calendar;

public class AlarmMgr {
	
	private AlarmManager m_alarmManager;
	/**
	 * Slot i holds the PendingIntent last scheduled for type i, or null once CancelAlarm clears
	 * it.
	 */
	private PendingIntent[] pendingIntent;
	private final int MAX_ALARM = 20;	// 최대 20개의 알람으로 정하고 배열하나에 PendingIntent 저장
	private Activity _mainActivity;
	
	public AlarmMgr() {
	
		pendingIntent = new PendingIntent[MAX_ALARM];
		
	}
	
	public void Init(Activity mainActivity) {
		_mainActivity = mainActivity;
	}
	
	public void setAlarm(int nType, int nSec, String sMessage, String pTitle) {
		Log.d("RaltaRel", "AddNotification title :  " + nType);
		Log.d("RaltaRel", "AddNotification body :" + sMessage);
		Log.d("RaltaRel", "AddNotification time :" + nSec);	
		
		// Types at or above MAX_ALARM are ignored and nothing is scheduled.
		if(nType < MAX_ALARM) {
			Intent intent = new Intent(_mainActivity.getApplicationContext(), AlarmBroadcastReceiver.class);
		    intent.putExtra("nType", nType);
		    intent.putExtra("Title", pTitle);
		    intent.putExtra("Msg", sMessage);

		    // The request code is the type. Setting the same type again updates the matching
		    // PendingIntent's extras, and set() replaces its earlier trigger time.
		    pendingIntent[nType] = PendingIntent.getBroadcast(_mainActivity.getApplicationContext(), nType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTimeInMillis(System.currentTimeMillis());
		    // The trigger time is now plus nSec in wall-clock time, so nSec 60 fires one minute
		    // after the call.
		    calendar.add(Calendar.SECOND,nSec);
		   
		    m_alarmManager = (AlarmManager) _mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		    
		    m_alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent[nType]);
		}
		
		
	}
	
	public void CancelAlarm(int nType) {
		if(nType < MAX_ALARM) {
			if(pendingIntent[nType] != null) {
				m_alarmManager.cancel(pendingIntent[nType]);
				pendingIntent[nType] = null;
			}
		}
		
	} 
	
	public void CancelAllAlarms() {
		// Cancels each stored alarm but leaves the array slots filled.
		for(PendingIntent temp : pendingIntent) {
			if(temp != null) {
				m_alarmManager.cancel(temp);
			}
		}
	}
}
