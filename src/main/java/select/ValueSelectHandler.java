/*
 * Relays button presses from ValueSelectActivity's buttons: roles BUTTON_1 to BUTTON_4 call
 * onItemChosen with message.what as the chosen index.
 */
package select;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ValueSelectHandler extends Handler {
	final ValueSelectActivity activity;

	ValueSelectHandler(ValueSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			// A null or non-String obj is caught below and only logged.
			String buttonRole = (String) message.obj;
			if (buttonRole.equals("BUTTON_1"))
				activity.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_2"))
				activity.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_3"))
				activity.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_4"))
				activity.onItemChosen(message.what);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA001" + e);
		}

	}

}
