/*
 * Posts and removes the app's status-bar notification. createNotification builds an ongoing
 * notification whose tap reopens main.MainActivity with an extra marking the launch, and posts it
 * under NOTIFICATION_ID; clearNotification cancels every notification the app has posted. Both log
 * and swallow any exception.
 */
package app.remote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taldeno.remotecontrol.R;

public final class NotificationHandler {

	/**
	 * Fixed id for notify, so posting again replaces the shown notification rather than adding a
	 * second one.
	 */
	public static final int NOTIFICATION_ID = 10;
	
	
	private Context context = null;
	
	
	private NotificationHandler(Context context) {
	
		this.context = context;
	
	}
	
	public static void clearNotification(Context context) {

		try {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll, not cancel(NOTIFICATION_ID), so any other notification from the app is
			// removed too.
			notificationManager.cancelAll();

		} catch (Exception e) {

			Log.e("REMOTECONTROL", "NotificationHandling clearNotification()" + e);
		}
	}


	private static void createNotification(Context context) {
		
		try {

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			final Notification notification = new Notification(android.R.drawable.ic_menu_share, null, System.currentTimeMillis());

			// An ongoing notification cannot be swiped away, so clearNotification is the way to
			// remove it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			intent.setComponent(new ComponentName("com.taldeno.remotecontrol", "main.MainActivity"));
			
			// The launched activity can read this extra to tell a notification tap from a normal
			// launch.
			intent.putExtra("com.taldeno.remotecontrol.NotificationClicked", true);
			
			// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and drops activities above
			// it; NEW_TASK is needed because the start comes from outside an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(
							context.getApplicationContext(), 
							context.getString(R.string.notification_server_running_title),
							context.getString(R.string.notification_server_running_text), 
							contentIntent
			);

			notificationManager.notify(NOTIFICATION_ID, notification);

		} catch (Exception e) {
			
			Log.e("REMOTECONTROL", "NotificationHandling createNotification()" + e);
		}
	}

}
