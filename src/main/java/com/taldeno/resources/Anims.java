/*
 * Six int constants in which ANIM_n holds 0x7f040000 plus n minus one, so the values run without
 * gaps from 0x7f040000 to 0x7f040005.
 */
package com.taldeno.resources;

/**
 * Resource id constants.
 */
public final class Anims {
    public final static int ANIM_1 = 0x7f040000;
    public final static int ANIM_2 = 0x7f040001;
    public final static int ANIM_3 = 0x7f040002;
    public final static int ANIM_4 = 0x7f040003;
    public final static int ANIM_5 = 0x7f040004;
    public final static int ANIM_6 = 0x7f040005;
}
