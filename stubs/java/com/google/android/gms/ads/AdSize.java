// Stand-in for the ad network's banner sizes (see AdView): the two sizes the app names.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);
	public static final AdSize LEADERBOARD = new AdSize(90);

	final int height;

	private AdSize(int heightDp) {
		height = heightDp;
	}
}
