/*
 * Hosts the cocos2dcpp native library in a NativeActivity. onCreate loads the library, publishes
 * the instance in the static activity field, initialises SDKUtils, lifts StrictMode thread checks
 * and keeps the screen on. The Back key is routed to SDKUtils.outGame. restartApplication
 * schedules a relaunch of this activity through AlarmManager and then tears down the SDK.
 * startMyService restarts MyPushService on a background thread.
 */
package com.obvovan.sister;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

public class Cocos2dxActivity extends NativeActivity{
	/**
	 * Assigned in onCreate and read by AndroidUtils and startMyService; it is null before the
	 * first onCreate and points to the newest instance after the activity is recreated.
	 */
	public static Cocos2dxActivity activity;
    private int param=1;
    public TextView logView = null; 
    private final static String TAG = "LifeCycleActivity";
    /**
     * Stopping before starting restarts a running MyPushService; a failure in stopService is only
     * printed, and startService still runs; activity must already be set.
     */
    private static void startMyService() {
	      Log.i("Cocos2dxActivity","startMyService");
    
	        Thread _thread = new Thread(new Runnable() {
	        	 
				public void run() {
					Intent i = new Intent(Cocos2dxActivity.activity.getApplicationContext(),MyPushService.class);
					try{
						Cocos2dxActivity.activity.stopService(i);
					}catch(Throwable e){
						System.err.println(e);
					}
					Cocos2dxActivity.activity.startService(i);
			    }
			});
	        _thread.start();
	    }
    
	
	protected void onLoadNativeLibraries() {
	   try {
	       // Only Exception is caught; errors such as UnsatisfiedLinkError are not Exceptions and
	       // pass through.
	       System.loadLibrary("cocos2dcpp");
	   } catch (Exception e) {
	       e.printStackTrace();
	   }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The library load is attempted before activity is published and before SDKUtils.initSDK
		// runs.
		onLoadNativeLibraries();
		activity = this;
		SDKUtils.initSDK(this);
		        // permitAll stops StrictMode from flagging disk or network work on the main
		        // thread.
		        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                   StrictMode.setThreadPolicy(policy);
	    	     getWindow().setFlags(
	    	              WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	    	               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	public static ContextWrapper getContext() {
		return activity;

	}
	
	/**
	 * Returns false for every key, Back included, so default handling still follows
	 * SDKUtils.outGame.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	SDKUtils.outGame();
	    }        
		return false;
	}
			
			 
	
    private static void restartApp() {
    
    // Uses SDKUtils.activity, not this class's static activity field.
    restartApplication(SDKUtils.activity);
    }

    public static void restartApplication(final Activity activity) {
		Context context = activity.getApplicationContext();
		Intent mStartActivity = new Intent(context, Cocos2dxActivity.class);
		// Math.round(1000 * random) yields a request code from 0 to 1000, and FLAG_CANCEL_CURRENT
		// replaces any matching pending intent.
		int mPendingIntentId = (int) Math.round(1000 * Math.random());
		PendingIntent mPendingIntent = PendingIntent.getActivity(context,
				mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Relaunch shortly after the SDK is torn down
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				mPendingIntent);
		
		SDKUtils.destroySkd();
		
	}

}
