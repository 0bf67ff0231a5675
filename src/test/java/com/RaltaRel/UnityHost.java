/*
 * Each non-blank line of the calls file is split on '|'. Every public RaltaRelManager method whose
 * name and parameter count match the line is then invoked on GetInstance(). int parameters are
 * parsed from the text, Activity parameters receive the launched activity, and all other
 * parameters get the raw strings. The pending alarms are then drained earliest first: the clock is
 * advanced to each alarm, the alarm is sent, and notification 111 is printed when it changed.
 * Finally the activity runs through pause, stop and destroy.
 */
package com.RaltaRel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvolia.jknights.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: plays the hosts' part. Robolectric launches RaltaRelManager as Android does, each line
 * "Method|arg|arg..." of the file -Dcalls names is one call of the game's script, then the alarms
 * fire in time order and the activity is destroyed.
 * Run: mvn -q test -Dtest=UnityHost -Dcalls=FILE [-Dcountry=XX]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Log output, including the "Unity" replies, is interleaved with this runner's own lines.
		ShadowLog.stream = System.out;
		ActivityController<RaltaRelManager> controller = Robolectric.buildActivity(RaltaRelManager.class).setup();
		RaltaRelManager activity = controller.get();
		if (System.getProperty("country") != null) {
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.setNetworkCountryIso(System.getProperty("country"));
		}
		// The base time for the "alarm at Ns" offsets.
		long start = System.currentTimeMillis();

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isBlank()) continue;
			// A limit of -1 keeps trailing empty fields, so "SetAlarm|3|T|" gives four words and
			// passes an empty message.
			String[] words = line.trim().split("\\|", -1);
			for (Method method : RaltaRelManager.class.getMethods()) {
				// Every matching overload runs, not just the first one.
				if (!method.getName().equals(words[0]) || method.getParameterCount() != words.length - 1) continue;
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					// A non-numeric int field makes Integer.valueOf throw, which ends the run.
					args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1])
							: Activity.class.isAssignableFrom(types[i]) ? activity : words[i + 1];
				}
				System.out.println("> " + line);
				// For a static method, the receiver is ignored.
				method.invoke(RaltaRelManager.GetInstance(), args);
			}
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification shown = null;
		ShadowAlarmManager.ScheduledAlarm alarm;
		// getNextScheduledAlarm removes the earliest alarm as it returns it, so the loop ends once
		// none are left.
		while ((alarm = alarms.getNextScheduledAlarm()) != null) {
			// Advances the looper clock to the trigger time; max(0, …) keeps an overdue alarm from
			// giving a negative duration.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, alarm.getTriggerAtMs() - System.currentTimeMillis())));
			alarm.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			// Integer seconds since the start, so a trigger 60500 ms after the start prints 60s.
			String at = "alarm at " + (alarm.getTriggerAtMs() - start) / 1000 + "s: ";
			Notification now = notifications.getNotification(111);
			// The same notification object as last time means this alarm posted nothing new.
			if (now == shown) {
				System.out.println(at + "no notification shown");
				continue;
			}
			shown = now;
			// Standard notifications are read from their extras, and only the custom layout is
			// inflated.
			if (now.contentView.getLayoutId() != R.layout.custom_notification) {
				System.out.println(at + "notification 111, title \"" + now.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ "\", text \"" + now.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
				continue;
			}
			View view = now.contentView.apply(activity, new FrameLayout(activity));
			TextView title = view.findViewById(R.id.title);
			TextView text = view.findViewById(R.id.text);
			int background = ((ColorDrawable) view.findViewById(R.id.backgroundcolor).getBackground()).getColor();
			// The & 0xFFFFFF drops the alpha, so 0xFFFF0000 prints as #FF0000.
			System.out.printf("%scustom notification 111, title \"%s\" #%06X, text \"%s\" #%06X, background #%06X%n", at,
					title.getText(), title.getCurrentTextColor() & 0xFFFFFF, text.getText(),
					text.getCurrentTextColor() & 0xFFFFFF, background & 0xFFFFFF);
		}

		controller.pause().stop().destroy();
		System.out.println("destroyed; keep screen on: "
				+ (0 != (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)));
	}
}
