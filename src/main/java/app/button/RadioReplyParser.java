/*
 * Static helpers that read text replies from the device and turn them into stored names, labels
 * and formatted numbers. matchSequenceStep tracks a byte-by-byte match in the passed RemoteState:
 * a zone-dependent two-byte lead followed by digits. parseCommandReply splits a reply into fields
 * and writes them into appState.remoteState, and the format and extract methods reshape single
 * fields for display. findCommandCode and findCommandIndex map reply text to rows of
 * RemoteConstants.INPUT_TABLE. updateBandFromCode sets the static RemoteState.lastStoredCode from
 * a model name and swaps the default select arrays in ValueSelectActivity. Each method catches its
 * own exceptions, logs them and returns a fallback.
 */
package app.button;

import android.content.Context;
import android.util.Log;

import app.telnet.DeviceEntry;
import com.taldeno.basefunctions.BaseFunctions;
import common.AppState;
import common.TextParser;
import select.ValueSelectActivity;

public final class RadioReplyParser {

    /**
     * Advances a match kept in state.lastCode by one byte. The lead byte is 'M' in zone 0 and 'Z'
     * in any other zone; the second byte is '2' in zone 1, '3' in zone 2 and 'V' otherwise. Both
     * lead bytes return 0. A wrong byte before them resets to 0 and returns -1, and so does an 'M'
     * or any other non-digit right after them.
     */
    public static int matchSequenceStep(int incomingByte, RemoteState state) {
        int result;
        try {
            int expectedLead;
            if (RemoteState.currentZone != 0)
                expectedLead = 90;   // 'Z'
            else
                expectedLead = 77;    // 'M'
            int expectedRest;
            if (RemoteState.currentZone != 0)
                expectedRest = 86;   // 'V'
            else
                expectedRest = 86;    // 'V'
            if (RemoteState.currentZone == 1)
                expectedRest = 50;    // '2'
            if (RemoteState.currentZone == 2)
                expectedRest = 51;    // '3'
            if (incomingByte == expectedLead && state.lastCode == 0) {
                state.lastCode++;
                result = 0;
            } else if (incomingByte == expectedRest && state.lastCode == 1) {
                state.lastCode++;
                result = 0;
            } else if (incomingByte == 77 && state.lastCode == 2) {
                state.lastCode = 0;
                result = -1;
            } else if (!Character.isDigit(incomingByte) && state.lastCode == 2) {
                state.lastCode = 0;
                result = -1;
            } else if (state.lastCode < 2) {
                state.lastCode = 0;
                result = -1;
            } else {
                // From lastCode 3 onward every byte counts, digit or not, and lastCode is never
                // reset here. So in zone 0, "MV45" gives 0, 0, 1, 1, and every later byte gives 2
                // until lastCode is set back to 0.
                state.lastCode += 1;
                if (state.lastCode >= 5)
                    result = 2;
                else
                    result = 1;
            }

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF012" + e);
            result = -1;
        }
        return result;
    }

