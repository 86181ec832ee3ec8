package app.button;

import android.util.Log;

import common.InputUtils;

/**
 * One received line, plus, in slots[0], the shared parsing state used by ByteStreamParser.
 */
public final class ParseSlot {
    /**
     * slot number read after the "NSE" header
     */
    public int kind      = 0;
    /**
     * flags byte (1 = not selected, 8 = selected)
     */
    public int flags     = 0;
    /**
     * decoded string for this line
     */
    public String text   = "";
    /**
     * raw byte buffer
     */
    public byte[] rawBytes = new byte[100];
    /**
     * index of the first NUL byte in rawBytes
     */
    public int nullPos   = -1;
    /**
     * which slot is being filled (slots[0] acts as the state block)
     */
    public int currentIndex = 0;
    /**
     * parsing state-machine state
     */
    public int state     = 0;
    /**
     * write cursor within rawBytes
     */
    public int position  = 0;
    /**
     * count of fully-received lines
     */
    public int count     = 0;
    public boolean pending = false;
    public int extraCountA = 0;
    public int extraCountB = 0;

    /**
     * Takes the bytes before the first NUL as UTF-8 and trims them. No NUL, or a NUL first, gives
     * "".
     */
    private void decodeText() {
        try {
            if (this.nullPos <= 0) {
                text = "";

            } else {
                text = new String(rawBytes, 0, nullPos, "UTF-8").trim();
            }

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSD001" + e);
        }
    }

    private void resetSlot() {
        try {
            currentIndex = 0;
            state = 0;
            pending = false;
            clear();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSD005" + e);
        }
    }

    public final String getDecodedText() {
        try {
            return InputUtils.sanitize(text).trim();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSD002" + e);
            return "";
        }
    }

    public final boolean isSelected() {
        try {
            // Any flags value with the 8 bit set, such as 9 or 12, counts as selected.
            if ((this.flags & 8) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "NSD003" + ex);
            return false;
        }
    }

    /**
     * Resets the per-line fields only; kind, state, currentIndex, pending and the contents of
     * rawBytes stay. Old bytes are not read back, since decoding stops at nullPos, which the next
     * line sets.
     */
    public final void clear() {
        try {
            position = 0;
            count = 0;
            nullPos = -1;
            flags = 0;
            text = "";
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSD004" + e);
        }
    }
}
