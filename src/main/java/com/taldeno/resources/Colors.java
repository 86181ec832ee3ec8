/*
 * Seven int constants with values 0x7f050000 through 0x7f050006, each used once; COLOR_1 is the
 * lowest and COLOR_3 the highest.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Colors {
    public final static int COLOR_1 = 0x7f050000;
    public final static int COLOR_2 = 0x7f050005;
    public final static int COLOR_3 = 0x7f050006;
    public final static int COLOR_4 = 0x7f050003;
    public final static int COLOR_5 = 0x7f050002;
    public final static int COLOR_6 = 0x7f050001;
    public final static int COLOR_7 = 0x7f050004;
}
