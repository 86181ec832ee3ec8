/*
 * Holds 38 int constants that share the high half 0x7f01, with low halves that cover 0x0000
 * through 0x0025, each value used once. They are static final primitives with constant
 * initializers, so any class that reads one copies the number in when it is compiled, and a
 * changed value reaches that class only after it is recompiled. Fields are listed in text order of
 * their names, not by suffix or by value.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Attrs {
    public final static int ATTR_1 = 0x7f010000;
    /**
     * ATTR_10 holds 0x7f010008, while ATTR_14 holds the lower 0x7f010005, so the number in a name
     * is no guide to its value or its order.
     */
    public final static int ATTR_10 = 0x7f010008;
    public final static int ATTR_11 = 0x7f010009;
    public final static int ATTR_12 = 0x7f01000a;
    public final static int ATTR_13 = 0x7f01000b;
    public final static int ATTR_14 = 0x7f010005;
    public final static int ATTR_15 = 0x7f010017;
    public final static int ATTR_16 = 0x7f010019;
    public final static int ATTR_17 = 0x7f010018;
    public final static int ATTR_18 = 0x7f010004;
    public final static int ATTR_19 = 0x7f010003;
    public final static int ATTR_2 = 0x7f010001;
    public final static int ATTR_20 = 0x7f01000c;
    public final static int ATTR_21 = 0x7f010006;
    public final static int ATTR_22 = 0x7f010020;
    public final static int ATTR_23 = 0x7f010022;
    public final static int ATTR_24 = 0x7f010021;
    public final static int ATTR_25 = 0x7f01001f;
    public final static int ATTR_26 = 0x7f010024;
    public final static int ATTR_27 = 0x7f010023;
    public final static int ATTR_28 = 0x7f01001e;
    public final static int ATTR_29 = 0x7f01000d;
    public final static int ATTR_3 = 0x7f010002;
    public final static int ATTR_30 = 0x7f010015;
    public final static int ATTR_31 = 0x7f01000e;
    public final static int ATTR_32 = 0x7f01000f;
    public final static int ATTR_33 = 0x7f010010;
    public final static int ATTR_34 = 0x7f010011;
    public final static int ATTR_35 = 0x7f010012;
    public final static int ATTR_36 = 0x7f010013;
    public final static int ATTR_37 = 0x7f010025;
    public final static int ATTR_38 = 0x7f010014;
    public final static int ATTR_4 = 0x7f010016;
    public final static int ATTR_5 = 0x7f01001d;
    public final static int ATTR_6 = 0x7f01001a;
    public final static int ATTR_7 = 0x7f01001c;
    public final static int ATTR_8 = 0x7f01001b;
    public final static int ATTR_9 = 0x7f010007;
}
