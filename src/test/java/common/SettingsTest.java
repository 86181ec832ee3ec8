/*
 * Checks that loadSettings applies a saved pos_str to the static input table and sets the
 * landscape flag from the saved preference. Entry k of the #-separated string is the position of
 * INPUT_TABLE row k + 1, so entry 0 moves row 1 and entry 11 moves row 12.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.button.ButtonLookup;
import app.button.RemoteConstants;

import com.taldeno.basefunctions.BaseFunctionsData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** loadSettings: the saved button positions and the orientation change bit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Fifteen positions, one per table row from row 1; a 0 keeps that row off the page.
	 */
	private static final String DEFAULT_POSITIONS = "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#";

	@After
	public void tearDown() {
		// The table and the landscape flag are static, so they are put back for tests that run
		// later in the same process.
		ButtonLookup.put(RemoteConstants.INPUT_TABLE, DEFAULT_POSITIONS);
		BaseFunctionsData.landscape = false;
	}

	@Test
	public void savedPositionsAndOrientationAreApplied() {
		AppState app = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
		assertEquals(DEFAULT_POSITIONS, ButtonLookup.serialize(RemoteConstants.INPUT_TABLE));
		// SAT (row 1) and AUX (row 12) have traded places
		String swapped = "9#2#3#4#5#6#0#0#0#7#8#1#0#0#0#";
		PreferenceManager.getDefaultSharedPreferences(app.context).edit().putString("pos_str", swapped)
				.putBoolean("landscape", true).commit();

		// Bit 0 is set on this first load, called with true while the flag was false and landscape
		// was saved, and clear on the second load below.
		assertEquals(1, app.loadSettings(true) & 1);
		assertEquals(9, RemoteConstants.INPUT_TABLE[1].position);
		assertEquals(1, RemoteConstants.INPUT_TABLE[12].position);
		assertEquals(swapped, ButtonLookup.serialize(RemoteConstants.INPUT_TABLE));
		assertTrue(BaseFunctionsData.landscape);
		assertEquals(0, app.loadSettings(false) & 1);
	}
}
