package setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Messages of the zone settings screen: a zone switch toggles its zone, the active-zone button
 * opens the zone selector, a confirmed switch-off turns the zone off, and the receiver's zone
 * replies refresh the switches.
 */
final class ZoneSettingHandler extends Handler {
	final ZoneSettingActivity activity;

	ZoneSettingHandler(ZoneSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			String buttonRole = (String) message.obj;

			if (buttonRole.equals("ZONE1_SET_BUTTON")) {
				activity.toggleZone(ZoneSettingActivity.ZONE_1_INDEX);
			} else if (buttonRole.equals("ZONE2_SET_BUTTON")) {
				activity.toggleZone(ZoneSettingActivity.ZONE_2_INDEX);
			} else if (buttonRole.equals("ZONE3_SET_BUTTON")) {
				activity.toggleZone(ZoneSettingActivity.ZONE_3_INDEX);
			} else if (buttonRole.equals("ZONE_ACT_BUTTON_1")) {
				activity.openSelectorGuarded();
			} else if (buttonRole.equals("SWITCH_OFF_OK")) {
				activity.turnZoneOff();
			} else if (buttonRole.equals("STATUS_CHANGED")) {
				// The first reply fills every switch once, also when it changed a zone.
				activity.refreshAllZones();
				activity.syncZoneStates();
			} else if (buttonRole.equals("STATUS_NOT_CHANGED")) {
				activity.refreshAllZones();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ZSH001" + e);
		}
	}
}
