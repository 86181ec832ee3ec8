package com.taldeno.resources;

/**
 * Build flags.
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
