/*
 * Holds the remote's per-instance state: paired name and flag arrays for buttons, sound modes and
 * zones, plus power, mute and volume fields, and static zone values shared by every instance.
 * setName stores a changed name and raises its flag, and takeFlag returns that flag once and
 * clears it. saveSettings and loadSettings carry volume and inputSource through string
 * preferences. Every method catches and logs its exceptions.
 */
package app.button;

import android.util.Log;
import common.AppState;
import com.taldeno.basefunctions.BaseFunctions;

/**
 * State model for the remote button profile.
 * Holds cached labels, flags, and current device state.
 */
public final class RemoteState {
	public static final int STATE_ON = 1;
	public static final int STATE_OFF = 2;
	public static final int STATE_TOGGLE = 3;
	public static final int STATE_HOLD = 4;

	public static int lastStoredCode = 1317;
	public static final String[] zoneLabels = {"", "Z2", "Z3"};
	public static int currentZone = 0;

	/**
	 * Each name array pairs index for index with its flag array; with nine button slots, numbers 9
	 * to 99 throw inside the accessors and are only logged.
	 */
	public String[] buttonNames = {"PWR", "MUTE", "VOL", "INPUT", "MUSIC", "ZONE 1", "TFAN", "SLEEP", "NSE"};
	public String[] soundModeNames = {"DYNEQ", "DYNVOL", "RSTR", "SW", "MULTEQ", "CV", "SURROUND", "DELAY"};
	/**
	 * There are three zone slots, so zone numbers 200 to 202 are valid, while the sound modes
	 * above take 100 to 107.
	 */
	public String[] zoneNames = {"ZM", "Z2", "Z3"};

	public boolean[] buttonFlags = {false, false, false, false, false, false, false, false, false};
	public boolean[] soundModeFlags = {false, false, false, false, false, false, false, false};
	public boolean[] zoneFlags = {false, false, false};
	/**
	 * Among the methods, only reset writes these; setFlag and setName reach zoneFlags instead.
	 */
	public boolean[] zoneOnFlags = {false, false, false};
	public boolean dirty = false;
	public boolean muted = false;
	public boolean powerOn = false;
	public boolean powerKnown = true;
	public int volumeStep = 1;
	public float volume = 0;
	public int inputSource = 0;
	public int lastCode = 0;
	public boolean pendingSave = false;

	// State numbers below 100 address buttons, 100-199 sound modes, 200 and up zones.
	private synchronized boolean readFlag(final int stateNumber)
	{
		try {
			if (stateNumber < 100) {
				return buttonFlags[stateNumber];
			} else if (stateNumber >= 200) {
				return zoneFlags[stateNumber - 200];
			} else {
				return soundModeFlags[stateNumber - 100];
			}
		} catch (final Exception e) {
			// A bad index such as 9 is logged here and reads as an unset flag.
			Log.e("REMOTECONTROL", "ASD003" + e);
		}
		return false;
	}

	public final void reset() {
		try {
			for (int i = 0; i < buttonNames.length; i++) {
				buttonNames[i] = "";
				buttonFlags[i] = false;
			}
			for (int i = 0; i < soundModeNames.length; i++) {
				soundModeNames[i] = "";
				soundModeFlags[i] = false;
			}
			for (int i = 0; i < zoneNames.length; i++) {
				zoneNames[i] = "";
				zoneFlags[i] = false;
			}
			// These run after the clearing loops, so the defaults survive; index 7 gets "SLPOFF"
			// rather than its initial "SLEEP".
			buttonNames[4] = "MUSIC";
			buttonNames[5] = "ZONE 1";
			buttonNames[7] = "SLPOFF";
			muted = false;
			powerOn = false;
			volumeStep = 1;
			volume = 0;
			// Only the first zone is left marked on. currentZone is static, so clearing it here
			// clears it for every instance.
			zoneOnFlags[0] = true;
			zoneOnFlags[1] = false;
			zoneOnFlags[2] = false;
			currentZone = 0;
			pendingSave = false;
		} catch (final Exception e) {
			Log.e("REMOTECONTROL", "ASD005" + e);
		}
	}

