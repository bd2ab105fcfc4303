/*
 * Stand-in for the Xiaomi game-centre SDK's platform (sign-in and payment), which no registry serves.
 * It signs in with an account it makes itself and never takes money: every payment answers unpaid.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	private static final int UNPAID = -1;
	private static final MiCommplatform instance = new MiCommplatform();
	public static MiAppInfo appInfo;
	public MiAccountInfo account;

	public static void Init(Context context, MiAppInfo info) {
		Log.i(TAG, "Init " + info.appId);
		appInfo = info;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		account = new MiAccountInfo(new Random().nextInt(Integer.MAX_VALUE), UUID.randomUUID().toString());
		Log.i(TAG, "login " + account.getUid());
		listener.finishLoginProcess(0, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		Log.i(TAG, "logout");
		account = null;
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
		Log.i(TAG, "order " + info.cpOrderId + " " + info.cpUserInfo + " amount " + info.amount + " " + info.extraInfo + ": unpaid");
		listener.finishPayProcess(UNPAID);
	}
}
