package setting;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Routes the MP3 screen's messages by name: the Send slot plays the playlist, the Clear slot asks,
 * and the answer "CLEAR_OK" empties the list.
 */
final class SoundHandler extends Handler {
	final SoundActivity sa;
	SoundHandler(SoundActivity soundActivity) {
		sa = soundActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			String buttonRole = (String) message.obj;
			if (buttonRole.equals("BUTTON_1")) {
				sa.confirmSelection();
			}
			if (buttonRole.equals("BUTTON_2")) {
				sa.clearPlaylist(0);
			}
			if (buttonRole.equals("CLEAR_OK")) {
				sa.clearPlaylist(1);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SH001" + e);
		}
	}
}