    /**
     * A store outside the arrays, such as 203 into the three zone flags, throws and is logged, so
     * the call has no effect.
     */
    public final synchronized void setFlag(int stateNumber, boolean isOn) {
        try {
            boolean[] targetFlags;
            int index;
            if (stateNumber < 100) {
                targetFlags = buttonFlags;
                index = stateNumber;
            } else if (stateNumber < 200) {
                targetFlags = soundModeFlags;
                index = stateNumber - 100;
            } else {
                targetFlags = zoneFlags;
                index = stateNumber - 200;
            }
            targetFlags[index] = isOn;
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ASD004" + e);
        }
    }

	/**
	 * A null state throws before either write, so nothing is saved.
	 */
	public final void saveSettings(final AppState state) {
		try {
			BaseFunctions.putStringPreference("VOL_SAVE", String.valueOf(volume), state.context);
			BaseFunctions.putStringPreference("INPUT_SAVE", String.valueOf(inputSource), state.context);
		} catch (final Exception e) {
			Log.e("REMOTECONTROL", "ASD006" + e);
		}
	}

	// Reads and clears a flag. Thread-safe.
	public final synchronized boolean takeFlag(int stateNumber) {
        try {
            // The nested calls re-enter the lock this method already holds, so the read and the
            // clear happen as one step.
            boolean flagValue = readFlag(stateNumber);
            if (flagValue) {
                setFlag(stateNumber, false);
            }
            return flagValue;
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ASD000" + e);
        }
        return false;
    }

	// Sets a button/mode name. Returns true if changed.
	// Thread-safe.
	public final synchronized boolean setName(int stateNumber, String name) {
		try {
			// Null, empty and one-character names are rejected before any array is touched.
			if (name == null || name.length() < 2) return false;

			String[] targetNames = buttonNames;
			boolean[] targetFlags = buttonFlags;
			int index = stateNumber;

			if (stateNumber >= 100 && stateNumber < 200) {
				targetNames = soundModeNames;
				targetFlags = soundModeFlags;
				index = stateNumber - 100;
			} else if (stateNumber >= 200) {
				targetNames = zoneNames;
				targetFlags = zoneFlags;
				index = stateNumber - 200;
			}

			// An equal name returns false and leaves the flag alone: on a new instance,
			// setName(100, "DYNEQ") returns false, while setName(100, "DYNVOL") returns true.
			if (!targetNames[index].equals(name)) {
				targetNames[index] = name;
				targetFlags[index] = true; // Mark as changed
				return true;
			}
		} catch (final Exception e) {
			Log.e("REMOTECONTROL", "ASD001" + e);
		}
		return false;
	}

	// Retrieves a button/mode name.
	// Thread-safe.
	public final synchronized String getName(int stateNumber) {
		try {
			if (stateNumber < 100) {
				return buttonNames[stateNumber];
			} else if (stateNumber < 200) {
				return soundModeNames[stateNumber - 100];
			} else {
				return zoneNames[stateNumber - 200];
			}
		} catch (final Exception e) {
			// Out-of-range numbers end here and return "", the same text reset leaves in cleared
			// slots.
			Log.e("REMOTECONTROL", "ASD002" + e);
		}
		return "";
	}

	public final void loadSettings(final AppState state) {
		try {
			// A parse failure here skips the input read too; if only the input read fails, volume
			// has already been updated.
			volume = Float.parseFloat(BaseFunctions.getStringPreference("VOL_SAVE", "0", state.context));
			inputSource = Integer.parseInt(BaseFunctions.getStringPreference("INPUT_SAVE", "0", state.context));
		} catch (final Exception e) {
			Log.e("REMOTECONTROL", "ASD007" + e);
		}
	}
}