    /**
     * Splits the reply into fields that start with the active zone's key and stores each one in
     * appState.remoteState. Returns the slot type of the last stored field, or -1 when none was stored or
     * the input is 0. ON, OFF and CV fields never change the returned type.
     */
    public static int parseCommandReply(String replyText, AppState appState) {
        int resultType;
        try {
            if (RemoteState.currentZone == 0) {
                resultType = -1;
            } else {
                // Prefix of the active zone
                String zoneKey = RemoteState.zoneLabels[RemoteState.currentZone];

                // searchStart moves to the space that ends each field, so the next indexOf starts
                // past it; at most 50 fields are read.
                int searchStart = 0;
                int lastResultType = -1;
                for (int p = 0; p < 50; p++) {
                    int idx = replyText.indexOf(zoneKey, searchStart);
                    if (idx < 0) break;

                    searchStart = replyText.indexOf(" ", idx + zoneKey.length());
                    // With no space after the key, the field runs to the end of the reply.
                    // searchStart then equals the length, and the next search finds nothing and
                    // ends the loop.
                    if (searchStart < 0) searchStart = replyText.length();
                    String segment = replyText.substring(idx, searchStart);

                    // Fields of one or two characters are skipped. Every check below reads from
                    // offset 2, so it treats the first two characters as the key.
                    if (segment.length() < 3) continue;
                    char afterKey = segment.charAt(2);

                    // Numeric value → slot [2]
                    if (Character.isDigit(afterKey)) {
                        // The whole field, key included, goes to formatDecimalValue, which pulls
                        // the number out of it.
                        String volume = formatDecimalValue(segment);
                        appState.remoteState.setName(2, volume);
                        lastResultType = 2;

                        // "MUO..." → [1]
                    } else if (segment.startsWith("MUO", 2)) {
                        appState.remoteState.setName(1, segment);
                        lastResultType = 1;

                    } else if (segment.startsWith("CV", 2)) {
                        // skip — not handled
                    } else if (segment.startsWith("ON", 2)) {
                        // ON and OFF only set the zone's power flag and leave lastResultType as it
                        // was; CV is matched before them so it is ignored.
                        appState.remoteState.zoneOnFlags[RemoteState.currentZone] = true;

                    } else if (segment.startsWith("OFF", 2)) {
                        appState.remoteState.zoneOnFlags[RemoteState.currentZone] = false;

                    } else if (segment.startsWith("SLP", 2)) {
                        appState.remoteState.setName(7, segment);
                        lastResultType = 7;
                        // anything else → [3]
                    } else {
                        appState.remoteState.setName(3, segment);
                        lastResultType = 3;
                    }
                }

                resultType = lastResultType;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF002A" + ex);
            resultType = -1;
        }
        return resultType;
    }

    /* Label for the tuner: "FM <value> MHz", or the input's name when no value is known. */
    public static String getTunerLabel(Context context, AppState appState) {
        // Uses the value in name slot 6 when it has at least two characters. Otherwise it shows
        // the label of the input table row with id 10. Any exception, such as a failed lookup,
        // gives plain "FM".
        String label;
        try {
            String frequency = appState.remoteState.getName(6);
            if (frequency.length() < 2) {
                int index = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 10);
                label = context.getString(RemoteConstants.INPUT_TABLE[index].labelResId);
            } else {
                label = "FM " + frequency + " MHz";
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF007" + ex);
            label = "FM";
        }
        return label;
    }

    /* Number taken from the text, shown with one decimal (0 or 5). */
    public static String formatDecimalValue(String text) {
        String result;
        try {
            String digits = TextParser.extractValue(text);
            if (digits == null) {
                result = "";
            } else {
                int len = digits.length();
                if (len <= 0) {
                    result = "";
                } else {
                    // Anything parseInt rejects ends in the catch and gives an empty string.
                    int value = Integer.parseInt(digits);
                    int decimal;
                    int whole;
                    // More than two digits: the last one is the decimal, shown as 0 or 5
                    if (len > 2) {
                        // For example, "455" gives 45 and 5, so "45.5". "453" also gives "45.5",
                        // because any nonzero last digit shows as 5. "450" gives "45.0", "47"
                        // gives "47.0", and "045" gives "4.5".
                        whole = value / 10;
                        decimal = value - whole * 10;
                        if (decimal != 0) {
                            decimal = 5;
                        }
                    } else {
                        decimal = 0;
                        whole = value;
                    }
                    result = whole + "." + decimal;
                }
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF003" + ex);
            result = "";
        }
        return result;
    }

    public static void dispatchRequest(DeviceEntry device, AppState appState) {
        try {
            // The request is logged with the device name first. It is queued on the telnet client
            // only when isRequestReady passes; otherwise nothing is sent and no error reaches the
            // caller.
            AppState.log(8, 50, device.name, 0);
            if (isRequestReady(device, appState))
                appState.telnetClient.queueCommand(device);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF001" + e);
        }
    }

    /* Value after "TFAN", with a dot inserted after the fourth character */
    public static String formatTfanFrequency(String raw) {
        String result;
        try {
            String seg = BaseFunctions.substringBetween(raw, "TFAN", " ", false);
            result = "";
            if (seg == null) {
                result = "";
            } else {
                int len;
                len = seg.length();
                if (len < 2) {
                    result = "";

                } else {
                    String digits;

                    // Character 0 of the field is always dropped, and a second character of '0' is
                    // dropped too. For example, "010570" gives "105" + "." + "70" = "105.70", and
                    // "009850" gives "98" + "." + "50" = "98.50".
                    if (seg.charAt(1) == '0') {
                        digits = seg.substring(2, 4);
                    } else {
                        digits = seg.substring(1, 4);
                    }

                    result = digits + "." + seg.substring(4, len);
                }
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF006" + ex);
            result = "";
        }
        return result;
    }

    /* Display as "<value>dB" (value minus 80) when dB display is on, else the raw value */
    public static String formatAttenuation(String raw, AppState appState) {
        String result;
        try {
            // For example, raw "50.5" becomes 50.5 − 80 = −29.5, giving " -29.5dB". Both branches
            // start with a space, and a raw value parseFloat rejects gives an empty string.
            if (appState.showDecibels) {
                float attenF = Float.parseFloat(raw);
                float attenShifted = attenF - 80.0f;
                String attenRounded = String.valueOf(BaseFunctions.roundToOneDecimal(attenShifted));
                result = " " + attenRounded + "dB";
            } else {
                result = " " + raw;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF008" + ex);
            result = "";
        }
        return result;
    }

    /* Value after the marker, or "" when shorter than two characters */
    public static String extractValueOrEmpty(String raw, String marker) {
        String extracted;
        try {
            // This call passes true as the last argument, where formatTfanFrequency and
            // parsePsMode pass false. A one-character value is treated as no value.
            extracted = BaseFunctions.substringBetween(raw, marker, " ", true);
            if (extracted == null) {
                extracted = "";
            } else if (extracted.length() < 2) {
                extracted = "";
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF005" + ex);
            extracted = "";
        }
        return extracted;
    }


    /* Verify the request infrastructure is ready. */
    private static boolean isRequestReady(DeviceEntry device, AppState appState) {
        // Checks run in order: reader, then client, then device. The first missing one logs its
        // own code (51, 52 or 53) at level 2 and makes the result false.
        boolean ready;
        try {
            ready = true;
            if (appState.responseReader == null) {
                AppState.log(2, 51, null, 0);
                ready = false;
            } else if (appState.telnetClient == null) {
                AppState.log(2, 52, null, 0);
                ready = false;
            } else if (device == null) {
                AppState.log(2, 53, null, 0);
                ready = false;
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF002" + e);
            ready = true;
        }

        return ready;
    }

    /* Label resource of the first command table entry matching the token, or -1. */
    public static int findCommandCode(String token) {
        int code;
        try {
            int len = RemoteConstants.INPUT_TABLE.length;
            // Table order decides: the first entry whose command matches wins. Rows with no command
            // match nothing.
            for (int i = 0; i < len; i++) {
                // Returns the row's label resource id, not its index; findCommandIndex returns the
                // index for the same kind of match.
                if (RemoteConstants.INPUT_TABLE[i].command.length() > 0 && BaseFunctions.contains(token, RemoteConstants.INPUT_TABLE[i].command)) {
                    return RemoteConstants.INPUT_TABLE[i].labelResId;
                }
            }
            code = -1;
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF011" + e);
            code = -1;
        }
        return code;
    }

    /* Index of the command table entry matching the input, or -1.
     * Zone replies ("Z...") are mapped to "SI..." first. */
    public static int findCommandIndex(String input) {
        int cIdx;
        try {
            String lookupKey;
            // With a zone active, a reply starting with Z has its first two characters replaced by
            // "SI", so "Z2TUNER" becomes "SITUNER". With zone 0 the input is used as is. A lone
            // "Z" makes substring fail, and the catch returns -1.
            if (RemoteState.currentZone != 0 && input.startsWith("Z")) {
                lookupKey = "SI" + input.substring(2, input.length());
            } else {
                lookupKey = input;
            }

            // This rename runs after the zone mapping, so "Z2IRADIO" also ends up as "SIIRP".
            if (lookupKey.equals("SIIRADIO")) {
                lookupKey = "SIIRP";
            }

            int len = RemoteConstants.INPUT_TABLE.length;
            for (cIdx = 0; cIdx < len; cIdx++) {
                // Every row tried is logged at level 8 with its index before the comparison.
                AppState.log(8, 55, "  str: " + lookupKey + "  CMD: " + RemoteConstants.INPUT_TABLE[cIdx].command, cIdx);
                if (RemoteConstants.INPUT_TABLE[cIdx].command.length() > 0 && BaseFunctions.contains(lookupKey, RemoteConstants.INPUT_TABLE[cIdx].command)) {
                    return cIdx;
                }
            }
            cIdx = -1;

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF010" + e);
            cIdx = -1;
        }

        return cIdx;
    }

    /* Derive the stored code from the number in the model name, then pick the matching select values */
    public static void updateBandFromCode(String modelName) {
        try {
            // 1317 is set first, so a name containing none of the numbers keeps 1317. The first
            // number found wins, and each stored code is that number with its two digit pairs
            // swapped: "2113" gives 1321 and "3808" gives 838.
            RemoteState.lastStoredCode = 1317;
            try {
                if (BaseFunctions.contains(modelName, "1613")) {
                    RemoteState.lastStoredCode = 1316;
                }
                else if (BaseFunctions.contains(modelName, "1713")) {
                    RemoteState.lastStoredCode = 1317;
                }
                else if (BaseFunctions.contains(modelName, "1913")) {
                    RemoteState.lastStoredCode = 1319;
                }
                else if (BaseFunctions.contains(modelName, "2113")) {
                    RemoteState.lastStoredCode = 1321;
                }
                else if (BaseFunctions.contains(modelName, "2313")) {
                    RemoteState.lastStoredCode = 1323;
                }
                else if (BaseFunctions.contains(modelName, "3313")) {
                    RemoteState.lastStoredCode = 1333;
                }
                else if (BaseFunctions.contains(modelName, "1912")) {
                    RemoteState.lastStoredCode = 1219;
                }
                else if (BaseFunctions.contains(modelName, "2112")) {
                    RemoteState.lastStoredCode = 1221;
                }
                else if (BaseFunctions.contains(modelName, "2312")) {
                    RemoteState.lastStoredCode = 1223;
                }
                else if (BaseFunctions.contains(modelName, "3312")) {
                    RemoteState.lastStoredCode = 1233;
                }
                else if (BaseFunctions.contains(modelName, "3311")) {
                    RemoteState.lastStoredCode = 1133;
                }
                else if (BaseFunctions.contains(modelName, "4311")) {
                    RemoteState.lastStoredCode = 1143;
                }
                else if (BaseFunctions.contains(modelName, "3808")) {
                    RemoteState.lastStoredCode = 838;
                }
                else if (BaseFunctions.contains(modelName, "4308")) {
                    RemoteState.lastStoredCode = 843;
                } else if (BaseFunctions.contains(modelName, "5308")) {
                    RemoteState.lastStoredCode = 853;
                }
            } catch (Exception ex) {
                Log.e("REMOTECONTROL", "DNF015" + ex);
            }
            // The chosen code is logged at level 2 before the select values are picked.
            AppState.log(2, 54, null, RemoteState.lastStoredCode);

            // Pick the select values for the code's range
            try {
                int code = RemoteState.lastStoredCode;
                // Codes 1301 to 1399 take the DYNAMIC_VOLUME arrays. Codes 801 to 1099, 1101 to
                // 1199 and 1201 to 1299 take the TIME_OF_DAY arrays. 1100, 1200, 1300 and any code
                // outside these ranges leave the defaults unchanged. Each code assigned above
                // falls in one of the ranges, and the static fields keep the choice for later
                // reads.
                if (code > 1300 && code < 1400) {
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.DYNAMIC_VOLUME_LEVELS;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.DYNAMIC_VOLUME_CODES;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.DYNAMIC_VOLUME_COMMANDS;
                } else if (code > 1200 && code < 1300) {
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
                } else if (code > 1100 && code < 1200) {
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
                } else if (code > 800 && code < 1100) {
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                    ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
                }
            } catch (Exception ex) {
                Log.e("REMOTECONTROL", "DNF014" + ex);
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF013" + ex);
        }
    }

    /**
     * Uses the same number-to-code mapping as updateBandFromCode but with no default. A name
     * matching none of the numbers leaves lastStoredCode as it was, and the select values are not
     * touched.
     */
    private static void detectBandFromCode(String modelName) {
        try {
            if (BaseFunctions.contains(modelName, "1613")) {
                RemoteState.lastStoredCode = 1316;
            }
            else if (BaseFunctions.contains(modelName, "1713")) {
                RemoteState.lastStoredCode = 1317;
            }
            else if (BaseFunctions.contains(modelName, "1913")) {
                RemoteState.lastStoredCode = 1319;
            }
            else if (BaseFunctions.contains(modelName, "2113")) {
                RemoteState.lastStoredCode = 1321;
            }
            else if (BaseFunctions.contains(modelName, "2313")) {
                RemoteState.lastStoredCode = 1323;
            }
            else if (BaseFunctions.contains(modelName, "3313")) {
                RemoteState.lastStoredCode = 1333;
            }
            else if (BaseFunctions.contains(modelName, "1912")) {
                RemoteState.lastStoredCode = 1219;
            }
            else if (BaseFunctions.contains(modelName, "2112")) {
                RemoteState.lastStoredCode = 1221;
            }
            else if (BaseFunctions.contains(modelName, "2312")) {
                RemoteState.lastStoredCode = 1223;
            }
            else if (BaseFunctions.contains(modelName, "3312")) {
                RemoteState.lastStoredCode = 1233;
            }
            else if (BaseFunctions.contains(modelName, "3311")) {
                RemoteState.lastStoredCode = 1133;
            }
            else if (BaseFunctions.contains(modelName, "4311")) {
                RemoteState.lastStoredCode = 1143;
            }
            else if (BaseFunctions.contains(modelName, "3808")) {
                RemoteState.lastStoredCode = 838;
            }
            else if (BaseFunctions.contains(modelName, "4308")) {
                RemoteState.lastStoredCode = 843;
            } else if (BaseFunctions.contains(modelName, "5308")) {
                RemoteState.lastStoredCode = 853;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF015" + ex);
        }
    }

    /* Number following the marker, shown with one decimal (0 or 5). */
    public static String formatDecimalFromField(String text, String marker) {
        String result;
        try {
            String field = BaseFunctions.substringBetween(text, marker, " ");
            if (field == null) {
                result = "";
            } else {
                int len;
                len = field.length();
                if (len <= 0) {
                    result = "";
                } else {
                    // Unlike formatDecimalValue, the field goes straight to parseInt, so any
                    // non-digit gives an empty string. For example, "455" gives "45.5" and "31"
                    // gives "31.0", since decimal stays 0 for short fields.
                    int value = Integer.parseInt(field);
                    int decimal = 0;
                    int whole = 0;
                    // More than two digits: the last one is the decimal, shown as 0 or 5
                    if (len > 2) {
                        whole = value / 10;
                        decimal = value - (whole * 10);
                        if (decimal != 0) {
                            decimal = 5;
                        }

                    } else {
                        whole = value;
                    }

                    result = String.valueOf(whole) + "." + String.valueOf(decimal);
                }
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "DNF004" + ex);
            result = "";
        }
        return result;
    }

    /* Pick the select values for the range of the stored code. */
    private static void selectBandValues() {
        try {
            // Uses the same ranges as updateBandFromCode. A code of 1100, 1200 or 1300, or one
            // outside 801 to 1399, changes nothing.
            if (RemoteState.lastStoredCode > 1300 && RemoteState.lastStoredCode < 1400) {
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.DYNAMIC_VOLUME_LEVELS;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.DYNAMIC_VOLUME_CODES;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.DYNAMIC_VOLUME_COMMANDS;
            } else if (RemoteState.lastStoredCode > 1200 && RemoteState.lastStoredCode < 1300) {
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
            } else if (RemoteState.lastStoredCode > 1100 && RemoteState.lastStoredCode < 1200) {
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
            } else if (RemoteState.lastStoredCode > 800 && RemoteState.lastStoredCode < 1100) {
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS = ValueSelectActivity.TIME_OF_DAY_LABELS;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES = ValueSelectActivity.TIME_OF_DAY_CODES;
                ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS = ValueSelectActivity.TIME_OF_DAY_COMMANDS;
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF014" + e);
        }
    }

    /* Value after "PSMODE:" or else "MS"; "" when none is found. */
    public static String parsePsMode(String reply) {
        String mode;
        try {
            mode = BaseFunctions.substringBetween(reply, "PSMODE:", " ", false);
            // substringBetween gives "" (never null) when PSMODE: is missing, so "MS" is tried next.
            if (mode.length() < 2) {
                mode = BaseFunctions.substringBetween(reply, "MS", " ", false);
            }

            // A reply without a mode gives "", which setName refuses, so the slot keeps the last
            // reported mode.
            if (mode == null) {
                mode = "MUSIC";

            } else if (mode.length() < 2) {
                mode = "";
            }

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "DNF009" + e);
            // Any exception falls back to "MUSIC", not to an empty string.
            mode = "MUSIC";
        }

        return mode;
    }
}
