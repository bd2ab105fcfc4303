/* Stand-in for the Xiaomi push client: keeps and logs the registration, with no push server behind it. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
	public static String appId;
	public static String appKey;

	public static void registerPush(Context context, String appId, String appKey) {
		Log.i("MiPushClient", "registerPush " + context.getPackageName() + " " + appId);
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
	}
}
