/*
 * Static helpers for a native game layer. The getDevice* methods read the device ID, model or OS
 * release and pass the string back through the matching native cget* method. The other methods
 * show or hide one shared loading spinner, send the user to the home screen, or open a URL. The
 * spinner and home-screen helpers use Cocos2dxActivity.activity, and the device-ID and URL helpers
 * use SDKUtils.activity, so those static fields must be set before a call.
 */
package com.obvovan.sister;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AndroidUtils {
	/**
	 * The spinner is built on the first showLoading call and reused after that; hideLoading only
	 * hides it, so it stays attached to the activity's content view.
	 */
	private static ProgressBar progressBar = null;
	
	public static native void cgetDeviceID(String deviceID);
	public static native void cgetDeviceModel(String deviceModel);
	public static native void cgetDeviceVersion(String deviceVersion);

	/**
	 * x and y size the spinner and its wrapping layout only when it is first built; later calls
	 * ignore them and just make the existing spinner visible again.
	 */
	private static void showLoading(int x, int y) {
		if(progressBar == null) {
			progressBar = new ProgressBar(Cocos2dxActivity.activity, null, android.R.attr.progressBarStyleLarge);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(x, y);
			progressBar.setLayoutParams(params);
			LinearLayout layout = new LinearLayout(Cocos2dxActivity.activity.getApplicationContext());
			layout.addView(progressBar);
			Cocos2dxActivity.activity.addContentView(layout, new LinearLayout.LayoutParams(x, y));
		}
		else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private static void hideLoading() {
		if(progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
private static void backHome(){    
	Log.v("zou zhe li le ma --------------------","-----");
	// A MAIN/HOME intent brings up the launcher, which puts the game in the background without
	// finishing the activity.
	Intent intent=new Intent(Intent.ACTION_MAIN);
	intent.addCategory(Intent.CATEGORY_HOME);
	Cocos2dxActivity.activity.startActivity(intent);


}



	
	private static void getDeviceID()
	{
		TelephonyManager tm = (TelephonyManager) SDKUtils.activity.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
	    // The id is logged before the null check; appending an empty string makes a null id log as
	    // "null" rather than passing null to Log.i.
	    Log.i("DEVICE_ID ", id+"");
		if (id == null)
		{
			id = "un-know";
		}
		cgetDeviceID(id);
	}
	
	private static void getDeviceModel(){
		String model = android.os.Build.MODEL ;     
		cgetDeviceModel(model);
	}
	private static void getDeviceVersion()
	{
		// There is no separator, so release "4.4" becomes "android4.4".
		String version = "android" + Build.VERSION.RELEASE;
		cgetDeviceVersion(version);
	}
	
	private static void openURL(String url)
	{
		Log.i("url---------------",url);
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
		// Without the stock browser, any app that views the URL opens it.
		try {
			SDKUtils.activity.startActivity(it); 
		} catch (ActivityNotFoundException e) {
			// Clearing the component makes this a plain VIEW intent again; if no app can handle
			// it, this second call's exception propagates to the caller.
			it.setComponent(null);
			SDKUtils.activity.startActivity(it);
		}
	}

}
