/*
 * Forty-one int constants with the high half 0x7f0a, whose low halves fill 0x0000 to 0x0028 once
 * each. The fields appear in text order of their names and the suffixes do not track the values,
 * so neither can be derived from the other.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class ViewIds {
    /**
     * VIEW_ID_1 holds 0x7f0a0024 and VIEW_ID_2 holds 0x7f0a0028, the largest value here, while
     * VIEW_ID_3 holds the smallest, 0x7f0a0000.
     */
    public final static int VIEW_ID_1 = 0x7f0a0024;
    public final static int VIEW_ID_10 = 0x7f0a0012;
    public final static int VIEW_ID_11 = 0x7f0a0014;
    public final static int VIEW_ID_12 = 0x7f0a001b;
    public final static int VIEW_ID_13 = 0x7f0a001c;
    public final static int VIEW_ID_14 = 0x7f0a001d;
    public final static int VIEW_ID_15 = 0x7f0a0013;
    public final static int VIEW_ID_16 = 0x7f0a0015;
    public final static int VIEW_ID_17 = 0x7f0a0026;
    public final static int VIEW_ID_18 = 0x7f0a0007;
    public final static int VIEW_ID_19 = 0x7f0a0008;
    public final static int VIEW_ID_2 = 0x7f0a0028;
    public final static int VIEW_ID_20 = 0x7f0a0003;
    public final static int VIEW_ID_21 = 0x7f0a001f;
    public final static int VIEW_ID_22 = 0x7f0a0018;
    public final static int VIEW_ID_23 = 0x7f0a000e;
    public final static int VIEW_ID_24 = 0x7f0a0016;
    public final static int VIEW_ID_25 = 0x7f0a0002;
    public final static int VIEW_ID_26 = 0x7f0a0004;
    public final static int VIEW_ID_27 = 0x7f0a0009;
    public final static int VIEW_ID_28 = 0x7f0a0022;
    public final static int VIEW_ID_29 = 0x7f0a0021;
    public final static int VIEW_ID_3 = 0x7f0a0000;
    public final static int VIEW_ID_30 = 0x7f0a000a;
    public final static int VIEW_ID_31 = 0x7f0a0005;
    public final static int VIEW_ID_32 = 0x7f0a000d;
    public final static int VIEW_ID_33 = 0x7f0a0017;
    public final static int VIEW_ID_34 = 0x7f0a000b;
    public final static int VIEW_ID_35 = 0x7f0a0025;
    public final static int VIEW_ID_36 = 0x7f0a0023;
    public final static int VIEW_ID_37 = 0x7f0a0006;
    public final static int VIEW_ID_38 = 0x7f0a001e;
    public final static int VIEW_ID_39 = 0x7f0a001a;
    public final static int VIEW_ID_4 = 0x7f0a0001;
    public final static int VIEW_ID_40 = 0x7f0a0020;
    /**
     * VIEW_ID_41 takes 0x7f0a000f, from the middle of the range, so the highest suffix is not the
     * highest value; the first unused value after the run is 0x7f0a0029.
     */
    public final static int VIEW_ID_41 = 0x7f0a000f;
    public final static int VIEW_ID_5 = 0x7f0a0019;
    public final static int VIEW_ID_6 = 0x7f0a0010;
    public final static int VIEW_ID_7 = 0x7f0a0027;
    public final static int VIEW_ID_8 = 0x7f0a000c;
    public final static int VIEW_ID_9 = 0x7f0a0011;
}
