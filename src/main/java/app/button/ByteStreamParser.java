/*
 * Parses a byte stream, one byte per call, into an array of ParseSlot objects. slots[0] is the
 * shared parser block: its state, currentIndex, position and count drive every step, while the
 * text goes into the slot named by the stream. Each line is the header "NSE", a slot digit from 0
 * to 8, a flags byte for kinds other than 0 and 8, and then text; after nine completed lines
 * parseStreamByte returns 4. resetSlots returns the machine to its header state, and the selection
 * helpers move the selected mark (flags 8) among the slots. Every method catches and logs its own
 * exceptions.
 */
package app.button;

import android.util.Log;

import common.AppState;

public final class ByteStreamParser {

    /**
     * moveSelection and findNeighbourSlot compare direction against these two values; any other
     * value makes moveSelection reapply the current choice and findNeighbourSlot return -1.
     */
    public static final int DIRECTION_BACK = 0;
    public static final int DIRECTION_FORWARD = 1;

    // ParseSlot management
    public static void resetSlots(ParseSlot[] slots) {
        // Resets the header state and target index of every slot, then clears its data. Each slot
        // has its own catch, so a failing slot is logged and the remaining slots are still reset.
        try {
            int j = 0;
            while (j < slots.length) {
                ParseSlot slot = slots[j];
                try {
                    slot.currentIndex = 0;
                    slot.state = 0;
                    slot.pending = false;
                    slot.clear();
                } catch (Exception e) {
                    Log.e("REMOTECONTROL", "NSD005" + e);
                }
                j++;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "NSF007" + ex);
        }
    }

    /**
     * Returns the index of the first slot whose flags have the 8 bit set, slots[0] included, or -1
     * when none has it or the scan throws.
     */
    public static int findReadySlot(ParseSlot[] slots) {
        int k = 0;
        try {
            while (k < slots.length) {
                if (slots[k].isSelected()) {
                    return k;
                }
                k++;
            }
            return -1;

        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF004" + e);
            k = -1;
        }
        return k;
    }

