package main;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.remotecontrol.R;

import app.button.ButtonLookup;
import app.button.RadioReplyParser;
import app.button.RemoteConstants;
import app.button.RemoteState;
import app.remote.ResponseHandler;
import app.telnet.DeviceEntry;
import app.telnet.RemoteControl;
import app.touch.NetworkFunctions;
import app.upnp.UpnpDevice;
import common.AppState;
import common.BaseFragment;
import dialogs.QuestionDialog;
import select.ValueSelectActivity;
import server.ServerService;
import soap.SoapData;
import views.DisplayView;
import views.JogShuttleView;

/**
 * The main page: the display, the control row (power, mute, sleep), the jog dial and the input
 * buttons. Input slots 1-9 are rows 1000/2000/3000 (3000, slots 7-9, only in landscape); each slot
 * sends the key of the INPUT_TABLE row at its position, and a long press opens the input picker to
 * put another input there. The dial turns the volume; in the net-audio list (mode 1) its arrows
 * move and select (NS90-NS94), in player mode (5) they drive the renderer (handleMediaKey).
 */
public class MainFragment extends BaseFragment implements View.OnTouchListener {

	/** Rows of INPUT_TABLE on the control row, by id: power, mute, sleep. */
	private static final int[] CONTROL_IDS = {15, 14, 42};
	private static final String[] NAV_COMMANDS = {RemoteConstants.NS_90, RemoteConstants.NS_91, RemoteConstants.NS_92, RemoteConstants.NS_93, RemoteConstants.NS_94};
	/** Inputs that have the net-audio on-screen list (prefixes of the SI commands). */
	private static final String[] NET_INPUTS = {RemoteConstants.SOURCE_NET, RemoteConstants.SOURCE_IRADIO_PRESET, RemoteConstants.SOURCE_IRADIO,
			RemoteConstants.SOURCE_SERVER, RemoteConstants.SOURCE_FAVORITES, RemoteConstants.SOURCE_USB, RemoteConstants.SOURCE_IPOD};
	private static final int[] SLEEP_MINUTES = {15, 30, 45, 60, 120};
	/** Dial turn, in percent of a full circle, that sends one volume step. */
	private static final int TURN_STEP = 4;
	/** Request id of the jog's list commands, so the list is read again once they are sent. */
	private static final int NAV_REQUEST = 90;

	public final Handler handler = new MainFragmentHandler(this);
	public DisplayView displayView = null;
	public JogShuttleView jogShuttle = null;
	public boolean destroyed = false;
	/** The telnet command, shared and overwritten in place for every send. */
	public DeviceEntry command = new DeviceEntry();
	public AppState remoteState = null;
	public int pollCount = 0;
	public int lastPollCount = 0;
	/** Renderer requests, by slot: 0 SetAVTransportURI, 1 Stop, 2 Play, 3 Pause, 4 GetTransportInfo, 5 GetPositionInfo, 6 Seek, 7 Next, 8 Previous. */
	public SoapData[] playerCommands = new SoapData[9];
	/** 0 volume dial, 1 net-audio list, 5 player. */
	public int activeMode = 0;
	public StringBuffer textBuffer = new StringBuffer();

