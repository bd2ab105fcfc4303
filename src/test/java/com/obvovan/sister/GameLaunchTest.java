/*
 * Checks in one launch that starting Cocos2dxActivity registers the push client, initialises the
 * game-centre SDK with SDKUtils' app info in landscape, and keeps the screen on. The SDK stubs
 * keep what they are handed in public static fields, which the assertions read back.
 */
package com.obvovan.sister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.WindowManager;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the host creates MyApplication from the manifest and launches the game. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
	@Test
	public void launchInitsTheSdkAndKeepsTheScreenOn() {
		// Cleared first so that the later equality can only come from this launch's registration.
		MiPushClient.appId = null;
		Cocos2dxActivity activity = Jni.launch();

		assertSame(activity, Cocos2dxActivity.activity);
		assertSame(activity, SDKUtils.activity);
		assertEquals(SDKUtils.APPID, MiPushClient.appId);
		assertSame(SDKUtils.appInfo, MiCommplatform.appInfo);
		assertEquals(SDKUtils.APPKEY, MiCommplatform.appInfo.appKey);
		assertEquals(ScreenOrientation.horizontal, MiCommplatform.appInfo.orientation);
		// A nonzero masked result means FLAG_KEEP_SCREEN_ON is set on the activity's window.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
