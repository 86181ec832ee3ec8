/*
 * Base Fragment that owns an optional AdMob banner. addAdView creates the AdView, adds it to a
 * given layout and requests an ad through loadAd. The pause, resume and destroy callbacks pass on
 * to that view when it exists. getAdHeight turns a banner size into a pixel height. Each ad call
 * sits in a try block, so its exceptions are logged or dropped rather than passed to the caller.
 */
package common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class BaseFragment extends Fragment {

	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Id given to every banner view that addAdView creates.
	 */
	public static final int AD_VIEW_ID = 987654321;
	public static final int STATUS_ON = 1;
	public static final int STATUS_OFF = 0;

	//--- advertising
	//--- ANZEIGENBANNER IMPLEMENTIEREN
	public AdView adView;


	@Override
	public void onDestroy() {
		// The ad view is destroyed before the superclass call. A failure there is swallowed, so
		// super.onDestroy still runs.
		try {
			if (adView != null) {
				adView.destroy();
			}
		}
		catch (Exception e) {
		}

		try {
			super.onDestroy();
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "SA025" + e);
		}
	}


	/**
	 * Returns pixels: 95 dp for LEADERBOARD and 55 dp for any other size, converted with the
	 * display density. For example, density 2.0 gives 190 or 110. On an error the unconverted
	 * value 50 is returned.
	 */
	public final int getAdHeight(AdSize adSize) {
		int result = 55;
		try {
			if (adSize == AdSize.SMART_BANNER) {
			}
			result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (adSize == AdSize.LEADERBOARD) ? 95 : result, getResources().getDisplayMetrics());
		}
		catch(Exception e) {
			Log.e("REMOTECONTROL", "BSEF003A" + e);
			result = 50;
		}
		return result;
	}


	/*-----------------------------------------------------------------------
	 *--- ANZEIGENBANNER IMPLEMENTIEREN
	 *-----------------------------------------------------------------------
	 */
	public final void addAdView(LinearLayout layout, AdSize adSize) {
		try {
			// Create the adView.
			adView = new AdView(getActivity());
			adView.setId(AD_VIEW_ID);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setAdSize(adSize);

			layout.addView(adView);
			// The ad is loaded only after the view is attached and has its id, unit and size.
			// Calling loadAd while adView is null throws inside its try, and the error is only
			// logged.
			loadAd();
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "SA027" + e);
		}
	}

	/*-----------------------------------------------------------------------
	 *--- ANZEIGENBANNER IMPLEMENTIEREN
	 *-----------------------------------------------------------------------
	 */
	public final void loadAd() {
		try {
			Bundle extras = new Bundle();
			// These network extras set the background, border and top background colors to the
			// same hex value.
			extras.putString("color_bg", "282828");
			extras.putString("color_border", "282828");
			extras.putString("color_bg_top", "282828");
			AdMobExtras adextras = new AdMobExtras(extras); 

			// Requests from the emulator and from each listed device id are marked as test
			// requests.
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.addTestDevice("719BC60773CF3DA795486F66CEF9F4E5")
			.addTestDevice("CD414EE21E48E92674AF66E758418B37")
			.addTestDevice("C4CE943CCC773E17E806137F9201023D")
			.addTestDevice("EC4CCE9DFEA80B79E0B8C612B2E1BC5C")
			.addTestDevice("BA2712AD91FBC06E24C84DBA7AF7473B")
			.addTestDevice("2769B1766B2D27B059F82CB6EE0AA751")
			.addTestDevice("1A5D7F0C37C6C7BF2F01A4F14092EC3D")
			.addTestDevice("A23185A749D285A69735D2EEE52426A4")
			.addTestDevice("1A568A5B66E94834C77AA1DD76BFD8B8")
			.addTestDevice("F05F5C3B45F3E29D8C27AD38B2B8A009")
			.addNetworkExtras(adextras)
			.build();
			adView.loadAd(adRequest);
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "SA028" + e);
		}
	}

	/**
	 *-----------------------------------------------------------------------
	 *--- ANZEIGENBANNER IMPLEMENTIEREN
	 */
	@Override
	public void onPause() {
		// The banner pauses before super.onPause, while onResume resumes it after super.onResume,
		// the reverse order.
		try {
			if (adView != null) {
				adView.pause();
			}
		}
		catch (Exception e) {
		}

		super.onPause();
	}

	/**
	 *-----------------------------------------------------------------------
	 *--- ANZEIGENBANNER IMPLEMENTIEREN
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			if (adView != null) {
				adView.resume();
			}
		}
		catch (Exception e) {
		}
	}


}
