/*
 * Receives broadcasts for MyApplication. On each TIME_TICK it checks through ActivityManager
 * whether MyPushService is running; if so it asks the service to check pushes, otherwise it
 * restarts the service. USER_PRESENT restarts the service without that check. The receiver also
 * keeps its own copy of the push schedule: loadPushXml chooses an XML source, jSONGet fills the
 * arrays, and checkHavePush matches the current hour and minute against them and posts through
 * MyApplication.checkHaveService. setApplication must run before any of this, because every path
 * uses _myApplication.
 */
package com.obvovan.sister;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private int _index = 0;
	private int nodeLen = 0;
	/**
	 * These are null until jSONGet runs, and checkHavePush reads them, so a load must come first;
	 * each reload replaces all five arrays.
	 */
	private int[] hArray;
	private int[] mArray;
	private int[] sArray;
    private String[] titleArray;
	private String[] contentArray;
	/**
	 * Supplies system services, the files directory, assets and the notification helper.
	 */
	private MyApplication _myApplication;
			

	
    @Override
    public void onReceive(final Context context, Intent intent) {
    	if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) { 

		    
    		Log.i("context Name",context.getPackageName());
    		Log.i("Application packageName",context.getApplicationInfo().packageName);
			Log.i("Application packageName",context.getApplicationInfo().packageName);
			
			ActivityManager am = (ActivityManager)_myApplication.getSystemService(Context.ACTIVITY_SERVICE);          
			 // Integer.MAX_VALUE asks for every running service the system will report to this
			 // app.
			 List<ActivityManager.RunningServiceInfo> services_list = am.getRunningServices(Integer.MAX_VALUE);  
	            
	           boolean isServiceRunning = false;
	           for(ActivityManager.RunningServiceInfo info : services_list){
	        	    // Matching is by fully qualified class name, and the loop stops at the first
	        	    // match.
	        	    if("com.obvovan.sister.MyPushService".equals(info.service.getClassName())){ 
	        	    isServiceRunning = true; 
	        	       try{
                          // Any throwable, including a null static service instance, is logged and
                          // the tick carries on.
                          MyPushService.myPushService.checkHavePush();
                          }catch(Throwable e){
                	           Log.i("stopService","\ufffd\u02f7\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd");
    	     	               System.err.println(e);  
                          }
                       break;
	        
	        	}
	  
	        
	           }
	          if(!isServiceRunning){ 
    	            Log.i("\ufffd\ufffd\u02be","context.startService");
    	            // Stopping before starting restarts the service fresh; a stop failure is
    	            // logged and the start still runs.
    	            final Intent i = new Intent(context.getApplicationContext(),MyPushService.class);
	        	 
    	            
	        	try{
					context.stopService(i);
		         }catch(Throwable e){
			        Log.i("stopService","\ufffd\u02f7\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd");
	     	      System.err.println(e);  
		         }
			
	             context.startService(i);
	          } 


} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
    	// On unlock the service is restarted every time, without the running-service check.
    	Intent i = new Intent(context.getApplicationContext(),MyPushService.class);
    	 try{
 			context.stopService(i);
	         }catch(Throwable e){
		        Log.i("stopService","\ufffd\u02f7\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd");
     	        System.err.println(e);  
	         }
         context.startService(i);
		}
    }
    
    public void checkHavePush(){
    	

		
		Log.i("MyBroadcastReceiver","\ufffd\ufffd\ufffdService\u05f4\u032c ");
		 // Only hour and minute decide a match, and seconds are just logged. For example, at
		 // 21:30:12 an entry with HOUR_OF_DAY 21 and MINUTE 30 matches whatever its SECOND is, and
		 // a second call in that minute posts again.
		 Date d = new Date();
		 int h = d.getHours();
		 int m = d.getMinutes();
		 int s = d.getSeconds();
		 
		 
	        	Log.i("nodeLen",hArray.length+"");
	        	Log.i("curDate",h+"."+m+"."+s);
	        	for (int i = 0;i<hArray.length;i++){
	        		Log.i("hArray",i+":"+hArray[i]);
		     
	                Log.i("mArray",i+":"+mArray[i]);
		     
		            Log.i("sArray",i+":"+sArray[i]);
		   
		            Log.i("titleArray",i+":"+titleArray[i]);
		    
		            Log.i("contentArray",i+":"+contentArray[i]);
		           // Entries with null or empty content are skipped, as in MyPushService.checkHavePush,
		           // including the 0:00 slots jSONGet leaves empty for non-"time" children.
		           if(h==hArray[i]&&m==mArray[i]&&contentArray[i]!=null&&!contentArray[i].isEmpty()){
		    
	        		   // The notification id is fixed, so when several entries match, the last one
	        		   // posted replaces the earlier ones.
	        		   _myApplication.checkHaveService(titleArray[i], contentArray[i]);
		   
		           }
	         }

    	
    }
    
    /**
     * Parses the same way as MyApplication.jSONGet but into this instance's arrays. The arrays are
     * reallocated on each call, so a reload drops the old schedule even when the new one is
     * shorter.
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
	         
	         Log.i("hArray",index+":"+hArray[index]);
	     
	         Log.i("mArray",index+":"+mArray[index]);
		     
	         Log.i("sArray",index+":"+sArray[index]);
		   
	         Log.i("titleArray",index+":"+titleArray[index]);
		    
	         Log.i("contentArray",index+":"+contentArray[index]);
	       }
	      }
    }
    
    // Tries the downloaded xml in data/files first, then the copied pushMsg.xml, then the bundled asset
    public void loadPushXml(){
          // Becomes false only when the data-files stage throws, and that sends loading to the
          // bundled asset.
          boolean isLoadPush = true;
    	  try{
  				boolean isLoadFiles = true;
  				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
  				DocumentBuilder builder=factory.newDocumentBuilder();
  				try{
  				   String fileName = "pushMsg.xml"; 
  				   
  				   String xmlPath = MyPushService.getXmlName(fileName);
  				   
  				   File xmlFile = new File(_myApplication.getFilesDir().getAbsolutePath(), xmlPath);
  				     
  				     Log.i( "file", "createNewFile2");
  				   if (!xmlFile.exists()){
  					   isLoadFiles = false;
  				   } else {
	  				     // If pushMsg.xml is missing it is created empty before the copy. A
	  				     // creation failure clears isLoadFiles, so after a successful copy the
	  				     // pushMsg.xml branch below parses again and jSONGet runs a second time.
	  				     File pushMsgFile = new File(_myApplication.getFilesDir().getAbsolutePath(), "pushMsg.xml");
	  				     if (!pushMsgFile.exists()){
	  				          Log.i( "file2", "createNewFile1");
	  				          try{
		   				         Log.i( "file2", "createNewFile");
		   				         pushMsgFile.createNewFile();
	  				          } catch (IOException e1) {
	  				         	 
		   				      isLoadFiles = false;
		   				      e1.printStackTrace();
	   				
	  				          }
	  				     }
	  				           
						    FileInputStream ip=new FileInputStream(_myApplication.getFilesDir().getAbsolutePath()+"/"+xmlPath);
						    // The whole file is buffered once so that the same bytes can be both
						    // parsed and written to pushMsg.xml.
						    byte[] buf=new byte[ip.available()];
	  				        try {
							    ip.read(buf);
	  				        	ip.close();
							    Document document= builder.parse(
									   	 new ByteArrayInputStream(buf));
					        // Once it parses, the downloaded file is copied over pushMsg.xml so later
					        // fallbacks see the same data; a broken download leaves the old copy.
					        FileOutputStream op =new FileOutputStream(_myApplication.getFilesDir().getAbsolutePath()+"/pushMsg.xml");
				            op.write(buf);
	  				        	op.close();
	
					             // A NumberFormatException here is not an IOException, so it
					             // reaches the Throwable catch below. By then pushMsg.xml holds
					             // the same bytes, so that fallback fails the same way and the
					             // bundled asset is used.
					             jSONGet(document);
	  				        } catch (IOException e) {
	  				        	isLoadFiles = false;
								e.printStackTrace();
	  				        }
	  				     	Log.i("checkIsHaveClock","\u02b9\ufffd\ufffddata/files\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd.xml");
  				   }
  				}catch(Throwable e){
  					 isLoadFiles = false;
		             System.err.println(e);  
  				}
   	     	    
    	        // Runs when there is no downloaded file or it failed to parse or copy. A missing or
    	        // unparsable pushMsg.xml throws and moves on to the asset fallback.
    	        if(!isLoadFiles){
    	        	Document document= builder.parse(
	    			        	 new File(_myApplication.getFilesDir().getAbsolutePath()+"/pushMsg.xml"));
	    			        	 
   								 Log.i("checkIsHaveClock","\u02b9\ufffd\ufffddata/files\ufffd\ufffdpushMsg.xml");
   				                  jSONGet(document);
    	        }
  	          
  		}catch(Throwable e){
  			    isLoadPush = false;
	            System.err.println(e);  
	     }  
   	 if(!isLoadPush){
	   try{
	        	 
	        	  	Log.i("checkIsHaveClock","\u02b9\ufffd\ufffdAssets\ufffd\ufffdxml");
	    				// A new factory and builder are needed because the earlier ones were local
	    				// to the try block. If the asset also fails, the error is printed and the
	    				// arrays keep whatever the last jSONGet call left in them.
	    				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	    				DocumentBuilder builder=factory.newDocumentBuilder();
	    				InputStream is = _myApplication.getAssets().open("pushMsg.xml");
	    				Document doc=builder.parse(is);
	    				is.close();
	    				jSONGet(doc);
	    		}catch(Throwable e){
	              System.err.println(e);  
	       }  
   	    }
    }
    
    /**
     * MyApplication calls this in onCreate before it registers the receiver.
     */
    public void setApplication(MyApplication app){
          
    	_myApplication = app;
    }
    
}
