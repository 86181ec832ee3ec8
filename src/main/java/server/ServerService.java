/*
 * Android service that holds two workers built with the same ActivityTimeoutHandler: mediaHandler,
 * which receives browse items and play lists, and commandHandler, a request handler. onCreate
 * stores the static instance, builds both workers, broadcasts a started intent and posts an
 * ongoing notification that reopens main.MainActivity. stopServer, also reached from onDestroy,
 * stops both workers, broadcasts a stopped intent, clears the notification and the instance, and
 * calls stopSelf. The started and stopping flags let each sequence run at most once per service
 * object.
 */
package server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.taldeno.remotecontrol.R;

import app.button.StringTriple;
import browse.BrowseItem;
import common.AppState;
import app.remote.NotificationHandler;

import java.util.ArrayList;

public class ServerService extends Service {
	
	/**
	 * Stays null until onCreate builds it, and is not reset by stopServer.
	 */
	public ServerRequestHandling commandHandler=null;
	private ServerHandling mediaHandler=null;
	/**
	 * Set in onCreate and cleared in stopServer. getInstance therefore returns null before
	 * creation and after a stop.
	 */
	private static ServerService instance=null;
	/**
	 * Shared by onCreate and startServer, so whichever runs first builds the workers, and a second
	 * call returns early.
	 */
	private boolean started;
	/**
	 * Never reset, so a service object shuts down at most once.
	 */
	private boolean stopping;
	 public Handler handler=new ActivityTimeoutHandler(this);
	
	public static ServerService getInstance(){
		return instance;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		// Returning null refuses binding, so the service can only be started, not bound.
		return null;
	}
	
	
	public void stopServer() {
		try {
			if (!stopping){
				stopping = true;
            AppState.log("********************* SERVER_SERVICE STOPPING  *****************************");
				// Each shutdown step has its own try, so a failure in one still lets the next
				// steps run.
				try{
					if (mediaHandler != null)
						mediaHandler.stop();
					}catch (Exception e) {}
					try{
						if (commandHandler != null)
							commandHandler.stopThread();
					}catch (Exception e) {}
					try{
				
	            sendBroadcast(new Intent("com.taldeno.remotecontrol.custom.intent.action.SERVER_SERVICE_STOPPED"));
					}catch (Exception e) {}

				NotificationHandler.clearNotification(this);
				instance=null;
				// stopSelf leads to onDestroy, which calls stopServer again. The stopping flag
				// turns that second call into a no-op.
				stopSelf();

			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerService stopService()" + e);
		}
	}
	
	/**
	 * Runs the same start sequence as onCreate and shares its started flag.
	 */
	private void startServer() {
		try {
			if (!started) {
				started = true;
            AppState.log("********************* SERVER_SERVICE STARTING  *****************************");
				mediaHandler = new ServerHandling(this,handler);
			
				commandHandler = new ServerRequestHandling(this,handler);
				
	
			sendBroadcast(new Intent("com.taldeno.remotecontrol.custom.intent.action.SERVER_SERVICE_STARTED"));
			NotificationHandler.clearNotification(this);
			

			try {

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(android.R.drawable.ic_menu_share, null, System.currentTimeMillis());
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);		
				notificationIntent.setComponent(new ComponentName("com.taldeno.remotecontrol", "main.MainActivity"));
				notificationIntent.putExtra("com.taldeno.remotecontrol.NotificationClicked",true);
				// With CLEAR_TOP and SINGLE_TOP, a running MainActivity at the top of its task is
				// reused and receives the intent rather than a new copy being created.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// FLAG_UPDATE_CURRENT keeps any existing matching PendingIntent but replaces its
				// extras with these.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.notification_server_running_title), getString(R.string.notification_server_running_text), contentIntent);
				// Id 10 identifies this notification, and a later notify with the same id replaces
				// it.
				mNotificationManager.notify(10, notification);

			} catch (Exception e) {
				Log.e("REMOTECONTROL", "NotificationHandling createNotification()" + e);
			}

		}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerService startService()" + e);
		}
		
	}
	
	
	public final void setBrowseItem(BrowseItem item) {
		try {
         AppState.log("ServerService setBrowseItem()");
			// If mediaHandler was never built this throws, and the item is dropped after logging.
			mediaHandler.setBrowseItem(item);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerService setBrowseItem()" + e);
		}
	}
	
	public final void setPlayItemList(ArrayList<StringTriple> items) {
		try {
         AppState.log("ServerService setPlayItemList()");
			mediaHandler.setPlayItemList(items);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerService setPlayItemList()" + e);
		}
	}
	

	private void initService() {
		try {
			instance=this;
    
		} catch (Exception e) {
			 Log.e("REMOTECONTROL","ServerService initService() "+e);
		}
		
	}

    @Override
public void onCreate() {
super.onCreate();
try {
try {
	instance=this;

} catch (Exception e) {
	Log.e("REMOTECONTROL", "ServerService initService() " + e);
}
try {
	// This return leaves onCreate early, skipping the broadcast and the notification.
	if (started)
		return;
	started = true;
AppState.log("********************* SERVER_SERVICE STARTING  *****************************");
	mediaHandler = new ServerHandling(this, handler);

	commandHandler = new ServerRequestHandling(this, handler);

	sendBroadcast(new Intent("com.taldeno.remotecontrol.custom.intent.action.SERVER_SERVICE_STARTED"));
	NotificationHandler.clearNotification(this);

	try {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(android.R.drawable.ic_menu_share, null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setComponent(new ComponentName("com.taldeno.remotecontrol", "main.MainActivity"));
		notificationIntent.putExtra("com.taldeno.remotecontrol.NotificationClicked", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), getString(R.string.notification_server_running_title),
				getString(R.string.notification_server_running_text), contentIntent);
		mNotificationManager.notify(10, notification);

	} catch (Exception e) {
		Log.e("REMOTECONTROL", "NotificationHandling createNotification()" + e);
	}

} catch (Exception e) {
	Log.e("REMOTECONTROL", "ServerService startService()" + e);
}
} catch (Exception e) {
	Log.e("REMOTECONTROL", "ServerService onCreate()" + e);
}

		
    }

    @Override
public int onStartCommand(Intent intent, int flags, int startId) {
// START_STICKY asks the system to recreate the service after it is killed. Startup work lives in
// onCreate, not here.
return START_STICKY;
    }
    
    @Override
    public void onDestroy(){
    	try{
    	// When the system destroys the service without stopServer having run, this call performs
    	// the shutdown. Otherwise the stopping flag makes it do nothing.
    	stopServer();
    	}catch (Exception e) {
    		 Log.e("REMOTECONTROL","ServerService onDestroy()"+e);
		}
    	super.onDestroy();
    }

}
