/*
 * Forwards button presses to the activity. A message whose obj is one of the roles BUTTON_1 to
 * BUTTON_4 calls selectValue with message.what.
 */
package select;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class InputSelectHandler extends Handler {
	final InputSelectActivity activity;
	InputSelectHandler(InputSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			// A null or non-String obj throws here, and the catch only logs it, so the press is
			// dropped.
			String buttonRole = (String) message.obj;
			if (buttonRole.equals("BUTTON_1") )
				activity.selectValue(message.what);
			if (buttonRole.equals("BUTTON_2") )
				activity.selectValue(message.what);
			if (buttonRole.equals("BUTTON_3") )
				activity.selectValue(message.what);
			if (buttonRole.equals("BUTTON_4") )
				activity.selectValue(message.what);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ISA001" + e);
		}

	}
}
