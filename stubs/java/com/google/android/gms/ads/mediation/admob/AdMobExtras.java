// Stand-in for the ad network's extras (see com.google.android.gms.ads.AdView).
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
	public AdMobExtras(Bundle extras) {
	}
}
