package setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import server.ServerService;

/**
 * Answers of the settings questions: a confirmed cleanup clears the XML cache, a confirmed reset
 * restores the default buttons, and a confirmed stop stops the media server and disables its
 * setting. Cancelled questions do nothing.
 */
final class SettingHandler extends Handler {
	final SettingActivity activity;

	SettingHandler(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			String answer = (String) message.obj;

			if (answer.equals("CLEANUPXML_OK")) {
				SettingActivity.clearXmlCache(answer);
			} else if (answer.equals("BTN_DEFAULT_OK")) {
				activity.resetDefaults();
			} else if (answer.equals("STOP_MEDIASERVER_OK")) {
				ServerService.getInstance().stopServer();
				activity.stopMediaServerPreference.setEnabled(false);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SAH001" + e);
		}
	}
}