    /**
     * "NSE": accumulate parsing state in slots[0].
     *
     * @return  0 - header byte accepted
     *   -1 - invalid / abort
     *    1 - slot number read
     *    2 - first field byte read
     *    3 - text byte read
     *    4 - all 9 lines loaded
     */
    public static int parseStreamByte(int inputByte, ParseSlot[] slots) {
        int result;
        try {
            if (inputByte == 78 && slots[0].state == 0) { // 'N'
                slots[0].state++;
                result = 0;


            } else if (inputByte == 83 && slots[0].state == 1) { // 'S'
                slots[0].state++;
                result = 0;

            } else if (inputByte == 69 && slots[0].state == 2) { // 'E'
                slots[0].state++;
                result = 0;

            } else {
                // Header bytes must arrive in order from state 0, and a wrong byte in states 0 to
                // 2 resets to 0. So "NNSE" fails: the second N resets the state, and the S that
                // follows is then rejected too.
                if (slots[0].state < 3) {
                    slots[0].state = 0;
                    result = -1;

                } else if (slots[0].state == 3) {

                    // getNumericValue maps '0'..'9' to 0..9, letters to 10 and up, and other
                    // characters to -1, so only '0'..'8' pass. The digit indexes slots directly,
                    // so the array needs at least nine entries; with fewer, the index fails and
                    // the catch returns -1.
                    int digit = Character.getNumericValue((char) inputByte);
                    if (digit < 0 || digit > 8) {

                        // State stays 3 on rejection, so the next byte is again read as the slot
                        // digit.
                        result = -1;
                    } else {
                        // Slot 0 starts a new set. Clearing every slot, slots[0] included, zeroes
                        // the line count and write position, while state and currentIndex survive.
                        if (digit == 0) {
                            try {
                                int i = 0;
                                while (i < slots.length) {
                                    slots[i].clear();
                                    i++;
                                }
                            } catch (Exception e) {
                                Log.e("REMOTECONTROL", "NSF006" + e);
                            }
                        }

                        slots[0].currentIndex = digit;
                        slots[slots[0].currentIndex].kind = digit;
                        slots[0].state++;
                        result = 1;
                    }

                } else {
                    // Kinds 0 and 8 have no flags byte, so their first byte after the digit is
                    // already text.
                    boolean hasFlagsByte;
                    if (slots[slots[0].currentIndex].kind == 0 || slots[slots[0].currentIndex].kind == 8)
                        hasFlagsByte = false;
                    else
                        hasFlagsByte = true;
                    if (slots[0].state == 4) {

                        if (hasFlagsByte) {

                            slots[slots[0].currentIndex].flags = inputByte;
                        } else {

                            appendByte(slots, inputByte);
                        }
                        slots[0].state++;
                        result = 2;

                    } else if (slots[0].state == 5) {

                        appendByte(slots, inputByte);
                        int BUFFER_SIZE = 100;
                        // A line ends when position reaches 95, which is always after 95 text
                        // bytes. For flagged kinds the flags byte does not advance position; for
                        // kinds 0 and 8 the state-4 byte is the first of the 95.
                        if (slots[0].position >= BUFFER_SIZE - 5) {

                            ParseSlot slot = slots[slots[0].currentIndex];
                            try {
                                // Text is decoded only up to the first NUL. A line with no NUL
                                // (nullPos -1), or with a NUL at position 0, gives empty text.
                                if (slot.nullPos <= 0) {
                                    slot.text = "";
                                } else {
                                    slot.text = new String(slot.rawBytes, 0, slot.nullPos, "UTF-8").trim();
                                }
                            } catch (Exception e) {
                                Log.e("REMOTECONTROL", "NSD001" + e);
                            }

                            logSlot(slots, slots[0].currentIndex);
                            slots[0].count++;
                            slots[0].position = 0;
                            // Back to state 0, so the next line needs its own NSE header and
                            // digit.
                            slots[0].state = 0;
                            // count is not reset here. The ninth completed line, and any line
                            // after it, returns 4 until a slot-0 line or resetSlots clears the
                            // count.
                            if (slots[0].count >= 9) {
                                return 4;
                            }
                        }
                        result = 3;


                    } else {
                        result = -1;
                    }
                }

            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF001" + e);
            result = -1;
        }
        return result;
    }

    /**
     * Append the current input byte to the active ParseSlot's buffer.
     */
    private static void appendByte(ParseSlot[] slots, int b) {
        try {
            // The write position lives in slots[0], while the bytes go to the active slot. A NUL
            // is stored as a space, and only the position of the first NUL is recorded.
            int idx = slots[0].currentIndex;
            int pos = slots[0].position;
            if (b != 0) {

                slots[idx].rawBytes[pos] = (byte) b;
            } else {

                slots[idx].rawBytes[pos] = 32;
                if (slots[idx].nullPos == -1) {

                    slots[idx].nullPos = slots[0].position;
                }
            }
            slots[0].position++;
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF002" + e);
        }
    }

    /**
     * Clears every slot with the same loop parseStreamByte runs for a slot-0 line; state and
     * currentIndex are left as they are.
     */
    private static void clearSlots(ParseSlot[] slots) {
        try {
            int i = 0;
            while (i < slots.length) {
                slots[i].clear();
                i++;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "NSF006" + ex);
        }
    }

    private static void logSlot(ParseSlot[] slots, int slotIndex) {
        try {
            // Nothing is built unless debug logging is on; each entry shows the slot's kind,
            // flags, nullPos and text.
            if (AppState.debugEnabled) {
                String msg = " NSE" + slots[slotIndex].kind + " Byte: " + slots[slotIndex].flags
                        + " \tNullpos: " + slots[slotIndex].nullPos
                        + " \tText:<" + slots[slotIndex].text + ">";
                AppState.log(8, msg);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF009" + e);
        }
    }

    private static void logAllSlots(ParseSlot[] slots) {
        try {
            if (AppState.debugEnabled) {
                int len = slots.length;
                int i = 0;
                while (i < len) {
                    logSlot(slots, i);
                    i++;
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF008" + e);
        }
    }

    public static void moveSelection(ParseSlot[] slots, int direction) {
        try {
            // Selection cycles over slots 1 to 6. Moving past 6 wraps to 1, and any result of 0 or
            // less lands on 6, as when moving back from 1 or when nothing is selected (-1). For
            // example, 6 forward gives 7, which becomes 1.
            int target = 6;
            int active = findReadySlot(slots);
            if (direction == DIRECTION_FORWARD) {
                active++;
            }
            if (direction == DIRECTION_BACK) {
                active--;
            }

            if (active > 6) {
                active = 1;
            }
            if (active > 0) {
                target = active;
            }
            // Every slot from 1 upward is rewritten: the target gets 8 and all others get 1, slots
            // 7 and 8 included. slots[0] keeps its flags.
            for (int k = 1; k < slots.length; k++) {
                slots[k].flags = (k == target) ? 8 : 1;
            }
        } catch (Exception ex) {
            Log.e("REMOTECONTROL", "NSF003" + ex);
        }
    }

    /**
     * Scans from the slot next to anchor, either toward the front (stopping before slot 0) or
     * toward the end. It skips slots whose flags are 0 and returns the first other slot. For
     * example, anchor 4 going back, with slot 3 at 0 and slot 2 at 1, gives 2.
     */
    public static int findNeighbourSlot(ParseSlot[] slots, int direction, int anchor) {
        int result;
        try {
            if (direction == DIRECTION_BACK) {
                int p = anchor - 1;
                while (p > 0) {
                    if (slots[p].flags == 0) {
                        p--;
                        continue;
                    }
                    return p;
                }
            }
            if (direction == DIRECTION_FORWARD) {
                int p = anchor + 1;
                while (p < slots.length) {
                    if (slots[p].flags == 0) {
                        p++;
                        continue;
                    }
                    return p;
                }
            }
            return -1;


        } catch (Exception e) {
            Log.e("REMOTECONTROL", "NSF005" + e);
            result = -1;
        }
        return result;
    }

}
