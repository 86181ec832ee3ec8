package app.button;

import android.util.Log;

/**
 * One row of RemoteConstants.INPUT_TABLE: the main-page slot (1..9, 0 = not on the main page),
 * the button id, the command sent to the receiver, the key its handler message carries, the
 * label, whether the input picker shows it, and its label resource. Rows are edited in place.
 */
public final class ButtonLookup {

    public int position;
    public int code;
    public String command;
    public String key;
    public String label;
    public boolean visible;
    public int labelResId;

    public ButtonLookup(int position, int code, String command, String key, String label, boolean visible, int labelResId) {
        this.position = position;
        this.code = code;
        this.command = command;
        this.key = key;
        this.label = label;
        this.visible = visible;
        this.labelResId = labelResId;
    }

    /** Row index of the button id, or -1. */
    public static int indexOfId(ButtonLookup[] table, int id) {
        try {
            for (int i = 0; i < table.length; i++) {
                if (table[i].code == id) {
                    return i;
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "BLU001" + e);
        }
        return -1;
    }

    /** Row index of the key, or -1. */
    public static int indexOfKey(ButtonLookup[] table, String key) {
        try {
            for (int i = 0; i < table.length; i++) {
                if (table[i].key.equals(key)) {
                    return i;
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "BLU002" + e);
        }
        return -1;
    }

    /** The positions of rows 1..15, each followed by '#', as saved in "pos_str". */
    public static String serialize(ButtonLookup[] table) {
        StringBuilder sb = new StringBuilder(40);
        try {
            for (int i = 1; i <= 15; i++) {
                sb.append(table[i].position).append('#');
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "BLU003" + e);
        }
        return sb.toString();
    }

    /** Sets the positions of rows 1..15 from a "pos_str" string made by serialize. */
    public static void put(ButtonLookup[] table, String positions) {
        try {
            String[] tokens = positions.split("#");
            for (int i = 0; i < tokens.length && i < 15; i++) {
                table[i + 1].position = Integer.parseInt(tokens[i]);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "BLU004" + e);
        }
    }
}
