/*
 * Dispatches button presses to a PresetSelectActivity: role GRP_BUTTON_1 calls onGroupClicked,
 * roles BUTTON_1 to BUTTON_4 pass message.what to onPresetSelected, and any other role does
 * nothing.
 */
package select;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PresetSelectHandler extends Handler {
	final PresetSelectActivity activity;
	PresetSelectHandler(PresetSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			String buttonRole = (String) message.obj;

			if (buttonRole.equals("GRP_BUTTON_1")) {
				activity.onGroupClicked();
			}

			else if (buttonRole.equals("BUTTON_1")) {
				activity.onPresetSelected(message.what);
			} else if (buttonRole.equals("BUTTON_2")) {
				activity.onPresetSelected(message.what);
			} else if (buttonRole.equals("BUTTON_3")) {
				activity.onPresetSelected(message.what);
			} else if (buttonRole.equals("BUTTON_4")) {
				activity.onPresetSelected(message.what);
			}
		} catch (Exception e) {
			// A null or non-String obj ends up here and is only logged.
			Log.e("REMOTECONTROL", "SSLA001" + e);
		}
	}
}
