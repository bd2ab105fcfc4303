/* Stand-in for the native engine's side of SDKUtils: keeps and logs the sign-in and payments it is told of. */
package engine;

import android.util.Log;

import com.obvovan.sister.SDKUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SDKUtils.class)
public class ShadowSDKUtils {
	public static String userId;
	public static String token;
	public static int payups;

	@Implementation
	protected static void csdkLogin(String userId, String token) {
		Log.i("engine", "csdkLogin " + userId + " " + token);
		ShadowSDKUtils.userId = userId;
		ShadowSDKUtils.token = token;
	}

	@Implementation
	protected static void csdkPayup() {
		Log.i("engine", "csdkPayup");
		payups++;
	}
}
