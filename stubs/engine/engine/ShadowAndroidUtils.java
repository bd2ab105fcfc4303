/* Stand-in for the native engine's side of AndroidUtils: keeps and logs the device facts it is handed. */
package engine;

import android.util.Log;

import com.obvovan.sister.AndroidUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidUtils.class)
public class ShadowAndroidUtils {
	public static String deviceID;
	public static String deviceModel;
	public static String deviceVersion;

	@Implementation
	protected static void cgetDeviceID(String deviceID) {
		Log.i("engine", "cgetDeviceID " + deviceID);
		ShadowAndroidUtils.deviceID = deviceID;
	}

	@Implementation
	protected static void cgetDeviceModel(String deviceModel) {
		Log.i("engine", "cgetDeviceModel " + deviceModel);
		ShadowAndroidUtils.deviceModel = deviceModel;
	}

	@Implementation
	protected static void cgetDeviceVersion(String deviceVersion) {
		Log.i("engine", "cgetDeviceVersion " + deviceVersion);
		ShadowAndroidUtils.deviceVersion = deviceVersion;
	}
}