	private MainActivity mainActivity = null;
	private ButtonView controls = null;
	private String statusText = "NOT CONNECTED";
	private boolean avrConnected = false;
	private int turnPercent = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = null;
		try {
			mainActivity = (MainActivity) getActivity();
			remoteState = mainActivity.settings;
			remoteState.mainHandler = handler;
			boolean landscape = BaseFunctionsData.landscape;
			int width = BaseFunctionsData.display_width;

			layout = new LinearLayout(mainActivity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setBackgroundResource(R.drawable.tile_back);
			layout.setKeepScreenOn(AppState.keepScreenOn);

			// In landscape the dial stands beside the column, and all nine input slots show.
			LinearLayout page = new LinearLayout(mainActivity);
			page.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			layout.addView(page);
			LinearLayout col = new LinearLayout(mainActivity);
			col.setOrientation(LinearLayout.VERTICAL);
			col.setGravity(Gravity.CENTER_HORIZONTAL);
			page.addView(col);

			float columnWidth = landscape ? 0.58f : 0.98f;
			float rowHeight = ButtonView.computeHeightRatio(width, landscape ? 0.05f : 0.14f);

			displayView = new DisplayView(mainActivity, handler, landscape ? 1.4f : 3.5f, 0);
			displayView.widthFactor = columnWidth;
			col.addView(displayView);

			controls = new ButtonView(mainActivity, columnWidth, rowHeight, "CTL_", handler, 3);
			controls.setId(4000);
			controls.setOnTouchListener(this);
			col.addView(controls);
			for (int i = 0; i < CONTROL_IDS.length; i++) {
				int row = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, CONTROL_IDS[i]);
				controls.setButtonText(RemoteConstants.INPUT_TABLE[row].label, i);
				RemoteConstants.INPUT_TABLE[row].key = "CTL_" + ButtonView.TYPE_NAME + (i + 1);
			}

			jogShuttle = new JogShuttleView(mainActivity, handler, landscape ? 0.34f : 0.5f);
			jogShuttle.widthFactor = landscape ? 0.34f : 0.5f;
			jogShuttle.setOnTouchListener(this);

			ButtonView[] rows = new ButtonView[3];
			for (int r = 0; r < 3; r++) {
				rows[r] = new ButtonView(mainActivity, columnWidth, rowHeight, "IN" + (r + 1) + "_", handler, 3);
				rows[r].setId((r + 1) * 1000);
				rows[r].setOnTouchListener(this);
				// In portrait slots 7-9 are kept for landscape; the input picker offers them.
				rows[r].setVisibility(r < 2 || landscape ? View.VISIBLE : View.GONE);
				col.addView(rows[r]);
			}
			if (landscape) {
				page.addView(jogShuttle);
			} else {
				col.addView(jogShuttle, 2);
			}

			refreshViews(rows[0], rows[1], rows[2], controls, false);
			addAdView(layout, AdSize.SMART_BANNER);

			RemoteControl.startMainListener(remoteState, handler);
			discoverAvr();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF001" + e);
		}
		return layout;
	}

	@Override
	public void onDestroy() {
		try {
			destroyed = true;
			super.onDestroy();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF016" + e);
		}
	}

	/** Sends one command to the receiver; in zone 2/3 the zone's prefix replaces "SI"/"MV" or leads "MU"/"SLP". */
	private void send(String text, int requestId) {
		try {
			if (RemoteState.currentZone != 0) {
				String zone = RemoteState.zoneLabels[RemoteState.currentZone];
				if (text.startsWith("SI") || text.startsWith("MV")) {
					text = zone + text.substring(2);
				} else if (text.startsWith("MU") || text.startsWith("SLP")) {
					text = zone + text;
				}
			}
			command.name = text;
			command.active = false;
			command.index = requestId;
			RadioReplyParser.dispatchRequest(command, remoteState);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF002" + e);
		}
	}

	/** A button of the main page or a key posted by MainActivity/MainDetailFragment: INPUT_TABLE row i. */
	public final void handleButton(int i) {
		try {
			int id = RemoteConstants.INPUT_TABLE[i].code;
			RemoteState rs = remoteState.remoteState;
			if (id == 15) {
				if (rs.getName(0).equals(RemoteConstants.POWER_ON_CMD)) {
					// Greyed while asked; the answer, or the reported power state, gives it back.
					setButtonState(15, false);
					QuestionDialog question = new QuestionDialog(mainActivity, R.string.question_power_off_title, R.string.question_power_off_text, handler, "POWER_OFF");
					question.setCancelable(false);
					question.show();
				} else {
					BaseFunctions.sendMessage("POWER_ON_OK", handler, 0);
				}
			} else if (id == 14) {
				if (rs.getName(1).equals(RemoteConstants.MUTE_ON_CMD)) {
					send(RemoteConstants.MUTE_OFF_CMD, id);
				} else {
					send(RemoteConstants.INPUT_TABLE[i].command, id);
				}
			} else if (id == 42) {
				mainActivity.openValueSelect(ValueSelectActivity.MODE_SLEEP_TIMER);
			} else if (id == 27) {
				handleMediaKey(4);
			} else if (id == 32) {
				handleMediaKey(1);
			} else if (RemoteConstants.INPUT_TABLE[i].command.length() > 0) {
				send(RemoteConstants.INPUT_TABLE[i].command, id);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF003" + e);
		}
	}

	/** "LONGPRESS_" + the slot's key: the input picker replaces that slot (MainActivity, request 41). */
	public final void onLongPress(String s) {
		try {
			AppState.swapButton = s.substring(s.indexOf('_') + 1);
			mainActivity.openInputSelect(MainActivity.REQUEST_BUTTON_SWAP);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF004" + e);
		}
	}

	/** Control row slot of the row with this id: enabled or greyed (power while its question is open). */
	public final void setButtonState(int id, boolean enabled) {
		try {
			for (int i = 0; i < CONTROL_IDS.length; i++) {
				if (CONTROL_IDS[i] == id) {
					controls.setButtonEnabled(i, enabled);
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF017" + e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				mainActivity.resetDimming();
			}
			if (v != jogShuttle) {
				// On an input slot, a press held past the long-press time asks for the picker; the button drops it.
				ButtonView row = (ButtonView) v;
				int slot = Math.min(2, Math.max(0, (int) (event.getX() * 3 / v.getWidth())));
				if (action == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()
						&& v != controls && row.labels[slot].length() > 0) {
					event.setAction(MotionEvent.ACTION_CANCEL);
					BaseFunctions.sendMessage("LONGPRESS_IN" + (v.getId() / 1000) + "_" + ButtonView.TYPE_NAME + (slot + 1), handler, 0);
				}
				return false;
			}
			if (action == MotionEvent.ACTION_DOWN) {
				// The pager would take a turn of the dial for a swipe.
				BaseFunctions.sendMessage("DISABLE_PAGER", mainActivity.handler, 0);
				int button = jogShuttle.getButtonAt((int) event.getX(), (int) event.getY());
				turnPercent = -1;
				if (button >= 0 && activeMode == 5) {
					handleMediaKey(button);
				} else if (button >= 0) {
					send(NAV_COMMANDS[button], NAV_REQUEST);
				} else {
					turnPercent = jogShuttle.getPercentAt(event.getX(), event.getY());
				}
			} else if (action == MotionEvent.ACTION_MOVE && turnPercent >= 0) {
				int percent = jogShuttle.getPercentAt(event.getX(), event.getY());
				int turn = (percent - turnPercent + 150) % 100 - 50;
				if (percent >= 0 && Math.abs(turn) >= TURN_STEP) {
					send(turn > 0 ? RemoteConstants.VOLUME_UP_CMD : RemoteConstants.VOLUME_DOWN_CMD, -1);
					turnPercent = percent;
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				BaseFunctions.sendMessage("ENABLE_PAGER", mainActivity.handler, 0);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF005" + e);
		}
		return true;
	}

	/** Asks the receiver for the net-audio on-screen list (NSE). */
	public final void sendNse() {
		try {
			send(RemoteConstants.NS_E, -1);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF018" + e);
		}
	}

	/** After a list command has gone out, the list is read again shortly. */
	public final void setNseTimeoutFor(int requestId) {
		try {
			if (requestId == NAV_REQUEST) {
				displayView.setNseTimeout(500);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF019" + e);
		}
	}

	/** 0 volume dial, 1 net-audio list, 5 player: the dial's arrows show in 1 and 5. */
	public final void switchMode(int mode) {
		try {
			activeMode = mode;
			remoteState.networkMode = mode == 0 ? 0 : 1;
			jogShuttle.setNavButtons(mode == 0 ? JogShuttleView.NAV_STATE_OFF : JogShuttleView.NAV_STATE_ON);
			jogShuttle.refresh();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF006" + e);
		}
	}

	/** Sleep timer from the value picker: 15, 30, 45, 60, 120 minutes, or off. */
	public final void sendSleepTimer(int index) {
		try {
			if (index < SLEEP_MINUTES.length) {
				send("SLP" + String.format("%03d", SLEEP_MINUTES[index]), 42);
			} else {
				send("SLPOFF", 42);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF020" + e);
		}
	}

	/** The status queries of the active zone, as one sequence. */
	public final void requestInputList() {
		try {
			if (RemoteState.currentZone == 1) {
				command.commands = DeviceEntry.zone2Commands;
			} else if (RemoteState.currentZone == 2) {
				command.commands = DeviceEntry.zone3Commands;
			} else {
				command.commands = DeviceEntry.mainCommands;
			}
			command.active = true;
			command.index = -1;
			pollCount++;
			RadioReplyParser.dispatchRequest(command, remoteState);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF007" + e);
		}
	}

	/** Shows what the receiver reported: status line, sound mode, zone, and in the middle what changed. */
	public final void refreshState() {
		try {
			RemoteState rs = remoteState.remoteState;
			boolean power = rs.takeFlag(0);
			boolean input = power | rs.takeFlag(3) | rs.takeFlag(6);
			boolean volume = rs.takeFlag(2);
			boolean mute = rs.takeFlag(1);
			boolean sleep = rs.takeFlag(7);
			boolean nse = rs.takeFlag(8);
			rs.takeFlag(4);
			displayView.setStatusText(statusText, rs.getName(4), rs.getName(5));
			if (power) {
				setButtonState(15, true);
			}
			if (volume) {
				jogShuttle.setSweepAngle(rs.getName(2), true);
			}
			if (input) {
				showInput();
			} else if (nse) {
				if (activeMode == 0) {
					switchMode(1);
				}
				displayView.loadDevices();
			} else if (volume) {
				displayView.setDisplayText(getString(R.string.MSG_VOLUME) + RadioReplyParser.formatAttenuation(rs.getName(2), remoteState));
			} else if (mute) {
				displayView.setDisplayText(rs.getName(1).equals(RemoteConstants.MUTE_ON_CMD) ? R.string.BTN_MUTE_ON : R.string.BTN_MUTE_OFF);
			} else if (sleep) {
				displayView.setDisplayText(rs.getName(7).equals("SLPOFF") ? R.string.BTN_SLEEP_OFF : R.string.BTN_SLEEP_ON);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF008" + e);
		}
	}

	/** The input's label (the tuner with its frequency); a net input shows its list on the dial's arrows. */
	private void showInput() {
		RemoteState rs = remoteState.remoteState;
		String input = rs.getName(3);
		String si = RemoteState.currentZone != 0 && input.startsWith("Z") ? "SI" + input.substring(2) : input;
		boolean net = false;
		for (String n : NET_INPUTS) {
			net |= si.startsWith(n);
		}
		if (rs.getName(0).equals(RemoteConstants.STANDBY_COMMAND)) {
			switchMode(0);
			displayView.setDisplayText(RemoteConstants.STANDBY_COMMAND.substring(2));
		} else if (net) {
			if (activeMode == 0) {
				switchMode(1);
			}
			sendNse();
		} else {
			if (activeMode != 0) {
				switchMode(0);
			}
			int i = RadioReplyParser.findCommandIndex(input);
			String label = input;
			if (i >= 0 && RemoteConstants.INPUT_TABLE[i].code == 10) {
				label = RadioReplyParser.getTunerLabel(mainActivity, remoteState);
			} else if (i >= 0) {
				label = RemoteConstants.INPUT_TABLE[i].label;
			}
			displayView.setDisplayText(label);
		}
	}

	/** The status line of the display (address, not connected, demo mode). */
	public final void setStatusText(String text) {
		try {
			statusText = text;
			displayView.setStatusText(text, remoteState.remoteState.getName(4), remoteState.remoteState.getName(5));
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF021" + e);
		}
	}

	/**
	 * Labels the input slots from the table's positions and colours the input rows and the control
	 * row (theme); a null view is looked up by its id. Each slot sends the key of the row standing
	 * at its position (a swap moves the key); a row off the page loses a slot key it still holds.
	 */
	public final void refreshViews(ButtonView row1, ButtonView row2, ButtonView row3, ButtonView row4, boolean active) {
		try {
			ButtonView[] views = {row1, row2, row3, row4};
			int color = AppState.themeColor;
			if (color == 0xff0000ff) {
				color = 0xff5959ff;
			}
			if (color == 0xff00ff00) {
				color = 0xff32bf32;
			}
			if (color == 0xffff0000) {
				color = 0xffcf2c2c;
			}
			for (int i = 0; i < 4; i++) {
				if (views[i] == null) {
					views[i] = (ButtonView) getView().findViewById((i + 1) * 1000);
				}
				views[i].setActiveColor(color, active);
				for (int slot = 0; i < 3 && slot < 3; slot++) {
					views[i].setButtonText("", slot);
				}
			}
			for (int i = 0; i < RemoteConstants.INPUT_TABLE.length; i++) {
				int position = RemoteConstants.INPUT_TABLE[i].position;
				if (position > 0 && position < 10) {
					int slot = (position - 1) % 3;
					views[(position - 1) / 3].setButtonText(RemoteConstants.INPUT_TABLE[i].label, slot);
					RemoteConstants.INPUT_TABLE[i].key = "IN" + ((position - 1) / 3 + 1) + "_" + ButtonView.TYPE_NAME + (slot + 1);
				} else if (RemoteConstants.INPUT_TABLE[i].key.startsWith("IN")) {
					RemoteConstants.INPUT_TABLE[i].key = "Btn" + i;
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF009" + e);
		}
	}

	/** Returning to the main page (false) closes the net-audio list; true shows it. */
	public final void showDetail(boolean show) {
		try {
			if (show) {
				displayView.loadDevices();
			} else {
				displayView.deactivate();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF022" + e);
		}
	}

	/** The main page is shown again: the list is read again, or the state shown. */
	public final void refresh() {
		try {
			if (activeMode != 0) {
				sendNse();
			} else {
				refreshState();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF023" + e);
		}
	}

	/** Starts the search for the receiver on the Wi-Fi network; takes a found renderer as the receiver. */
	public final void discoverAvr() {
		try {
			NetworkFunctions.updateLocalIp(mainActivity, remoteState);
			NetworkFunctions.discoverMulticast(remoteState);
			if (remoteState.selectedDevice == null) {
				for (UpnpDevice device : AppState.upnpDevices) {
					if (BaseFunctions.contains(device.deviceType, "MediaRenderer")) {
						// Connected already: telnet stays on its address (selectedIndex 1).
						device.selectedIndex = avrConnected ? 1 : 0;
						remoteState.selectedDevice = device;
						// the number in its model name picks the dynamic volume names (NGT/EVE/DAY or HEV/MED/LIT)
						RadioReplyParser.updateBandFromCode(device.modelName);
						onAvrFound(false);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF010" + e);
		}
	}

	/**
	 * The receiver answers: by telnet (true) its address is kept and its state read; by its
	 * description (false) the telnet connection moves to the discovered receiver.
	 */
	public final void onAvrFound(boolean telnet) {
		try {
			if (telnet) {
				avrConnected = true;
				remoteState.addressIndex = 0;
				String address = remoteState.amplifierIp;
				if (remoteState.selectedDevice != null && remoteState.selectedDevice.selectedIndex == 0) {
					address = remoteState.selectedDevice.serialNumber;
					BaseFunctions.putStringPreference("FOUND_BY_DISCOVERY_AVR_IP", address, mainActivity);
				} else {
					BaseFunctions.putStringPreference("FOUND_BY_RANGE_CHECK_AVR_IP", address, mainActivity);
				}
				setStatusText(address);
				requestInputList();
			} else if (!avrConnected && remoteState.selectedDevice != null) {
				remoteState.selectedDevice.selectedIndex = 0;
				RemoteControl.stopMainListener(remoteState);
				RemoteControl.startMainListener(remoteState, handler);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF011" + e);
		}
	}

	/** The connection failed: the next candidate address is tried. */
	public final void checkAvrFound() {
		try {
			avrConnected = false;
			setStatusText("NOT CONNECTED");
			displayView.setDisplayText(orNoLan(R.string.MSG_SEARCHING));
			probeAddresses();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF024" + e);
		}
	}

	/** Unless connected or a receiver was discovered, steps to the next candidate address; none left: not found. */
	public final void probeAddresses() {
		try {
			if (!avrConnected && remoteState.selectedDevice == null && RemoteControl.advanceAddress(remoteState, handler) == 0) {
				displayView.setDisplayText(orNoLan(R.string.MSG_NOT_FOUND));
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF025" + e);
		}
	}

	/** With no Wi-Fi address (0.0.0.0) the display says NO WI-FI in place of the search messages. */
	private int orNoLan(int message) {
		if (remoteState.localIp.equals("0.0.0.0")) {
			return R.string.MSG_NO_LAN;
		}
		return message;
	}

	/** Renderer keys (the dial's arrows in player mode): 0 seek or skip, 1 stop, 2 back, 3 forward, 4 play/pause. */
	public final void handleMediaKey(int key) {
		try {
			if (key == 0) {
				remoteState.playerState.skipTracks = !remoteState.playerState.skipTracks;
			}
			if (key == 1) {
				ResponseHandler.assignTransportInfoRequest("PlayStop", this);
			}
			if (key == 2) {
				ResponseHandler.assignPositionInfoRequest("seekPressedRWD", this);
			}
			if (key == 3) {
				ResponseHandler.assignPositionInfoRequest("seekPressedFWD", this);
			}
			if (key == 4) {
				ResponseHandler.assignTransportInfoRequest("PlayPaused", this);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF012" + e);
		}
	}

	/** Hands the song or playlist picked in SoundActivity to the media server and plays it on the receiver. */
	public final void startServerAndPlay() {
		try {
			remoteState.playOnReturn = false;
			ServerService server = ServerService.getInstance();
			if (server != null) {
				server.setBrowseItem(remoteState.playItem);
				server.setPlayItemList(remoteState.sendPlaylist ? remoteState.playlist : null);
			}
			playMedia(1);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF013" + e);
		}
	}

	/** Playing a file: 1 asks the transport state, 2 stops what plays, 3 sets the server's URL (then Play). */
	public final void playMedia(int step) {
		try {
			if (step == 1) {
				ResponseHandler.assignTransportInfoRequest("playMediaFile", this);
			}
			if (step == 2) {
				ResponseHandler.assignStopRequest("playMediaFile", this);
			}
			if (step == 3) {
				String url = "selected_mp3_song_" + remoteState.playItem.id + ".mp3";
				if (remoteState.sendPlaylist) {
					url = "selected_mp3_playlist_" + remoteState.playlist.size() + ".m3u";
				}
				ResponseHandler.assignPlayMediaRequest("playMediaFile", url, this);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF014" + e);
		}
	}

	public final void sendPlayPressed() {
		try {
			ResponseHandler.assignPlayPressedRequest("playPressed", this);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF026" + e);
		}
	}

	/** Pause: 1 reads the position first, 2 then pauses. */
	public final void startPlayback(int step) {
		try {
			if (step == 1) {
				ResponseHandler.assignPositionInfoRequest("pausePressed", this);
			}
			if (step == 2) {
				ResponseHandler.assignPauseRequest("pausePressed", this);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF015" + e);
		}
	}

	public final void sendStop() {
		try {
			ResponseHandler.assignStopRequest("PlayStop", this);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "MF027" + e);
		}
	}
}
