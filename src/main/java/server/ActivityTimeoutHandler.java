/*
 * Stops the server when a Handler message's obj is the string SERVER_ACTIVITY_TIMEOUT; other
 * strings are ignored.
 */
package server;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Stops the server when an activity timeout message arrives.
 */
final class ActivityTimeoutHandler extends Handler{
    final ServerService service;

    ActivityTimeoutHandler(ServerService serviceRef){
    	super();
        this.service = serviceRef;
    }
    
    @Override
    public final void handleMessage(Message msg){
    	try{
    		// A non-String obj throws ClassCastException and a null obj a NullPointerException on
    		// equals; both are only logged.
    		String msgStr=(String)msg.obj;
    		if (msgStr.equals("SERVER_ACTIVITY_TIMEOUT"))
	    		service.stopServer();

    	}catch(Exception ex){
    		Log.d("REMOTECONTROL", "ActivityTimeoutHandler handleMessage()"+ ex);
    	}
    }
}
