/*
 * Thirty-seven int constants in which DRAWABLE_n equals 0x7f020000 plus n minus one, so the values
 * run without gaps from 0x7f020000 to 0x7f020024. Here the suffix does predict the value, even
 * though the fields appear in text order of their names. Each is a compile-time constant, so code
 * compiled against this class embeds the number itself.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Drawables {
    public final static int DRAWABLE_1 = 0x7f020000;
    /**
     * DRAWABLE_10 is 0x7f020000 + 9 = 0x7f020009; it sits between DRAWABLE_1 and DRAWABLE_11 only
     * because of text ordering.
     */
    public final static int DRAWABLE_10 = 0x7f020009;
    public final static int DRAWABLE_11 = 0x7f02000a;
    public final static int DRAWABLE_12 = 0x7f02000b;
    public final static int DRAWABLE_13 = 0x7f02000c;
    public final static int DRAWABLE_14 = 0x7f02000d;
    public final static int DRAWABLE_15 = 0x7f02000e;
    public final static int DRAWABLE_16 = 0x7f02000f;
    public final static int DRAWABLE_17 = 0x7f020010;
    public final static int DRAWABLE_18 = 0x7f020011;
    public final static int DRAWABLE_19 = 0x7f020012;
    public final static int DRAWABLE_2 = 0x7f020001;
    public final static int DRAWABLE_20 = 0x7f020013;
    public final static int DRAWABLE_21 = 0x7f020014;
    public final static int DRAWABLE_22 = 0x7f020015;
    public final static int DRAWABLE_23 = 0x7f020016;
    public final static int DRAWABLE_24 = 0x7f020017;
    public final static int DRAWABLE_25 = 0x7f020018;
    public final static int DRAWABLE_26 = 0x7f020019;
    public final static int DRAWABLE_27 = 0x7f02001a;
    public final static int DRAWABLE_28 = 0x7f02001b;
    public final static int DRAWABLE_29 = 0x7f02001c;
    public final static int DRAWABLE_3 = 0x7f020002;
    public final static int DRAWABLE_30 = 0x7f02001d;
    public final static int DRAWABLE_31 = 0x7f02001e;
    public final static int DRAWABLE_32 = 0x7f02001f;
    public final static int DRAWABLE_33 = 0x7f020020;
    public final static int DRAWABLE_34 = 0x7f020021;
    public final static int DRAWABLE_35 = 0x7f020022;
    public final static int DRAWABLE_36 = 0x7f020023;
    /**
     * DRAWABLE_37 holds the highest value, 0x7f020024, which is 36 above the base, so the next
     * unused value in the run is 0x7f020025.
     */
    public final static int DRAWABLE_37 = 0x7f020024;
    public final static int DRAWABLE_4 = 0x7f020003;
    public final static int DRAWABLE_5 = 0x7f020004;
    public final static int DRAWABLE_6 = 0x7f020005;
    public final static int DRAWABLE_7 = 0x7f020006;
    public final static int DRAWABLE_8 = 0x7f020007;
    public final static int DRAWABLE_9 = 0x7f020008;
}
