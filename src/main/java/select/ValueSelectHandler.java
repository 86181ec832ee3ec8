package select;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Forwards presses of the four button roles to onItemChosen with message.what. A null or
 * non-String obj is caught and logged.
 */
final class ValueSelectHandler extends Handler {
	final ValueSelectActivity oa;

	ValueSelectHandler(ValueSelectActivity ValueSelectActivity) {
		oa = ValueSelectActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			ValueSelectActivity oa = this.oa;
			String buttonRole = (String) message.obj;
			if (buttonRole.equals("BUTTON_1"))
				oa.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_2"))
				oa.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_3"))
				oa.onItemChosen(message.what);
			if (buttonRole.equals("BUTTON_4"))
				oa.onItemChosen(message.what);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA001" + e);
		}

	}

}
