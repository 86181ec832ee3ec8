/*
 * Builds the settings screen from the setting resource, gives the action entries click handling,
 * and keeps each list preference's summary showing its chosen entry. onCreate finds every
 * preference by key, fills the device and receiver info summaries, sets the first list summaries,
 * and registers for shared-preference changes; onDestroy undoes that registration. A click either
 * acts at once (about dialog, finish, store page, closing a nested screen) or opens a
 * QuestionDialog whose tagged answer goes to handler. Errors are caught and logged under
 * per-method SA codes instead of being thrown.
 */
package setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import app.button.ButtonLookup;
import app.button.RemoteConstants;
import app.upnp.UpnpDevice;
import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.remotecontrol.R;
import common.AppState;
import common.FileHandling;
import common.PocketApp;
import dialogs.AboutDialog;
import dialogs.QuestionDialog;
import main.MainActivity;
import server.ServerService;

/**
 * Manage all settings<br>
 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	// Appstate
	private AppState appState;

	// Interface definition
	private Preference infoPreference;
	private Preference deviceInfoPreference;
	private Preference ratePreference;
	private Preference receiverInfoPreference;
	private Preference cleanupXmlPreference;
	private Preference btnDefaultPreference;
	/**
	 * Assigned in onCreate just before updateStopMediaServerState reads it, so that method must
	 * not run earlier.
	 */
	Preference stopMediaServerPreference;
	private ListPreference dimTimeoutPreference;
	private ListPreference serverTimeoutPreference;
	private ListPreference volumePreference;
	private ListPreference colorPreference;
	private ListPreference inputSatPreference;
	private ListPreference inputAuxPreference;
	private ListPreference inputFavoritesPreference;
	private Preference infoScreenBackPreference;
	private Preference serverScreenBackPreference;
	private Preference inputScreenBackPreference;
	private Preference backPreference;

	// The preferences
	private SharedPreferences preferences = null;

	// The input handler
	private Handler handler = new SettingHandler(this);

	/**
	 * Update the summary of a ListPreference<br>
	 * 
	 * @param preference
	 *            Instance of ListPreference
	 * @param id
	 *            the summary resource id
	 */
	private void setSummaryWithEntry(final ListPreference preference, final int id) {
		// The summary is the resource text followed by the current entry in brackets, for example
		// "Volume" and entry "High" give "Volume (High)". If the stored value matches no entry,
		// string concatenation prints "null".
		try {
			if (preference != null)
				preference.setSummary(getString(id) + " (" + preference.getEntry() + ")");
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA003" + e);
		}
	}

	/**
	 * Handle the cleanup answer: clear the Xml directory when confirmed<br>
	 * 
	 * @param info
	 *            The information result
	 */
	public static void clearXmlCache(final String info) {
		// A null info throws inside the try and is only logged.
		try {
			String dirName = null;
			// Only the exact answer "CLEANUPXML_OK" sets dirName to the Xml download directory.
			if (info.equals("CLEANUPXML_OK"))
				dirName = FileHandling.getDownloadDirectory("Xml");
			BaseFunctions.clearDirectory(dirName);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA010" + e);
		}

	}

	/**
	 * Enabled setting if media server is running<br>
	 */
	private void updateStopMediaServerState() {
		try {
			// With no running server the entry is greyed out and gets no click listener.
			// onPreferenceClick can then never see it.
			if (ServerService.getInstance() == null)
				stopMediaServerPreference.setEnabled(false);
			else
				stopMediaServerPreference.setOnPreferenceClickListener(this);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA004" + e);
		}
	}

	/**
	 * Dismiss the specified preference screen<br>
	 */
	private void dismissScreenDialog(final String key) {
		try {
			// A nested PreferenceScreen is shown as its own Dialog. getDialog is null while that
			// screen is not open, so the null checks make a back press on a closed screen do
			// nothing.
			final PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(key);
			if (preferenceScreen != null) {
				final Dialog dialog = preferenceScreen.getDialog();
				if (dialog != null)
					dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA009" + e);
		}

	}

	/**
	 * Update the Device information fields<br>
	 */
	private void updateDeviceInfo() {
		try {
			// The first pair of numbers is the display size and the bracketed pair is the screen
			// size, both read from BaseFunctionsData.
			final String info = "Uiid:" + appState.uiid
					+ "\nDisplay: "
					+ BaseFunctionsData.display_width
					+ "x"
					+ BaseFunctionsData.display_height
					+ " ("
					+ BaseFunctionsData.screen_width
					+ "x"
					+ BaseFunctionsData.screen_height
					+ ")"
					+ "\nDensity: "
					+ BaseFunctionsData.display_density
					+ "\nMediaServer IP: " + appState.mediaServerIp + "\nMediaServer PORT: " + appState.mediaServerPort;
			deviceInfoPreference.setSummary(info);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA005" + e);
		}

	}

	/**
	 * Update the Receiver information fields<br>
	 */
	private void updateReceiverInfo() {
		try {
			// A null receiver is shown as not connected rather than read field by field. The IP is
			// the one the telnet client connects to (TelnetClient.connect).
			final UpnpDevice receiver = appState.selectedDevice;
			// A missing selected device would otherwise throw on the field reads and leave the
			// summary unchanged.
			if (receiver == null)
				receiverInfoPreference.setSummary("Not connected");
			else {
				final String info = receiver.friendlyName + "\nIP: " + (receiver.selectedIndex == 1 ? appState.amplifierIp : receiver.serialNumber) + "\nSN: "
						+ receiver.serialNumber;
				receiverInfoPreference.setSummary(info);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA006" + e);
		}
	}

	/**
	 * Reset the default button positions<br>
	 */
	public final void resetDefaults() {
		try {
			// Reset defaults
			BaseFunctions.putStringPreference("pos_str", "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#", this);
			// The same 15-field, '#'-separated table goes to the stored "pos_str" preference and
			// to the in-memory INPUT_TABLE. Change both together so they agree after a restart.
			ButtonLookup.put(RemoteConstants.INPUT_TABLE, "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#");
			// The main screen opened this one (settingsCaller). If it is gone, the exception is
			// logged after both writes have already taken effect.
			((MainActivity) appState.settingsCaller).getMainFragment().refreshViews(null, null, null, null, true);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA011" + e);
		}
	}

	/**
	 * Every step runs in one try block. If any findPreference returns null, the
	 * NullPointerException skips all later setup, including the change-listener registration.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		try {
			// super.onCreate must come first, before the activity's preference hierarchy is used.
			super.onCreate(savedInstanceState);

			// Set the orientation
			setRequestedOrientation(!BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// Load the preferences from an XML resource
			addPreferencesFromResource(R.layout.setting);

			// Get appstate
			appState = ((PocketApp) getApplication()).getRemoteController();

			// Lookup all setting views
			infoPreference = findPreference("info");
			// Every preference that onPreferenceClick compares against must be assigned and given
			// this listener here.
			infoPreference.setOnPreferenceClickListener(this);
			cleanupXmlPreference = findPreference("cleanup_xml");
			cleanupXmlPreference.setOnPreferenceClickListener(this);
			btnDefaultPreference = findPreference("btn_default");
			btnDefaultPreference.setOnPreferenceClickListener(this);
			ratePreference = findPreference("rate");
			ratePreference.setOnPreferenceClickListener(this);
			backPreference = findPreference("back_id");
			backPreference.setOnPreferenceClickListener(this);
			infoScreenBackPreference = findPreference("info_preferencescreen_back_id");
			infoScreenBackPreference.setOnPreferenceClickListener(this);
			serverScreenBackPreference = findPreference("server_preferencescreen_back_id");
			serverScreenBackPreference.setOnPreferenceClickListener(this);
			inputScreenBackPreference = findPreference("input_preferencescreen_back_id");
			inputScreenBackPreference.setOnPreferenceClickListener(this);
			deviceInfoPreference = findPreference("deviceinfo");
			receiverInfoPreference = findPreference("receiverinfo");

			// Update all fields with information
			updateDeviceInfo();
			// The info summaries are filled only once, when the screen is created; later device or
			// server changes are not shown until it is reopened.
			updateReceiverInfo();

			// Update stop mediaserver setting
			stopMediaServerPreference = findPreference("stop_mediaserver");
			// The same key lookup and state check run once per creation; a server started or
			// stopped later does not change the entry while this screen is open.
			updateStopMediaServerState();

			// Get the listpreference views
			dimTimeoutPreference = (ListPreference) findPreference("dimtimeout");
			serverTimeoutPreference = (ListPreference) findPreference("servertimeout");
			volumePreference = (ListPreference) findPreference("volume");
			colorPreference = (ListPreference) findPreference("color");
			inputSatPreference = (ListPreference) findPreference("input_sat");
			inputAuxPreference = (ListPreference) findPreference("input_aux");
			inputFavoritesPreference = (ListPreference) findPreference("input_favorites");

			// Set the summary
			setSummaryWithEntry(dimTimeoutPreference, R.string.setting_dimtimeout_summary);
			// The first summaries are set here because the change listener only fires on later
			// edits.
			setSummaryWithEntry(serverTimeoutPreference, R.string.setting_servertimeout_summary);
			setSummaryWithEntry(volumePreference, R.string.setting_volume_summary);
			setSummaryWithEntry(colorPreference, R.string.setting_color_summary);
			setSummaryWithEntry(inputSatPreference, R.string.setting_input_sat_summary);
			setSummaryWithEntry(inputAuxPreference, R.string.setting_input_aux_summary);
			setSummaryWithEntry(inputFavoritesPreference, R.string.setting_input_favorites_summary);

			// Get the shared preferences
			preferences = PreferenceManager.getDefaultSharedPreferences(this);

			// Register the OnSharedPreferenceChangeListener
			preferences.registerOnSharedPreferenceChangeListener(this);

			// Only enable landscape setting for large screens
			findPreference("landscape").setEnabled(BaseFunctions.isLargeScreen());

		} catch (Exception e) {
			// A failure here can leave preferences null. onDestroy then hits a
			// NullPointerException that is logged as SA016.
			Log.e("REMOTECONTROL", "SA002" + e);
		}

	}

	@Override
	protected void onDestroy() {
		// preferences is null if onCreate failed before reaching getDefaultSharedPreferences; the
		// catch absorbs that case.
		try {
			// Registered in onCreate; a closed screen takes no more preference changes.
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA016" + e);
		}
		// Called outside the try, so the framework's own teardown always runs.
		super.onDestroy();
	}

	/**
	 * Dispatches by object identity against the fields set in onCreate. Returning true marks the
	 * click as handled; false is returned only after a logged exception.
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		try {
			// Check the identifiers
			if (preference == infoPreference)
				new AboutDialog(this).show();
			else if (preference == backPreference)
				SettingActivity.this.finish();
			else if (preference == cleanupXmlPreference) {
				// The tag identifies this question to SettingHandler. clearXmlCache acts only
				// on "CLEANUPXML_OK", so keep the tag and that string in step.
				new QuestionDialog(this, R.string.question_cleanup_xml_title, R.string.question_cleanup_xml_text, handler,
						"CLEANUPXML").show();
			} else if (preference == btnDefaultPreference) {
				// Each QuestionDialog receives the shared handler and a distinct tag, which lets
				// the answer be told apart from the other questions.
				new QuestionDialog(this, R.string.question_btn_default_title, R.string.question_btn_default_text, handler,
						"BTN_DEFAULT").show();
			} else if (preference == stopMediaServerPreference) {
				new QuestionDialog(this, R.string.question_stop_mediaserver_title, R.string.question_stop_mediaserver_text,
						handler, "STOP_MEDIASERVER").show();
			} else if (preference == ratePreference)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.remotecontrol")));
			else {
				// The three back entries are tested independently. A click that matches none of
				// them, nor any branch above, does nothing and still returns true.
				if (preference == infoScreenBackPreference)
					dismissScreenDialog("info_preferencescreen");
				if (preference == serverScreenBackPreference)
					dismissScreenDialog("server_preferencescreen");
				if (preference == inputScreenBackPreference)
					dismissScreenDialog("input_preferencescreen");
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SA008" + e);
			// Returning false lets the framework apply its default handling for the clicked
			// preference.
			return false;
		}

		return true;
	}

	/**
	 * Called for every changed key while registered. Only the seven list keys used in onCreate
	 * refresh a summary; any other key is ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		try {
			// A null key throws here and is only logged, so no summary changes.
			if (key.equals("dimtimeout"))
				setSummaryWithEntry(dimTimeoutPreference, R.string.setting_dimtimeout_summary);
			if (key.equals("servertimeout"))
				setSummaryWithEntry(serverTimeoutPreference, R.string.setting_servertimeout_summary);
			if (key.equals("volume"))
				setSummaryWithEntry(volumePreference, R.string.setting_volume_summary);
			if (key.equals("color"))
				setSummaryWithEntry(colorPreference, R.string.setting_color_summary);
			if (key.equals("input_sat"))
				setSummaryWithEntry(inputSatPreference, R.string.setting_input_sat_summary);
			if (key.equals("input_aux"))
				setSummaryWithEntry(inputAuxPreference, R.string.setting_input_aux_summary);
			if (key.equals("input_favorites"))
				setSummaryWithEntry(inputFavoritesPreference, R.string.setting_input_favorites_summary);
		} catch (Exception e) {
			// Each summary update catches its own errors in setSummaryWithEntry, so this catch
			// sees mainly key comparison failures.
			Log.e("REMOTECONTROL", "SA007" + e);
		}
	}

}
