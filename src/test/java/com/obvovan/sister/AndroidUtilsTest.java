/*
 * Tests the static methods of AndroidUtils under Robolectric by calling them by name through Jni,
 * as the native engine would, and then checking what they did. Device facts are read back from
 * ShadowAndroidUtils, which records what each method passes to the engine. URL opening and the
 * home action are checked through the activity's next started intent. The loading spinner is found
 * through AndroidUtils' private static progressBar field. Each test starts from a freshly launched
 * Cocos2dxActivity.
 */
package com.obvovan.sister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;

import engine.ShadowAndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
	/**
	 * Set by launch before each test; the spinner test compares against this activity's window.
	 */
	private Cocos2dxActivity activity;

	@Before
	public void launch() {
		activity = Jni.launch();
	}

	@Test
	public void deviceFactsReachTheEngine() throws Exception {
		// With no device ID set on the shadow TelephonyManager, the engine must receive the
		// literal "un-know".
		Jni.call(AndroidUtils.class, "getDeviceID");
		assertEquals("un-know", ShadowAndroidUtils.deviceID);
		// Once an ID is set through the telephony shadow, the next call must report that same ID
		// unchanged.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Jni.call(AndroidUtils.class, "getDeviceID");
		assertEquals("356938035643809", ShadowAndroidUtils.deviceID);

		Jni.call(AndroidUtils.class, "getDeviceModel");
		assertEquals(Build.MODEL, ShadowAndroidUtils.deviceModel);
		Jni.call(AndroidUtils.class, "getDeviceVersion");
		// The version reaches the engine as "android" with the release appended and no separator,
		// so release 10 gives "android10".
		assertEquals("android" + Build.VERSION.RELEASE, ShadowAndroidUtils.deviceVersion);
	}

	@Test
	public void openURLViewsThePage() throws Exception {
		// With checkActivities on, starting an intent that nothing resolves throws, so the browser
		// entry added below is what lets openURL's ACTION_VIEW intent start.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.View";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")), browser);
		Jni.call(AndroidUtils.class, "openURL", "https://example.com/news");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/news"), started.getData());
	}

	@Test
	public void loadingSpinnerShowsOnTheGameScreenAndHides() throws Exception {
		Jni.call(AndroidUtils.class, "showLoading", 80, 80);
		// progressBar is a static field, so null is passed as the instance.
		ProgressBar spinner = (ProgressBar) Jni.field(AndroidUtils.class, null, "progressBar");
		// Sharing the decor view as its root proves the spinner was added into the activity's own
		// window.
		assertSame(activity.getWindow().getDecorView(), spinner.getRootView());
		assertTrue(spinner.isShown());

		Jni.call(AndroidUtils.class, "hideLoading");
		assertFalse(spinner.isShown());
		// The old reference must show again, so a second showLoading is expected to reuse the kept
		// view rather than add a new one.
		Jni.call(AndroidUtils.class, "showLoading", 80, 80);
		assertTrue(spinner.isShown());
	}

	@Test
	public void backHomeGoesToTheHomeScreen() throws Exception {
		Jni.call(AndroidUtils.class, "backHome");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Only the intent is checked: ACTION_MAIN with CATEGORY_HOME, the pair the home screen
		// answers.
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
	}
}
