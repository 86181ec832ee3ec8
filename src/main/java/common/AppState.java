package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import app.button.ButtonLookup;
import app.button.ParseSlot;
import app.button.RemoteConstants;
import app.button.RemoteState;
import app.button.StringTriple;
import app.telnet.ResponseReader;
import app.telnet.TelnetClient;
import app.touch.SsdpSearchRequester;
import app.upnp.UpnpDevice;
import browse.BrowseItem;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;

import java.util.ArrayList;

/**
 * The app's shared state, built once by PocketApp. It holds the connection to the receiver, the
 * status the receiver reports, the picker results handed back to the main screen and the values
 * read from the saved settings (loadSettings).
 */
public final class AppState {

	// --- flags; keepScreenOn to dimTimeout are read from the settings by loadSettings ---
	public static boolean debugEnabled = false;
	public static boolean fullOffset = false;
	public static boolean keepScreenOn = false;
	/** Theme colour (ARGB) from the "color" setting; colorHeaders is off for the plain grey. */
	public static int themeColor = Color.GRAY;
	public static boolean colorHeaders = false;
	public static int progressColor = Color.GRAY;
	/** Delay in ms before the screen dims ("dimtimeout"); 0 = no dimming. */
	public static int dimTimeout = 0;
	/** Key of the main-page input button being replaced by the input picker (mode 41). */
	public static String swapButton = "";

	// --- UPnP devices: the listed ones and those found by the running discovery ---
	public static ArrayList<UpnpDevice> upnpDevices = new ArrayList<UpnpDevice>();
	public static ArrayList<UpnpDevice> foundDevices = new ArrayList<UpnpDevice>();

	public Context context = null;

	// --- receiver connection ---
	/** The telnet client; it is also the sender of every command (RadioReplyParser.dispatchRequest). */
	public TelnetClient telnetClient = null;
	/** Reads the replies on the connected socket; null while no connection is up. */
	public ResponseReader responseReader = null;
	public int telnetPort = TelnetClient.PORT;
	/** Address the telnet client connects to while no device is selected or its selectedIndex is 1. */
	public String amplifierIp = "0.0.0.0";
	/** This device's own address. */
	public String localIp = "0.0.0.0";
	/** Candidate receiver addresses stepped through by RemoteControl.advanceAddress. */
	public String[] addresses = new String[14];
	public int addressIndex = 0;
	/** The receiver found by discovery; null while none is selected. */
	public UpnpDevice selectedDevice = null;
	public RemoteState remoteState = new RemoteState();
	/** NSE on-screen lines; slots[0] also holds the parser state. */
	public ParseSlot[] slots = new ParseSlot[9];
	public boolean showDecibels = false;
	public boolean demoMode = false;
	/** The main page's handler. */
	public Handler mainHandler = null;

	// --- discovery ---
	public boolean receiverRunning = false;
	public boolean listLocked = false;
	public boolean discoveryActive = false;
	public SsdpSearchRequester ssdpRequester = null;
	public WifiManager.MulticastLock multicastLock = null;
	public String mediaServerIp = "0.0.0.0";
	public String mediaServerPort = Constants.LOCAL_PORT_STRING;
	public String uiid = "0";

	// --- media renderer ---
	public final PlayerState playerState = new PlayerState();
	public final Transport transport = new Transport();

	// --- child screens and their results (-1 = nothing chosen) ---
	public Activity mainActivity = null;
	public Activity settingsCaller = null;
	public int state = 0;
	public int selectedValue = -1;
	public int selectedInput = -1;
	public int selectedPreset = -1;
	public String favoritesSetting = "";
	/** The song picked on the MP3 screen (id and file). */
	public BrowseItem playItem = new BrowseItem();
	public boolean playOnReturn = false;
	public boolean sendPlaylist = false;
	public ArrayList<StringTriple> playlist = new ArrayList<StringTriple>();
	public int listPosition = 0;
	public int listTop = 0;

	// --- main-page views ---
	public boolean dimmed = false;
	public int networkMode = 0;
	public boolean highlightButtons = false;

	/** Renderer play state as the SOAP replies report it. */
	public static final class PlayerState {
		public boolean statusChanged = false;
		public int playState = 0;
		public boolean skipTracks = false;
	}

	/** Renderer transport state and position (GetTransportInfo, GetPositionInfo). */
	public static final class Transport {
		public String transportState = "";
		public String absTime = "";
		public String absCount = "";
	}

	public AppState(Context context) {
		this.context = context;
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new ParseSlot();
		}
	}

	public static void log(String text) {
		try {
			if (debugEnabled) {
				Log.d("REMOTECONTROL", text);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "AS003" + e);
		}
	}

	public static void log(int level, String text) {
		try {
			if (debugEnabled) {
				Log.d("REMOTECONTROL", level + " " + text);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "AS004" + e);
		}
	}

	/** An event of a module: its number, an optional text and a value. */
	public static void log(int module, int event, String text, int value) {
		try {
			if (debugEnabled) {
				Log.d("REMOTECONTROL", module + "/" + event + " " + (text == null ? "" : text) + " " + value);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "AS005" + e);
		}
	}


	/**
	 * Reads the saved settings. Bit 0 of the result is set when the orientation changed. The
	 * button positions and the receiver address are read only on the first call, so that
	 * changes made while the app runs are kept.
	 */
	public final int loadSettings(boolean first) {
		int result = 0;
		try {
			SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);
			boolean landscape = pr.getBoolean("landscape", false);
			if (landscape != BaseFunctionsData.landscape) {
				result |= 1;
			}
			BaseFunctionsData.landscape = landscape;

			themeColor = Color.parseColor(pr.getString("color", "gray"));
			colorHeaders = themeColor != Color.GRAY;
			progressColor = themeColor;
			dimTimeout = Integer.parseInt(pr.getString("dimtimeout", "60000"));
			keepScreenOn = dimTimeout != 0;
			showDecibels = pr.getString("volume", "ABSOLUTE").equals("DB");
			favoritesSetting = pr.getString("input_favorites", "FAVORITES3");
			RemoteConstants.INPUT_TABLE[ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 8)].command = pr.getString("input_sat", "SISAT/CBL");
			RemoteConstants.INPUT_TABLE[ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 6)].command = pr.getString("input_aux", "SIAUX1");
			mediaServerIp = pr.getString("DEVICE_IP", "0.0.0.0");
			mediaServerPort = pr.getString("DEVICE_PORT", Constants.LOCAL_PORT_STRING);
			uiid = pr.getString("DEVICE_UUID", "0");

			if (first) {
				ButtonLookup.put(RemoteConstants.INPUT_TABLE, pr.getString("pos_str", "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#"));
				amplifierIp = pr.getString("FOUND_BY_DISCOVERY_AVR_IP", "0");
				if (amplifierIp.equals("0")) {
					amplifierIp = pr.getString("FOUND_BY_RANGE_CHECK_AVR_IP", "0");
				}
				if (amplifierIp.equals("0")) {
					amplifierIp = "0.0.0.0";
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "AS001" + e);
		}
		return result;
	}

	/** Keeps the main screen, which releaseListeners clears again. */
	public final void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	/** 5 while a child screen is open, 1 once a picker has made its choice. */
	public final void setState(int state) {
		this.state = state;
	}

	/** Audible feedback: 2 = click, 3 = switched on / added, 4 = switched off / removed. */
	public final void playFeedback(int type) {
		try {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (type == 2) {
				am.playSoundEffect(AudioManager.FX_KEY_CLICK);
			} else if (type == 3) {
				am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP);
			} else {
				am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "AS002" + e);
		}
	}
}
