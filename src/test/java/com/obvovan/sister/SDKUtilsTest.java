/*
 * Tests SDKUtils' sign-in, sign-out and payment against the game-centre SDK stubs, calling its
 * static methods by name through Jni. ShadowSDKUtils records what reaches the engine, and its
 * fields are reset before each launch. PaidBilling is applied to one test only; it replaces the
 * stub's unpaid answer with a paid one and keeps the order for inspection.
 */
package com.obvovan.sister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import engine.ShadowSDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {
	/** Test code alone makes the game centre answer paid, keeping the order it was handed. */
	@Implements(MiCommplatform.class)
	public static class PaidBilling {
		/**
		 * Holds the last order handed over, so the test can inspect it after the call returns.
		 */
		static MiBuyInfo order;

		@Implementation
		protected void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
			order = info;
			// Answers 0, which this test treats as paid, where the stub answers -1.
			listener.finishPayProcess(0);
		}
	}

	@Before
	public void launch() {
		// Reset so that an earlier test's sign-in or payment count can't satisfy this test's
		// assertions.
		ShadowSDKUtils.userId = null;
		ShadowSDKUtils.payups = 0;
		Jni.launch();
	}

	@Test
	public void signInHandsUidAndSessionToTheEngineAndSignOutForgetsTheAccount() throws Exception {
		// The stub signs in at once with a random uid and session, so the engine's values are
		// compared with the account it kept.
		Jni.call(SDKUtils.class, "sdkLogin", 1);
		MiAccountInfo account = MiCommplatform.getInstance().account;
		// The uid reaches the engine as a decimal string.
		assertEquals(Long.toString(account.getUid()), ShadowSDKUtils.userId);
		assertEquals(account.getSessionId(), ShadowSDKUtils.token);

		Jni.call(SDKUtils.class, "sdkLogout");
		// sdkLogout must clear the account through the SDK's logout.
		assertNull(MiCommplatform.getInstance().account);
	}

	@Test
	public void signInFailureReachesNoEngine() {
		// A nonzero code must keep the engine uninformed even though a valid account is passed.
		SDKUtils._instance.finishLoginProcess(-102, new MiAccountInfo(7, "session"));
		assertNull(ShadowSDKUtils.userId);
	}

	@Test
	public void unpaidOrderTellsTheEngineNothing() throws Exception {
		// Without PaidBilling the stub answers -1, so the engine's payment callback must not run.
		Jni.call(SDKUtils.class, "sdkPayup", 3, "gem10", "10 gems", "6", 100, 2, "hero", 30);
		assertEquals(0, ShadowSDKUtils.payups);
	}

	@Test
	@Config(shadows = PaidBilling.class)
	public void paidOrderIsBuiltAndTellsTheEngine() throws Exception {
		// From these arguments the order gets amount 1, cpUserInfo "3|gem10" (the first two
		// arguments joined by a bar), and extras roleName "hero", vip "vip2", balance "100", lv
		// "30" and serverName "3".
		Jni.call(SDKUtils.class, "sdkPayup", 3, "gem10", "10 gems", "6", 100, 2, "hero", 30);
		MiBuyInfo order = PaidBilling.order;
		assertEquals(1, ShadowSDKUtils.payups);
		assertEquals(1, order.amount);
		assertEquals("3|gem10", order.cpUserInfo);
		assertEquals("hero", order.extraInfo.getString("roleName"));
		assertEquals("vip2", order.extraInfo.getString("vip"));
		assertEquals("100", order.extraInfo.getString("balance"));
		assertEquals("30", order.extraInfo.getString("lv"));
		assertEquals("3", order.extraInfo.getString("serverName"));

		Jni.call(SDKUtils.class, "sdkPayup", 3, "gem10", "10 gems", "6", 100, 2, "hero", 30);
		// order still refers to the first payment's order, so two identical calls must produce
		// distinct, non-null cpOrderIds.
		assertNotNull(order.cpOrderId);
		assertNotEquals(order.cpOrderId, PaidBilling.order.cpOrderId);
	}
}
