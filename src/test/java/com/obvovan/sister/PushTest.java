/*
 * Tests the push-notification schedule: how MyPushService and the minute-tick MyBroadcastReceiver
 * load the XML schedule from the app's files or packaged asset, when they post notification 100,
 * and how tick and unlock broadcasts start or prod the service. Tests write schedules into the
 * files directory and build services with Robolectric. The receiver is found among those
 * registered when the process starts, and results are read from the notification and
 * activity-manager shadows. schedule builds entries relative to the current local time, so the due
 * minute alone decides whether anything posts.
 */
package com.obvovan.sister;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication.Wrapper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Schedules are written under this application's files directory, which the loaders are
	 * expected to read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Entries for the minute that is minutesAhead from now and the one after, so that a test never fails at a minute's edge. */
	private static String schedule(int minutesAhead, String content) {
		// Calendar.add rolls hours and days over, so 23:59 plus one minute yields HOUR_OF_DAY 0
		// and MINUTE 0.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, minutesAhead);
		StringBuilder xml = new StringBuilder("<push>");
		// Example: at 14:59 with minutesAhead 0 this writes entries for 14:59 and 15:00, so the
		// check matches whether it runs before or after the minute turns.
		for (int i = 0; i < 2; i++, due.add(Calendar.MINUTE, 1)) {
			// Every entry gets SECOND 0 and TITLE Sister, which assertPosted checks.
			xml.append("<time><HOUR_OF_DAY>").append(due.get(Calendar.HOUR_OF_DAY)).append("</HOUR_OF_DAY><MINUTE>")
					.append(due.get(Calendar.MINUTE)).append("</MINUTE><SECOND>0</SECOND><TITLE>Sister</TITLE><CONTENT>")
					.append(content).append("</CONTENT></time>");
		}
		return xml.append("</push>").toString();
	}

	private void write(String name, String xml) throws Exception {
		// Overwrites any existing file, as Files.write does by default, and encodes the XML as
		// UTF-8.
		Files.write(new File(app.getFilesDir(), name).toPath(), xml.getBytes(UTF_8));
	}

	private MyPushService startPushService() {
		return Robolectric.buildService(MyPushService.class).create().startCommand(0, 1).get();
	}

	private Notification posted() {
		// Reads notification ID 100, giving null when none was posted; the assertNull checks rely
		// on that.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	private void assertPosted(String content) {
		Notification notice = posted();
		assertEquals(R.drawable.icon, notice.icon);
		assertEquals("Sister", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(content, notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		// The tap intent must resolve to Cocos2dxActivity, so tapping the notice opens the game.
		assertEquals(Cocos2dxActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}

	/**
	 * Returns the receiver registered for ACTION_TIME_TICK, or null if there is none.
	 */
	private MyBroadcastReceiver tickReceiver() {
		for (Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK)) {
				return (MyBroadcastReceiver) wrapper.broadcastReceiver;
			}
		}
		return null;
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Broadcasts are delivered on the main looper, so it is idled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedService() {
		// Throws NullPointerException when no service was started, which fails the test.
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void processStartRegistersTheReceiverForTheMinuteTick() {
		// The application is created before each test, so the receiver must be registered without
		// any activity launch.
		assertNotNull(tickReceiver());
	}

	@Test
	public void pushServiceStartLoadsTheScheduleAndPostsWhatIsDue() throws Exception {
		// With minutesAhead 0, the first entry is due now.
		write("pushMsg.xml", schedule(0, "Come back"));
		startPushService().checkHavePush();
		assertPosted("Come back");
	}

	@Test
	public void entriesNotDueOrWithoutContentPostNothing() throws Exception {
		// Thirty minutes ahead is not due yet, and an entry with empty CONTENT is due but must
		// still post nothing.
		write("pushMsg.xml", schedule(30, "Later"));
		startPushService().checkHavePush();
		write("pushMsg.xml", schedule(0, ""));
		startPushService().checkHavePush();
		assertNull(posted());
	}

	@Test
	public void scheduleComesFromTheDownloadedCopyThenFilesThenTheAsset() throws Exception {
		MyPushService service = Robolectric.buildService(MyPushService.class).create().get();
		// Both loaders must pick, in rising priority, the packaged asset, then pushMsg.xml, then
		// download_pushMsg.xml; each pass deletes both files first so that the asset case is
		// checked for each loader.
		for (Object loader : new Object[] {service, tickReceiver()}) {
			new File(app.getFilesDir(), "pushMsg.xml").delete();
			new File(app.getFilesDir(), "download_pushMsg.xml").delete();
			// Text of the packaged asset, which is expected only when neither file exists.
			assertTrue(loaded(loader).contains("Lunch time: your game is waiting."));

			write("pushMsg.xml", schedule(0, "local"));
			assertTrue(loaded(loader).contains("local"));

			// The download_ prefix matches the name ShadowMyPushService.getXmlName gives.
			write("download_pushMsg.xml", schedule(0, "downloaded"));
			assertTrue(loaded(loader).contains("downloaded"));
			// Loading the downloaded copy must also copy its bytes over pushMsg.xml.
			assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "download_pushMsg.xml").toPath()),
					Files.readAllBytes(new File(app.getFilesDir(), "pushMsg.xml").toPath()));
		}
	}

	private static List<String> loaded(Object loader) throws Exception {
		// Each loader has its own entry point; both leave the parsed contents in a private
		// contentArray field that is read by reflection.
		if (loader instanceof MyPushService) {
			((MyPushService) loader).checkIsHaveClock();
		} else {
			((MyBroadcastReceiver) loader).loadPushXml();
		}
		return Arrays.asList((String[]) Jni.field(loader.getClass(), loader, "contentArray"));
	}

	@Test
	public void jSONGetGivesEachChildNodeASlotTextNodesIncluded() throws Exception {
		// The newlines are text nodes of r, so the root has three children: text, time, text.
		String xml = "<r>\n<time><HOUR_OF_DAY>7</HOUR_OF_DAY><MINUTE>5</MINUTE><TITLE>t</TITLE><CONTENT>c</CONTENT></time>\n</r>";
		MyPushService service = Robolectric.buildService(MyPushService.class).create().get();
		service.jSONGet(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8))));
		// Text nodes keep their slots with null content and hour 0, so slot index follows child
		// position, not the number of entries.
		assertArrayEquals(new String[] {null, "c", null}, (String[]) Jni.field(MyPushService.class, service, "contentArray"));
		assertArrayEquals(new int[] {0, 7, 0}, (int[]) Jni.field(MyPushService.class, service, "hArray"));
	}

	@Test
	public void minuteTickAsksTheRunningPushServiceToCheckOrStartsIt() throws Exception {
		// With no service reported running, the tick must start MyPushService.
		broadcast(Intent.ACTION_TIME_TICK);
		assertEquals(MyPushService.class.getName(), startedService());

		write("pushMsg.xml", schedule(0, "Tick"));
		startPushService();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MyPushService.class);
		// Reporting MyPushService as running makes the next tick use the existing service instead
		// of starting a new one.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		broadcast(Intent.ACTION_TIME_TICK);
		assertPosted("Tick");
		// Nothing new was queued, which shows that the running service handled the tick.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void screenUnlockRestartsThePushService() {
		// ACTION_USER_PRESENT is the broadcast sent when the screen is unlocked.
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(MyPushService.class.getName(), startedService());
	}

	@Test
	public void applicationScheduleIsLoadedAndPostedThroughTheApplication() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The offset is minus the time since UTC midnight, so the local clock reads 00:00; at
		// 10:15 UTC the offset is -10h15m. The newline added after <push> gives an empty slot with
		// hour 0, which at this hour must still post nothing.
		TimeZone.setDefault(new SimpleTimeZone((int) -(new Date().getTime() % DateUtils.DAY_IN_MILLIS), "midnight"));
		try {
			write("pushMsg.xml", "<push>\n" + schedule(30, "Later").substring("<push>".length()));
			// Expected to hand the schedule to the tick receiver, whose checkHavePush then decides
			// what to post.
			MyApplication.getContext().loadPushXml();
			tickReceiver().checkHavePush();
			assertNull(posted());
		} finally {
			// Restored in finally so that a failure can't leave later tests in the shifted zone.
			TimeZone.setDefault(zone);
		}
		// In the real zone with a due entry, the path through the application must post.
		write("pushMsg.xml", schedule(0, "From the app"));
		MyApplication.getContext().loadPushXml();
		tickReceiver().checkHavePush();
		assertPosted("From the app");
	}
}
