package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Styles {
    /**
     * This is the only constant here; callers get its value inlined at compile time.
     */
    public final static int STYLE_1 = 0x7f080000;
}
