/*
 * Bridges the game's native code and the Mi game-center, push and update SDKs through static state
 * that initSDK sets up. initSDK must run first: it stores the Activity and creates the single
 * listener instance that the login, logout and payment calls pass to the platform. The platform
 * reports back through finishLoginProcess and finishPayProcess, which forward only success (code
 * 0) to native methods. outGame shows an exit confirmation whose confirm button ends the process.
 */
package com.obvovan.sister;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.UUID;

public class SDKUtils implements OnLoginProcessListener,OnPayProcessListener {
	public final static String APPID = "YOUR_MI_APP_ID";
	public final static String APPKEY = "YOUR_MI_APP_KEY";
	public final static String APPNAME = "qmsg";	
	/**
	 * These are set by initSDK and used by every platform call and by the exit dialog, so they are
	 * null until initSDK runs.
	 */
	public static Activity activity = null;
	public static SDKUtils _instance = null;
	
	//小米SDK类
	public static MiAppInfo appInfo;
	
	/**
	 * Push registration happens only in the app's main process (see shouldInit). The update check
	 * and the landscape platform setup run on every call.
	 */
	public static void initSDK(Activity activity) {
		_instance = new SDKUtils();
		SDKUtils.activity = activity;
		
		if (shouldInit()) {
			MiPushClient.registerPush(SDKUtils.activity, APPID, APPKEY);
		}
		
		XiaomiUpdateAgent.update(activity);
		
		appInfo = new MiAppInfo();
		appInfo.setAppId(APPID);
		appInfo.setAppKey(APPKEY);
		appInfo.setOrientation(ScreenOrientation.horizontal);
		MiCommplatform.Init(SDKUtils.activity, appInfo);
	}
	
	//判断当前是否为应用的主进程
	private static boolean shouldInit() {
		// Returns true only when a running-process entry has this process's pid and a name equal
		// to the package name, which the main process has by default. A secondary process named,
		// for example, package:push fails the name test.
		ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = activity.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
				
	}
	
	public static native void csdkLogin(String userId,String token);
	public static native void csdkGuestReg(String guestId,String guestToken);
	public static native void csdkPayup();
	
	private static void sdkLogin(int serverID){
		MiCommplatform.getInstance().miLogin(activity, _instance);
	}
	private static void sdkLogout(){
		MiCommplatform.getInstance().miLogout(_instance);
	}
	@Override
	public void finishLoginProcess(int code, MiAccountInfo info) {
		Log.i("denglu jieguo", Long.toString(code));
		switch (code) {
		case 0:
			String userid = Long.toString(info.getUid());
			String token = info.getSessionId();
			csdkLogin(userid,token);
			break;
		default:
			break;
		}
	}
	
	private static int sdkPayup(
			int serverid,
			String itemID,
			String itemInfo,
			String price,
			int myGold,
			int vipLevel,
			String roleName,
			int roleLevel){
		// Each call gets a fresh random UUID as its order id, so every call is a distinct order.
		// The outcome arrives later in finishPayProcess, and the return value is always 1.
		MiBuyInfo miBuyInfo = new MiBuyInfo();

		miBuyInfo.setAmount(1);
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
		// For example, serverid 3 and itemID "gem01" give "3|gem01".
		miBuyInfo.setCpUserInfo(Long.toString(serverid)+"|"+itemID);
		
		Log.i("price", "1");
		//角色与服务器信息，随订单一起提交
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", Long.toString(myGold));
		// A vipLevel of 2 is sent as "vip2", and roleName fills both roleName and roleId.
		mBundle.putString("vip", "vip"+Long.toString(vipLevel));
		mBundle.putString("lv", Long.toString(roleLevel));
		mBundle.putString("partyName", "无");
		mBundle.putString("roleName", roleName);
		mBundle.putString("roleId", roleName);
		mBundle.putString("serverName", Long.toString(serverid));
		miBuyInfo.setExtraInfo(mBundle);
		
		MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, _instance);
		return 1;
	}
	
	public static void destroySkd(){
		// System.exit ends the whole process, including any running service.
		System.exit(0);
	}
	
	public static void outGame(){
		normalOutGame();
	}
	
	/**
	 * Both exit-dialog buttons share this listener: the positive button ends the process, and the
	 * negative one only lets the dialog close.
	 */
	static DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case AlertDialog.BUTTON1:
	        	destroySkd();
	            break;
	        case AlertDialog.BUTTON2:
	            break;
	        default:
	            break;
	        }
	    }
	};
	
	private static void normalOutGame(){
		AlertDialog exitDialog = new AlertDialog.Builder(activity).create();
        exitDialog.setTitle("系统提示");
        exitDialog.setMessage("亲，这就要退出游戏了么？");
        exitDialog.setButton("确定", listener);
        exitDialog.setButton2("取消", listener);
        exitDialog.show();
	}
	@Override
	public void finishPayProcess(int code) {
		Log.i("pay jieguo", Long.toString(code));
		switch (code) {
		case 0:
			csdkPayup();
			break;
		default:
			break;
		}
	}
}
