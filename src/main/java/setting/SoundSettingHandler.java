package setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taldeno.basefunctions.ButtonView;
import com.taldeno.basefunctions.SetButtonView;

/**
 * Messages of the sound settings screen: a value button opens its selector, a switch toggles its
 * setting, the delay stepper counts up or down or opens the delay selector, and the receiver's
 * status replies refresh the buttons.
 */
final class SoundSettingHandler extends Handler {
	final SoundSettingActivity activity;

	SoundSettingHandler(SoundSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			String buttonRole = (String) message.obj;

			// The first reply fills every button once, also when it changed a value.
			if (buttonRole.equals("STATUS_CHANGED")) {
				activity.queryAllOnce();
				activity.refreshAllStatus();
			} else if (buttonRole.equals("STATUS_NOT_CHANGED")) {
				activity.queryAllOnce();
			} else if (buttonRole.equals("DELAY_MINUS_VAL_BUTTON")) {
				activity.adjustDelay(false);
			} else if (buttonRole.equals("DELAY_PLUS_VAL_BUTTON")) {
				activity.adjustDelay(true);
			} else if (buttonRole.equals("DELAY_VALUE_VAL_BUTTON")) {
				activity.openSelectorGuarded(SoundSettingActivity.DELAY);
			} else {
				for (int i = 0; i < SoundSettingActivity.SETTING_COUNT; i++) {
					String tag = SoundSettingActivity.SETTING_NAMES[i] + "_";
					if (buttonRole.equals(tag + ButtonView.TYPE_NAME + "1")) {
						activity.openSelectorGuarded(i);
					} else if (buttonRole.equals(tag + SetButtonView.TYPE_NAME)) {
						activity.toggleSetting(i);
					}
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSH001" + e);
		}
	}
}
