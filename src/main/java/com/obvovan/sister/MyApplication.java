/*
 * Sets up the app-wide push-schedule machinery. onCreate publishes the static application field
 * and registers a MyBroadcastReceiver for the once-a-minute TIME_TICK broadcast. checkHaveService
 * posts a status-bar notification that opens Cocos2dxActivity in package com.obvovan.sister.mi.
 * jSONGet parses an XML schedule into this class's static arrays. loadPushXml hands loading to the
 * receiver, which keeps its own copies of those arrays, and startService restarts MyPushService on
 * a background thread.
 */
package com.obvovan.sister;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyApplication extends Application
{
   
	 /**
	  * Kept so that loadPushXml forwards to the same receiver instance that gets the tick
	  * broadcasts; it is null until onCreate.
	  */
	 private MyBroadcastReceiver receiver;
	 private int    nodeLen = 0;
	/**
	 * Filled only by this class's jSONGet and kept apart from the receiver's arrays of the same
	 * names; slot i of each array describes the same child of the XML root.
	 */
	private static int[] hArray;
	private static int[] mArray;
	private static int[] sArray;
    private static String[] titleArray;
	private static String[] contentArray;
	
	int xmlh = -1;
	int xmlm = -1;
	int xmls = -1;

    public static MyApplication application;
  
    public void onCreate(){
    	  Log.d("MyApplication", "[MyApplication] onCreate");
    	  application = this;
    	  // TIME_TICK is only delivered to receivers registered at runtime, so it is registered
    	  // here rather than declared statically.
    	  IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
    	   receiver = new MyBroadcastReceiver();
    	   // The receiver gets the application before registration, because its onReceive and
    	   // loading code use that reference.
    	   receiver.setApplication(this);
    	   this.registerReceiver(receiver, filter);
    	   
          
    	  super.onCreate();
    	  
    }
    
    /**
     * Any failure is caught and only printed, so no notification appears and nothing is thrown.
     */
    public void checkHaveService(String _title,String _content){
    		
    		Log.i("MyBroadcastReceiver","\ufffd\ufffd\ufffdService\u05f4\u032c ");
    		      try {
    		    	  
    		    	  NotificationManager barmanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    		    	  
          			Intent appIntent = new Intent(Intent.ACTION_MAIN);
          			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
          			// The component names package com.obvovan.sister.mi, so a tap opens
          			// Cocos2dxActivity in that package.
          			appIntent.setComponent(new ComponentName("com.obvovan.sister.mi","com.obvovan.sister.Cocos2dxActivity"));
          			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // With request code 0 and no flags, repeated calls get back the same pending
                    // intent.
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
                    
                    // The content text doubles as the ticker text shown when the notification
                    // arrives.
                    Notification notice = new Notification(R.drawable.icon, _content, System.currentTimeMillis());
          			notice.flags = Notification.FLAG_AUTO_CANCEL;
          			notice.defaults = Notification.DEFAULT_SOUND; 
          			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
          			// The custom icon bitmap is only set when the notification has a content view
          			// and the resource decoded.
          			if (notice.contentView != null && bmp != null) {
          			  notice.contentView.setImageViewBitmap(android.R.id.icon, bmp);
          			}
          			

                    notice.setLatestEventInfo(this, _title, _content, contentIntent);

                    // The fixed id 100 makes each new notification replace the previous one
                    // instead of stacking.
                    barmanager.notify(100, notice);
                    
          		}catch(Throwable e){
    		    	  
	 	            System.err.println(e);  
	 	        }
    }
    
    /**
     * The arrays are sized by every child of the root, whitespace text nodes included, and slot
     * index is the child's position. For example, two <time> elements separated by whitespace
     * usually sit at children 1 and 3 of 5, and slots 0, 2 and 4 stay 0 and null. A non-numeric
     * hour, minute or second makes Integer.parseInt throw, which leaves the arrays partly filled.
     */
    public void jSONGet (Document doc){
    	
    
			 
		  Log.i("MyApplication","jSONGet");
	      Element elmtInfo=doc.getDocumentElement();
	      NodeList nodes=elmtInfo.getChildNodes();
	      nodeLen = nodes.getLength();
	      hArray = new int[nodeLen];
		  mArray = new int[nodeLen];
		  sArray = new int[nodeLen];
		  titleArray = new String[nodeLen];
		  contentArray = new String[nodeLen];
	      for(int index=0;index<nodeLen;index++)
	      {
	       Node result=nodes.item(index);
	    
	       if(result.getNodeType()==Node.ELEMENT_NODE&&result.getNodeName().equals("time"))
	       {
	        NodeList ns=result.getChildNodes();
	         for(int j=0;j<ns.getLength();j++)
	         {   Node record=ns.item(j);
	             if(record.getNodeType()==Node.ELEMENT_NODE&&record.getNodeName().equals("HOUR_OF_DAY"))
	              {
		              hArray[index] = Integer.parseInt(record.getTextContent()) ;
	              }
	             if(record.getNodeType()==Node.ELEMENT_NODE&&record.getNodeName().equals("MINUTE"))
	              {
	                mArray[index] = Integer.parseInt(record.getTextContent()) ;
	              }   
   
	             if(record.getNodeType()==Node.ELEMENT_NODE&&record.getNodeName().equals("SECOND"))
	              {
		              sArray[index] = Integer.parseInt(record.getTextContent()) ;
	              }
		         if(record.getNodeType()==Node.ELEMENT_NODE&&record.getNodeName().equals("TITLE"))
	              { 	
			          titleArray[index] = record.getTextContent();
	              }
	              if(record.getNodeType()==Node.ELEMENT_NODE&&record.getNodeName().equals("CONTENT"))
	              {    
		              contentArray[index] = record.getTextContent();
	              }
	              
	         }
	         
	         // The values are logged only for <time> elements, after all of that element's
	         // children are read.
	         Log.i("hArray",index+":"+hArray[index]);
	     
	         Log.i("mArray",index+":"+mArray[index]);
		     
	         Log.i("sArray",index+":"+sArray[index]);
		   
	         Log.i("titleArray",index+":"+titleArray[index]);
		    
	         Log.i("contentArray",index+":"+contentArray[index]);
	       }
	      }
    }
    
    public void loadPushXml(){
    	// The schedule loads into the receiver's arrays, not this class's, and onCreate must have
    	// run so that receiver is set.
    	receiver.loadPushXml();
    }
    
    public void startService() {
        // Runs the same stop-then-start restart as Cocos2dxActivity.startMyService, using the
        // application context.
        Thread _thread = new Thread(new Runnable() {
        	 
			public void run() {
				Intent i = new Intent(MyApplication.getContext(),MyPushService.class);
				try{
					MyApplication.this.stopService(i);
				}catch(Throwable e){
					System.err.println(e);
				}
				MyApplication.this.startService(i);
		    }
		});
        
        _thread.start();
         
        		
    }
    
    /**
     * Returns null before onCreate has run.
     */
    public static MyApplication getContext() {
		return application;

	}

    
}
