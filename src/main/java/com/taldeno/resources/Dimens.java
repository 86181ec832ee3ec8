/*
 * Twenty-eight int constants under the high half 0x7f07, whose low halves fill 0x0000 to 0x001b
 * with no gap and no repeat. Value order does not follow the name suffix: DIMEN_2 holds the lowest
 * value and DIMEN_28 the highest.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Dimens {
    public final static int DIMEN_1 = 0x7f070009;
    public final static int DIMEN_10 = 0x7f070005;
    /**
     * DIMEN_11 and DIMEN_12 hold 0x7f070018 and 0x7f070019, while DIMEN_13 holds the lower
     * 0x7f070017, one of several places where consecutive names break value order.
     */
    public final static int DIMEN_11 = 0x7f070018;
    public final static int DIMEN_12 = 0x7f070019;
    public final static int DIMEN_13 = 0x7f070017;
    public final static int DIMEN_14 = 0x7f07000f;
    public final static int DIMEN_15 = 0x7f07000a;
    public final static int DIMEN_16 = 0x7f070010;
    public final static int DIMEN_17 = 0x7f07000c;
    public final static int DIMEN_18 = 0x7f07000b;
    public final static int DIMEN_19 = 0x7f07000e;
    public final static int DIMEN_2 = 0x7f070000;
    public final static int DIMEN_20 = 0x7f07000d;
    public final static int DIMEN_21 = 0x7f070014;
    public final static int DIMEN_22 = 0x7f070013;
    public final static int DIMEN_23 = 0x7f070012;
    public final static int DIMEN_24 = 0x7f070011;
    public final static int DIMEN_25 = 0x7f070015;
    public final static int DIMEN_26 = 0x7f070016;
    public final static int DIMEN_27 = 0x7f07001a;
    public final static int DIMEN_28 = 0x7f07001b;
    public final static int DIMEN_3 = 0x7f070002;
    public final static int DIMEN_4 = 0x7f070003;
    public final static int DIMEN_5 = 0x7f070001;
    public final static int DIMEN_6 = 0x7f070008;
    public final static int DIMEN_7 = 0x7f070004;
    public final static int DIMEN_8 = 0x7f070006;
    public final static int DIMEN_9 = 0x7f070007;
}
