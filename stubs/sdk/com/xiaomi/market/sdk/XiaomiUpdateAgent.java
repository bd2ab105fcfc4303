/* Stand-in for the Xiaomi market's update agent: there is no market to ask, so no update is found. */
package com.xiaomi.market.sdk;

import android.content.Context;
import android.util.Log;

public class XiaomiUpdateAgent {
	public static void update(Context context) {
		Log.i("XiaomiUpdateAgent", "no market to ask: no update for " + context.getPackageName());
	}
}
