/*
 * Tests the game's exit, restart and push-service paths on a launched Cocos2dxActivity. NoExit
 * replaces SDKUtils.destroySkd, so exits are counted instead of ending the JVM, and its counter is
 * reset before each launch. The exit dialog is driven through the latest AlertDialog and the main
 * looper. Restart is checked through the alarm it schedules. Service starts are polled, so a start
 * that arrives late still counts.
 */
package com.obvovan.sister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.NoExit.class)
public class GameTest {
	/** Stands where System.exit would end the test JVM, and counts the exits. */
	@Implements(SDKUtils.class)
	public static class NoExit {
		/**
		 * Reset in launch so that each test counts only its own exits.
		 */
		static int exits;

		@Implementation
		protected static void destroySkd() {
			exits++;
		}
	}

	private Cocos2dxActivity activity;

	@Before
	public void launch() {
		NoExit.exits = 0;
		activity = Jni.launch();
	}

	/**
	 * Clicks one button of the most recent dialog, which must still be showing, then idles the
	 * main looper so the click's posted work runs before the caller asserts.
	 */
	private AlertDialog clickExitDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void exitDialogEndsOnItsFirstButtonAndOnlyClosesOnItsSecond() {
		// Back must return false from onKeyDown and leave the exit dialog showing, which
		// clickExitDialog then asserts.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The negative button only dismisses: the dialog closes and destroySkd is not called.
		assertFalse(clickExitDialog(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(0, NoExit.exits);

		// outGame opens the same dialog directly; this time the positive button must lead to
		// exactly one destroySkd call.
		SDKUtils.outGame();
		clickExitDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, NoExit.exits);
	}

	@Test
	public void restartSetsARelaunchAlarmThenEnds() throws Exception {
		Jni.call(Cocos2dxActivity.class, "restartApp");

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The relaunch uses the RTC wall clock, and its PendingIntent must target
		// Cocos2dxActivity; destroySkd must then have run once.
		assertEquals(AlarmManager.RTC, alarm.getType());
		Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Cocos2dxActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals(1, NoExit.exits);
	}

	@Test
	public void pushServiceRestartsFromTheGameAndFromTheApplication() throws Exception {
		// Each start is taken off the shadow's queue by awaitStartedService, so the second
		// assertion sees only the start made through MyApplication.
		Jni.call(Cocos2dxActivity.class, "startMyService");
		assertEquals(MyPushService.class.getName(), awaitStartedService().getComponent().getClassName());

		MyApplication.getContext().startService();
		assertEquals(MyPushService.class.getName(), awaitStartedService().getComponent().getClassName());
	}

	/**
	 * Polls the started-service queue up to 100 times, 50 ms apart, so a start up to about five
	 * seconds late still passes; getNextStartedService removes the intent it returns.
	 */
	private static Intent awaitStartedService() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null) {
				return started;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no service started");
	}
}
