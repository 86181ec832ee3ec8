/*
 * Six int constants in which ARRAY_n holds 0x7f030000 plus n minus one, so the values run without
 * gaps from 0x7f030000 through 0x7f030005.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Arrays {
    public final static int ARRAY_1 = 0x7f030000;
    public final static int ARRAY_2 = 0x7f030001;
    public final static int ARRAY_3 = 0x7f030002;
    public final static int ARRAY_4 = 0x7f030003;
    public final static int ARRAY_5 = 0x7f030004;
    public final static int ARRAY_6 = 0x7f030005;
}
