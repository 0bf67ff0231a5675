/*
 * Robolectric tests for the RaltaRelManager activity. Each test launches it through an
 * ActivityController, calls its alarm, notification, country or lifecycle methods, and checks the
 * result through shadows of AlarmManager, NotificationManager and the log. The helpers list the
 * pending alarms and read back the Intent stored in each alarm's PendingIntent without firing it.
 * They can also fire an alarm the way the device would and return whatever notification 111 it
 * posted.
 */
package com.RaltaRel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.RaltaRel.Alarm.AlarmMgr;
import com.evvolia.jknights.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaltaRelManagerTest {

	/**
	 * Kept so a test can drive the lifecycle on to destroy.
	 */
	private ActivityController<RaltaRelManager> controller;
	private RaltaRelManager manager;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so each test starts with a resumed activity.
		controller = Robolectric.buildActivity(RaltaRelManager.class).setup();
		manager = controller.get();
	}

	private List<ScheduledAlarm> alarms() {
		// Tests index this list in the order the alarms were set.
		return shadowOf((AlarmManager) manager.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private Intent intentOf(ScheduledAlarm alarm) {
		// This is the Intent the PendingIntent was built with, so the extras can be checked before
		// the alarm fires.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Fires the alarm as the device does when it is due, and returns notification 111, if any. */
	private Notification fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		// Sending only queues the broadcast, and idling the main looper runs the receiver before
		// the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the fired alarm posted nothing; the bad-colour test relies on that.
		return shadowOf((NotificationManager) manager.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
	}

	@Test
	public void launchMakesTheRunningInstance() {
		assertSame(manager, RaltaRelManager.GetInstance());
		assertTrue(RaltaRelManager.bAppRunned);
		// debugenable must mirror the FLAG_DEBUGGABLE bit of this build's application info.
		assertEquals(0 != (manager.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE), manager.debugenable);
	}

	@Test
	public void setAlarmKeepsOneAlarmPerTypeBelowTwenty() {
		long now = System.currentTimeMillis();
		// InitAlarm comes before any SetAlarm in every test that sets typed alarms.
		manager.InitAlarm(manager);
		manager.SetAlarm(3, "Energy", "Your energy is full", 60);
		// Type 20 is rejected, so the count stays at one.
		manager.SetAlarm(20, "Ignored", "type out of range", 60);

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// The delay is in seconds: 60 gives 60000 ms after now, with 1000 ms slack for the time
		// spent between reading the clock and the call.
		assertEquals(60000, alarm.getTriggerAtMs() - now, 1000);
		Intent intent = intentOf(alarm);
		assertEquals(3, intent.getIntExtra("nType", -1));
		assertEquals("Energy", intent.getStringExtra("Title"));
		assertEquals("Your energy is full", intent.getStringExtra("Msg"));

		// Setting the type again replaces its time and text.
		manager.SetAlarm(3, "Energy", "second", 600);
		// A repeated type replaces its alarm rather than adding a second one.
		assertEquals(1, alarms().size());
		assertEquals(600000, alarms().get(0).getTriggerAtMs() - now, 1000);
		assertEquals("second", intentOf(alarms().get(0)).getStringExtra("Msg"));
	}

	@Test
	public void firedSetAlarmShowsThePlainNotification() throws Exception {
		manager.InitAlarm(manager);
		manager.SetAlarm(3, "Energy", "Your energy is full", 60);
		Notification shown = fire(alarms().get(0));
		// A typed alarm posts a standard notification, so its text is read from the title and text
		// extras.
		assertEquals("Energy", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void cancelAlarmCancelsEveryTypedAlarm() {
		manager.InitAlarm(manager);
		manager.SetAlarm(1, "a", "b", 10);
		manager.SetAlarm(2, "a", "b", 20);
		// With no argument, every typed alarm is cancelled, here both type 1 and type 2.
		manager.CancelAlarm();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void alarmMgrCancelAlarmCancelsThatTypeAlone() {
		AlarmMgr alarmMgr = new AlarmMgr();
		alarmMgr.Init(manager);
		// AlarmMgr takes the type first and the delay second, which differs from SetAlarm's order.
		alarmMgr.setAlarm(1, 10, "one", "t");
		alarmMgr.setAlarm(2, 20, "two", "t");
		alarmMgr.CancelAlarm(1);
		assertEquals(1, alarms().size());
		assertEquals(2, intentOf(alarms().get(0)).getIntExtra("nType", -1));
	}

	@Test
	public void addNotificationNumbersItsAlarmsAndCancelNotificationsCancelsThem() {
		long now = System.currentTimeMillis();
		manager.InitAlarm(manager);
		// The typed alarm uses type 0 and the first notification alarm uses request code 0, and
		// the two must not collide.
		manager.SetAlarm(0, "typed", "kept", 10);
		manager.AddNotification("t0", "b0", 30, "FF0000", "00FF00", "0000FF");
		manager.AddNotification("t1", "b1", 90, "FF0000", "00FF00", "0000FF");

		// Code 0 leaves type 0's alarm in place.
		assertEquals(3, alarms().size());
		// Index 2 is the second AddNotification, after the typed alarm and t0.
		ScheduledAlarm second = alarms().get(2);
		assertEquals(90000, second.getTriggerAtMs() - now, 1000);
		// Request codes count up from 0, so the second notification alarm gets code 1.
		assertEquals(1, shadowOf(second.operation).getRequestCode());
		// The sixth argument travels as the background colour extra.
		assertEquals("0000FF", intentOf(second).getStringExtra("Color_BG"));

		// A recreated activity still cancels them, and only them.
		manager = Robolectric.buildActivity(RaltaRelManager.class).setup().get();
		// The cancel runs on a new activity instance, so the count of numbered alarms must survive
		// the old one.
		manager.CancelNotifications();
		assertEquals(1, alarms().size());
		assertEquals("kept", intentOf(alarms().get(0)).getStringExtra("Msg"));
		manager.AddNotification("t", "b", 30, "FF0000", "00FF00", "0000FF");
		// After the cancel, numbering restarts at 0; index 1 follows the kept typed alarm.
		assertEquals(0, shadowOf(alarms().get(1).operation).getRequestCode());
	}

	@Test
	public void firedNotificationShowsTheCustomLayoutAndABadColourShowsNothing() throws Exception {
		manager.AddNotification("Bad", "colour", 30, "nocolour", "00FF00", "0000FF");
		// "nocolour" is not a hex colour, so the fired alarm posts no notification.
		assertNull(fire(alarms().get(0)));

		manager.AddNotification("Energy", "full", 30, "FF0000", "00FF00", "0000FF");
		// The bad alarm stays listed at index 0 after it was sent, so the new one is at index 1.
		Notification shown = fire(alarms().get(1));
		// The RemoteViews are inflated into a real view tree so the colours can be read off.
		View view = shown.contentView.apply(manager, new FrameLayout(manager));
		TextView title = view.findViewById(R.id.title);
		TextView text = view.findViewById(R.id.text);
		assertEquals("Energy", title.getText().toString());
		// "FF0000" comes back with full alpha as 0xFFFF0000.
		assertEquals(0xFFFF0000, title.getCurrentTextColor());
		assertEquals("full", text.getText().toString());
		assertEquals(0xFF00FF00, text.getCurrentTextColor());
		assertEquals(0xFF0000FF, ((ColorDrawable) view.findViewById(R.id.backgroundcolor).getBackground()).getColor());
		// Tapping the notification opens RaltaRelManager.
		assertEquals(RaltaRelManager.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void getCountryInfoAnswersTheNetworkCountryOrEmpty() {
		shadowOf((TelephonyManager) manager.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
		manager.GetCountryInfo();
		((ShadowContextImpl) Shadow.extract(manager.getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
		manager.GetCountryInfo();

		// Replies go through UnitySendMessage, which logs "object.method(message)" under the tag
		// "Unity".
		List<ShadowLog.LogItem> replies = ShadowLog.getLogsForTag("Unity");
		assertEquals("RaltaRelManager.OnResultCountryInfo(kr)", replies.get(0).msg);
		assertEquals("RaltaRelManager.OnResultCountryInfo(empty)", replies.get(1).msg);
	}

	@Test
	public void destroyClearsKeepScreenOn() {
		manager.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Destroying the activity must clear the keep-screen-on flag set above.
		controller.destroy();
		assertEquals(0, manager.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
