/*
 * Loads a daily schedule of timed messages from XML and posts a system notification when the
 * current hour and minute match an entry. checkIsHaveClock tries its XML sources in a fixed order:
 * a file in the app's files directory named by the native getXmlName, then the saved pushMsg.xml
 * copy, then the bundled asset. It hands the parsed document to jSONGet, which fills five parallel
 * arrays indexed by child-node position. checkHavePush reads those arrays, so a load must run
 * before it. onCreate publishes the instance through a static field that DelayTask reads back via
 * getContext.
 */
package com.obvovan.sister;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyPushService extends Service {

	private MyBroadcastReceiver receiver;
	private Timer timer = null;
	
	/**
	 * Child-node count of the root from the last jSONGet, including text and comment nodes, so it
	 * can exceed the number of time entries.
	 */
	private int nodeLen = 0;
	/**
	 * Parallel arrays: index i holds the hour, minute, second, title and content of the root's
	 * i-th child node, and slots for non-time nodes keep 0 and null.
	 */
	private int[] hArray;
	private int[] mArray;
	private int[] sArray;
	private String[] titleArray;
	private String[] contentArray;
	
	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MyPushService","onBind");
		return null;
	}
	
	/**
	 * Posts a notification for each loaded entry whose hour and minute equal the device's local
	 * time. Seconds are logged but not compared, so a match holds for the whole minute. The arrays
	 * are null until jSONGet has run.
	 */
	public void checkHavePush(){
		Log.i("MyPushService","checkHavePush");
		Date date = new Date();
		int h = date.getHours();
		int m = date.getMinutes();
		int s = date.getSeconds();
		Log.i("nodeLen", String.valueOf(hArray.length));
		Log.i("curDate", String.valueOf(h)+"."+String.valueOf(m)+"."+String.valueOf(s));
		for(int i = 0;i < hArray.length; i++){
			Log.i("checkHavePush", String.valueOf(i)+":"+String.valueOf(hArray[i])+"."+String.valueOf(mArray[i])+"."+String.valueOf(sArray[i])+":"+titleArray[i]+":"+contentArray[i]);
			// For example, at 08:30:45 an entry with HOUR_OF_DAY 8 and MINUTE 30 matches whatever
			// its SECOND value is.
			if(h == hArray[i] && m == mArray[i]){
				// Filler slots from whitespace nodes read as 0:00 with null content, and this
				// check keeps them from firing at midnight.
				if(contentArray[i] != null && !contentArray[i].isEmpty()){
					try {
						NotificationManager barmanager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						Intent appIntent = new Intent(Intent.ACTION_MAIN);
						appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// The explicit component makes a tap open that activity in the named
						// package, in a new task or by bringing the existing one forward.
						appIntent.setComponent( new ComponentName( "com.obvovan.sister.mi", 
							"com.obvovan.sister.Cocos2dxActivity" ));
						appIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | 
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						PendingIntent contentIntent = PendingIntent.getActivity( this,0,appIntent,0 );   
						Notification notice = new Notification(R.drawable.icon, contentArray[i], System.currentTimeMillis());
						// Auto-cancel removes the notification once it is tapped, and the defaults
						// add only the system sound.
						notice.flags = Notification.FLAG_AUTO_CANCEL;
						notice.defaults = Notification.DEFAULT_SOUND;
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
						if(notice.contentView != null && bmp != null){
					        notice.contentView.setImageViewBitmap(android.R.id.icon, bmp);  
						}
						notice.setLatestEventInfo(this, titleArray[i], contentArray[i], contentIntent );  
						// The fixed id 100 makes each post replace the previous one, so when
						// several entries match in one pass only the last stays visible.
						barmanager.notify(100,notice);
					} catch (Throwable e) {  
						System.err.println(e);  
					}
				}
			}
		}	
	}
	
	/**
	 * Native method whose result is the file name looked up in the files directory.
	 */
	public static native String getXmlName(String fileName);
	
	/**
	 * Replaces all five arrays with fresh ones sized to the root's child count, then fills only
	 * the indexes whose child is a time element. For example, a root holding a newline, a time
	 * element and a newline has three child nodes: index 1 holds the entry, and indexes 0 and 2
	 * stay 0 and null. Non-numeric hour, minute or second text makes Integer.parseInt throw
	 * NumberFormatException, which leaves the new arrays partly filled.
	 */
	public void jSONGet(Document doc){
		Log.i("MyApplication","jSONGet");
		Element elmtInfo = doc.getDocumentElement();
		NodeList nodes = elmtInfo.getChildNodes();
		nodeLen = nodes.getLength();
		hArray = new int[nodeLen];
		mArray = new int[nodeLen];
		sArray = new int[nodeLen];
		titleArray = new String[nodeLen];
		contentArray = new String[nodeLen];
		for (int i = 0; i < nodeLen; i++) {
			Node result = nodes.item(i);
			if (result.getNodeType() == Node.ELEMENT_NODE) {
				if (result.getNodeName().equals("time")) {
					NodeList ns = result.getChildNodes();
					// Children with other names are ignored, and a repeated tag overwrites the
					// earlier value.
					for(int j = 0;j < ns.getLength();j++){
						Node record = ns.item(j);
						if(record.getNodeType() == Node.ELEMENT_NODE && record.getNodeName().equals("HOUR_OF_DAY"))
							hArray[i] = Integer.parseInt(record.getTextContent());
						if(record.getNodeType() == Node.ELEMENT_NODE && record.getNodeName().equals("MINUTE"))
							mArray[i] = Integer.parseInt(record.getTextContent());
						if(record.getNodeType() == Node.ELEMENT_NODE && record.getNodeName().equals("SECOND"))
							sArray[i] = Integer.parseInt(record.getTextContent());
						if(record.getNodeType() == Node.ELEMENT_NODE && record.getNodeName().equals("TITLE"))
							titleArray[i] = record.getTextContent();
						if(record.getNodeType() == Node.ELEMENT_NODE && record.getNodeName().equals("CONTENT")){
							contentArray[i] = record.getTextContent();
						}
					}
					Log.i("hArray", String.valueOf(i)+":"+String.valueOf(hArray[i]));
					Log.i("mArray", String.valueOf(i)+":"+String.valueOf(mArray[i]));
					Log.i("sArray", String.valueOf(i)+":"+String.valueOf(sArray[i]));
					Log.i("titleArray", String.valueOf(i)+":"+String.valueOf(titleArray[i]));
					Log.i("contentArray", String.valueOf(i)+":"+String.valueOf(contentArray[i]));
				}
			}
		}
	}
	
	//禁止DOCTYPE声明，避免解析外部实体
	private static void disableDoctype(DocumentBuilderFactory factory){
		try {
			// If the parser does not recognise this feature, setFeature throws, and the fallback
			// only stops entity references from being expanded.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
	}
	
	/**
	 * Stops at the first source that parses: the downloaded file, the saved copy, then the asset.
	 * When isFileLoaded is false, control moves to the saved copy. Any Throwable from that stage,
	 * or from building the parser, sets isAvailable false and moves control to the asset. The
	 * method only loads the arrays and posts nothing.
	 */
	public void checkIsHaveClock(){
		boolean isAvailable = true;
		try {
			String tempxmlname = "pushMsg.xml";
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			factory = DocumentBuilderFactory.newInstance();
			disableDoctype(factory);
			builder = factory.newDocumentBuilder();
			Document doc = null;	
			isAvailable = true;
			boolean isFileLoaded = true;
			try {
				String xmlName = getXmlName(tempxmlname);
				File xmlFile = new File(getFilesDir().getAbsolutePath(), xmlName);
				Log.i("file", "createNewFile2");
				if(xmlFile.exists() == false){
					isFileLoaded = false;
				}
				else{
					File pushMsgFile = new File(getFilesDir().getAbsolutePath(),"pushMsg.xml");
					// If the downloaded file later fails to parse, the fallback parse of this new,
					// empty file throws, and control moves on to the asset.
					if(pushMsgFile.exists() == false){
						Log.i("file2", "createNewFile1");
						try {
							Log.i("file2", "createNewFile");
							pushMsgFile.createNewFile();
						} catch (IOException e) {
							isFileLoaded = false;
							e.printStackTrace();
						}
					}
					FileInputStream ip = new FileInputStream(getFilesDir().getAbsolutePath()+"/"+xmlName);
					// The whole file is read into memory so the same bytes can be both parsed and
					// written out.
					byte[] temp = new byte[ip.available()];
					try {
						ip.read(temp);	
						ip.close();
						doc = builder.parse(new ByteArrayInputStream(temp));
						// pushMsg.xml is overwritten only once the downloaded copy parses, so a
						// broken download leaves the old copy for the fallback parse below.
						FileOutputStream op = new FileOutputStream(getFilesDir().getAbsolutePath()+"/"+"pushMsg.xml");
						op.write(temp);
						op.close();
						// jSONGet runs after the copy is saved. A NumberFormatException from it
						// escapes this IOException handler and reaches the Throwable handler
						// below, which sends control to the fallback parse.
						jSONGet(doc);
					} catch (IOException e) {
						isFileLoaded = false;
						e.printStackTrace();
					}
					Log.i("checkIsHaveClock","\u02b9\ufffd\ufffddata/files\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd.xml");
				}
			} catch (Throwable e) { 
				isFileLoaded = false;
				System.err.println(e);   
			}
			if(!isFileLoaded){
				// A missing or malformed saved copy throws into the outer handler, which turns on
				// the asset fallback.
				doc = builder.parse(new File(getFilesDir().getAbsolutePath()+"/"+"pushMsg.xml"));
				Log.i("checkIsHaveClock","\u02b9\ufffd\ufffddata/files\ufffd\ufffdpushMsg.xml");
				jSONGet(doc);
			}	
		} catch (Throwable e) {
			isAvailable = false;
			System.err.println(e);   
		}	
		// Last resort is the copy packaged in the app's assets. A failure here is only printed,
		// and the arrays keep whatever state the earlier stages left.
		if(!isAvailable){
			try{
				Log.i("checkIsHaveClock","\u02b9\ufffd\ufffdAssets\ufffd\ufffdxml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();   	   	   
				disableDoctype(factory);
				DocumentBuilder builder = factory.newDocumentBuilder();    
				InputStream is = getAssets().open("pushMsg.xml");	  
				Document doc = builder.parse(is);
				is.close();
				jSONGet(doc); 
			} catch (Throwable e) {   
				System.err.println(e);   
			}
		}		
	}
	
	@Override
	public void onCreate() {
		Log.i("MyPushService","onCreate");
		super.onCreate();
		// Lets getContext, and through it DelayTask, reach the running service.
		myPushService = this;		
	}

	@Override
	public void onDestroy() {
		Log.i("MyPushService","onDestroy");
		// Each cleanup step has its own try, so if the timer or receiver was never set up, the
		// exception is printed and the other step and super.onDestroy still run.
		try {
			timer.cancel();
		} catch (Throwable e) { 
			System.err.println(e);   
		}
		try {
			unregisterReceiver(receiver);
		} catch (Throwable e) { 
			System.err.println(e);   
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("MyPushService","onStart");
		// Reloads the schedule on every start command, so a newly downloaded file is picked up
		// each time the service is started.
		checkIsHaveClock();
		super.onStart(intent, startId);
	}
	
	/**
	 * Reloads the schedule through the static instance, so it depends on onCreate having set
	 * myPushService.
	 */
	class DelayTask extends TimerTask{
		
		@Override
		public void run() {
			getContext().checkIsHaveClock();
		}
	}

	public static MyPushService myPushService = null;
	public static MyPushService getContext(){
		return myPushService;
	}
}
