package com.taldeno.basefunctions;

/**
 * Display and device data shared by the library and the app. BaseFunctions fills the display
 * fields (setDisplayMode, setScreenSize) and device_ip (detectIpAddress); the app's
 * AppState.loadSettings sets landscape.
 */
public final class BaseFunctionsData {
	/** Offset handed to BaseFunctions.setOffset when the app starts. */
	public static final int OFFSET = 0;

	public static int display_width = 0;
	public static int display_height = 0;
	public static int display_density = 0;
	public static int dsp_mode = 0;
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static String screen_dimensions = "";
	public static String device_ip = "0.0.0.0";
	/** Set by BaseFunctions.setOffset and setExtraOffset. */
	public static int display_offset = 0;
	public static int extra_offset = 0;

	/** The app runs in landscape orientation. */
	public static boolean landscape = false;

	private BaseFunctionsData() {
	}
}
