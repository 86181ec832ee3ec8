/*
 * Opens SettingActivity under Robolectric against the application's AppState and checks what each
 * preference shows and does. It covers list summaries, the values loadSettings reads back, the
 * about dialog, clearing the XML cache, the device and receiver info, the landscape switch,
 * resetting the input button layout and stopping the media server. Actions go through click, which
 * calls a preference's click listener directly and runs the main looper, and then confirm, which
 * presses OK on the latest dialog. Tests that need certain state write it to AppState or
 * preferences before open, so the screen reads it when it is built.
 */
package setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import app.button.ButtonLookup;
import app.button.RemoteConstants;
import app.upnp.UpnpDevice;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;

import common.AppState;
import common.FileHandling;
import common.PocketApp;

import dialogs.AboutDialog;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ServerService;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Taken from the application in setUp; tests set its fields before open so the screen reads
	 * them.
	 */
	private AppState state;

	@Before
	public void setUp() {
		BaseFunctions.setDisplayMode(RuntimeEnvironment.getApplication(), 1);
		state = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
	}

	/**
	 * setup runs create, start and resume, so preferences and their summaries exist before any
	 * lookup.
	 */
	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Clicks a preference and, when a question comes, answers it with OK. */
	private static void click(SettingActivity screen, String key) {
		Preference preference = screen.findPreference(key);
		// Calls the listener directly, so the preference must have one set or this throws a
		// NullPointerException.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		// The latest dialog must be the question dialog; otherwise findViewById finds no OK
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.question_btn_ok_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence summary(SettingActivity screen, String key) {
		return screen.findPreference(key).getSummary();
	}

	@Test
	public void eachListShowsItsChosenEntryAndFollowsAChange() {
		SettingActivity screen = open();
		// Each summary is the title followed by the chosen entry in parentheses, here the
		// defaults.
		assertEquals("Dim the screen after (1 minute)", summary(screen, "dimtimeout"));
		assertEquals("Stop the media server after (10 minutes)", summary(screen, "servertimeout"));
		assertEquals("Volume step (0 to 98)", summary(screen, "volume"));
		assertEquals("Colour theme (Grey)", summary(screen, "color"));
		assertEquals("SAT input (SAT/CBL)", summary(screen, "input_sat"));
		assertEquals("AUX input (AUX1)", summary(screen, "input_aux"));
		assertEquals("Favourites button (Favourites 1 to 3)", summary(screen, "input_favorites"));

		((ListPreference) screen.findPreference("dimtimeout")).setValue("300000");
		assertEquals("Dim the screen after (5 minutes)", summary(screen, "dimtimeout"));
	}

	@Test
	public void theChosenValuesAreWhatTheirReadersTake() {
		SettingActivity screen = open();
		String[][] choices = { { "dimtimeout", "300000" }, { "volume", "DB" }, { "color", "blue" }, { "input_sat", "SISAT" },
				{ "input_aux", "SIV.AUX" }, { "input_favorites", "FAVORITES5" }, { "servertimeout", "3600000" } };
		for (String[] choice : choices)
			((ListPreference) screen.findPreference(choice[0])).setValue(choice[1]);
		// Reloads the values just chosen, so each assertion checks what a reader takes from them,
		// e.g. "blue" becomes 0xff0000ff.
		state.loadSettings(false);
		assertEquals(300000, AppState.dimTimeout);
		assertTrue(state.showDecibels);
		assertEquals(0xff0000ff, AppState.themeColor);
		// The SAT and AUX choices replace the commands of the INPUT_TABLE rows whose ids are 8 and
		// 6.
		assertEquals("SISAT", RemoteConstants.INPUT_TABLE[ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 8)].command);
		assertEquals("SIV.AUX", RemoteConstants.INPUT_TABLE[ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 6)].command);
		assertEquals("FAVORITES5", state.favoritesSetting);
		// servertimeout is read straight from preferences with the default "600000", not from
		// state.
		assertEquals(3600000, Integer.parseInt(BaseFunctions.getStringPreference("servertimeout", "600000", screen)));
	}

	@Test
	public void aboutOpens() {
		SettingActivity screen = open();
		click(screen, "info");
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertTrue(about.isShowing());
	}

	@Test
	public void clearingTheXmlCacheEmptiesIt() throws Exception {
		File cache = new File(FileHandling.getDownloadDirectory("Xml"));
		File device = new File(cache, "uuid-1");
		device.mkdirs();
		new File(device, "description.xml").createNewFile();
		// A subdirectory holding a file plus a top-level file; cleanup must remove both to leave
		// the cache empty.
		new File(cache, "scpd.xml").createNewFile();

		SettingActivity screen = open();
		click(screen, "cleanup_xml");
		confirm();
		assertEquals(0, cache.list().length);
	}

	@Test
	public void deviceAndReceiverInfoShowRealValues() {
		state.uiid = "uuid-7";
		state.mediaServerIp = "127.0.0.1";
		// Without a selected device, the receiver summary reads "Not connected".
		assertEquals("Not connected", summary(open(), "receiverinfo"));

		UpnpDevice receiver = new UpnpDevice();
		receiver.friendlyName = "Living room";
		receiver.serialNumber = "127.0.0.1";
		state.selectedDevice = receiver;
		SettingActivity screen = open();
		assertEquals("Living room\nIP: 127.0.0.1\nSN: 127.0.0.1", summary(screen, "receiverinfo"));
		String device = summary(screen, "deviceinfo").toString();
		// startsWith is used because more lines follow; the display and density values are those
		// of the default Robolectric screen.
		assertTrue(device, device.startsWith("Uiid:uuid-7\nDisplay: 320x470 (320x470)\nDensity: 160\nMediaServer IP: 127.0.0.1"));
	}

	@Test
	public void landscapeIsOffOnASmallScreen() {
		// The default qualifiers give a small screen, where landscape stays disabled.
		assertFalse(open().findPreference("landscape").isEnabled());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void landscapeIsOnOnALargeScreen() {
		BaseFunctions.setDisplayMode(RuntimeEnvironment.getApplication(), 1);
		assertTrue(open().findPreference("landscape").isEnabled());
	}

	@Test
	public void buttonDefaultsResetTheInputLayout() {
		// Entries 1 and 7 are swapped compared with the defaults below.
		String swapped = "7#2#3#4#5#6#0#0#0#1#8#9#0#0#0#";
		BaseFunctions.putStringPreference("pos_str", swapped, RuntimeEnvironment.getApplication());
		// The swapped layout goes into the in-memory table as well, so the reset must restore both
		// the preference and the table.
		ButtonLookup.put(RemoteConstants.INPUT_TABLE, swapped);

		SettingActivity screen = open();
		click(screen, "btn_default");
		confirm();
		String defaults = "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#";
		assertEquals(defaults, PreferenceManager.getDefaultSharedPreferences(screen).getString("pos_str", ""));
		assertEquals(defaults, ButtonLookup.serialize(RemoteConstants.INPUT_TABLE));
	}

	@Test
	public void stoppingTheMediaServerStopsIt() throws Exception {
		// Disabled while no server instance exists.
		assertFalse(open().findPreference("stop_mediaserver").isEnabled());

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("DEVICE_IP", "127.0.0.1")
				.putString("DEVICE_PORT", String.valueOf(port)).commit();
		state.loadSettings(false);
		// The server binds the free port committed above, and the screen opened next sees a
		// running instance.
		Robolectric.buildService(ServerService.class).create();
		SettingActivity screen = open();
		assertTrue(screen.findPreference("stop_mediaserver").isEnabled());
		click(screen, "stop_mediaserver");
		confirm();
		assertNull(ServerService.getInstance());
		// The same screen disables the preference again once the server has stopped.
		assertFalse(screen.findPreference("stop_mediaserver").isEnabled());
	}
}
