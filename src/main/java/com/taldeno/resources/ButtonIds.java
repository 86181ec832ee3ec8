/*
 * Fourteen int constants share the high half 0x7f09, and their low halves cover 0x0000 to 0x000d
 * once each; BUTTON_ID_3 holds the lowest value and BUTTON_ID_8 the highest, so the names do not
 * follow value order.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class ButtonIds {
    public final static int BUTTON_ID_1 = 0x7f090006;
    public final static int BUTTON_ID_10 = 0x7f090009;
    public final static int BUTTON_ID_11 = 0x7f090002;
    public final static int BUTTON_ID_12 = 0x7f090003;
    public final static int BUTTON_ID_13 = 0x7f090004;
    public final static int BUTTON_ID_14 = 0x7f090005;
    public final static int BUTTON_ID_2 = 0x7f090007;
    public final static int BUTTON_ID_3 = 0x7f090000;
    public final static int BUTTON_ID_4 = 0x7f090001;
    public final static int BUTTON_ID_5 = 0x7f09000a;
    public final static int BUTTON_ID_6 = 0x7f09000b;
    public final static int BUTTON_ID_7 = 0x7f09000c;
    public final static int BUTTON_ID_8 = 0x7f09000d;
    public final static int BUTTON_ID_9 = 0x7f090008;
}
