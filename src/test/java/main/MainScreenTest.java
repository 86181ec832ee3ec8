package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.button.ButtonLookup;
import app.button.RadioReplyParser;
import app.button.RemoteConstants;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.remotecontrol.R;
import common.AppState;
import common.PocketApp;
import select.InputSelectActivity;
import select.PresetSelectActivity;
import select.ValueSelectActivity;
import server.ServerService;
import setting.SettingActivity;
import setting.SoundActivity;
import setting.SoundSettingActivity;
import setting.ZoneSettingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import receiver.StandInReceiver;

/** The main screen through MainActivity against the stand-in receiver on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Started fresh for each test; tests that need discovery replace it with one started on the
	 * SSDP port.
	 */
	private StandInReceiver receiver;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private MainFragment main;

	@Before
	public void start() throws Exception {
		// -1 here, unlike the 1900 passed where the app's discovery must find the receiver.
		receiver = StandInReceiver.start(0, 0, -1);
	}

	/** Launches the app on the stand-in with the given settings (key, value pairs) and waits for its state. */
	private void launch(String... settings) {
		PocketApp app = (PocketApp) RuntimeEnvironment.getApplication();
		// The range-check address is written first, so a test's own pairs can override it, for
		// example with 0 for no known address.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("FOUND_BY_RANGE_CHECK_AVR_IP", "127.0.0.1");
		// Walked two at a time as key, value pairs; an odd count reads past the array's end and
		// throws.
		for (int i = 0; i < settings.length; i += 2)
			editor.putString(settings[i], settings[i + 1]);
		editor.commit();
		app.getRemoteController().telnetPort = receiver.getPort();
		onLoopbackWifi(app);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		main = activity.getMainFragment();
		// FM 87.50 MHz in the middle label with the telnet client idle is taken as the sign that
		// the first state read finished.
		waitFor(() -> label(3).equals("FM 87.50 MHz") && !activity.settings.telnetClient.busy);
	}

	/** The Wi-Fi address is 127.0.0.1, so the receiver search stays on loopback. */
	static void onLoopbackWifi(Context context) {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void stop() {
		// controller is still null when launch fails before building the activity, and then only
		// the receiver is stopped.
		if (controller != null) controller.pause().stop().destroy();
		receiver.stop();
		// the default dynamic volume names again, for the tests that follow
		RadioReplyParser.updateBandFromCode("");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) {
		// At most 1000 rounds of idle plus a 10 ms sleep, about 10 s, before the final assert
		// reports a timeout.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until the receiver got the command, and the reply has been shown. */
	private void sent(String command) {
		// The command must have arrived and the client must be idle; the further 400 ms of real
		// time and an idle let the reply reach the labels.
		waitFor(() -> receiver.getReceived().contains(command) && !activity.settings.telnetClient.busy);
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	private static Object field(Object object, String name) {
		try {
			Class<?> c = object.getClass();
			// Walks up from the object's class until one declares the field, so inherited fields
			// are found; if none does, getSuperclass ends at null and the next lookup throws
			// NullPointerException.
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(object);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Status labels of the display: 0 status line, 1 sound mode, 2 zone, 3 the middle. */
	private String label(int i) {
		// The display keeps its texts in a private labels array, read here by reflection.
		return ((String[]) field(main.displayView, "labels"))[i];
	}

	private static ButtonView find(View view, String label) {
		// Depth-first, returning the first ButtonView whose labels include the text, or null.
		if (view instanceof ButtonView && Arrays.asList(((ButtonView) view).labels).contains(label)) return (ButtonView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ButtonView found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		return null;
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** Presses the button labelled so in the activity for holdMs. */
	private static void press(Activity in, String label, long holdMs) {
		ButtonView button = find(in.getWindow().getDecorView(), label);
		// Centre of the label's slot: with three labels, index 1 gives width × 1.5 / 3, the middle
		// of the view.
		float x = button.getWidth() * (Arrays.asList(button.labels).indexOf(label) + 0.5f) / button.labels.length;
		long down = SystemClock.uptimeMillis();
		touch(button, down, down, MotionEvent.ACTION_DOWN, x, button.getHeight() / 2f);
		// Both events share the down time, and the up's event time is holdMs later; the hold
		// exists only in these timestamps, with no real time passing.
		touch(button, down, down + holdMs, MotionEvent.ACTION_UP, x, button.getHeight() / 2f);
		idle();
	}

	private static void tap(Activity in, String label) {
		// 50 ms counts as a tap, while the swap test holds for 1000 ms to get a long press.
		press(in, label, 50);
	}

	/** Touches the dial at these percents of a turn (0 = top, clockwise), the first down and the last up. */
	private void turn(int... percents) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < percents.length; i++) {
			// One percent of a turn is 3.6 degrees, so 25 gives 90 degrees.
			double angle = Math.toRadians(percents[i] * 3.6);
			float x = main.jogShuttle.centerX + (float) (main.jogShuttle.radius * 0.7 * Math.sin(angle));
			// Points lie at 0.7 of the radius; y subtracts the cosine because screen y grows
			// downward, so 0 is the top and 25 the right side.
			float y = main.jogShuttle.centerY - (float) (main.jogShuttle.radius * 0.7 * Math.cos(angle));
			// Each event is 1 ms after the one before; the first is the down, the last the up, and
			// any in between are moves.
			touch(main.jogShuttle, down, down + i, i == 0 ? MotionEvent.ACTION_DOWN
					: (i == percents.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE), x, y);
		}
		idle();
	}

	/** Taps one of the dial's arrows: 0 up, 1 down, 2 left, 3 right, 4 centre. */
	private void arrow(int button) {
		RectF r = main.jogShuttle.buttonRects[button];
		long down = SystemClock.uptimeMillis();
		touch(main.jogShuttle, down, down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// Down and up at the same time and place, the centre of the arrow's rectangle.
		touch(main.jogShuttle, down, down, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
		idle();
	}

	/** Runs the picker MainActivity started, taps the choice, and hands the result back. */
	private Intent pick(Class<? extends Activity> picker, String choice) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Takes the next start-for-result MainActivity made, which must name the expected picker.
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		// The picker is built from that same intent, so it gets the extras MainActivity put in.
		Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
		tap(screen, choice);
		assertTrue(screen.isFinishing());
		// The result carries no data, so the choice has to reach MainActivity some other way.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
		// The start intent is returned so callers can check its extras, such as MODE.
		return started.intent;
	}

	@Test
	public void powerOffAfterTheQuestionAndOnAgain() {
		launch();
		tap(activity, "POWER");
		// With the power on, POWER asks first; only the dialog's OK sends the standby command.
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.question_btn_ok_id).performClick();
		idle();
		sent("PWSTANDBY");
		assertFalse(receiver.isZoneOn(0));
		assertEquals("STANDBY", label(3));

		// Counted before powering on, so the wait below sees only queries sent after PWON.
		int muteQueries = Collections.frequency(receiver.getReceived(), "MU?");
		tap(activity, "POWER");
		sent("PWON");
		assertTrue(receiver.isZoneOn(0));
		waitFor(() -> label(3).equals("FM 87.50 MHz"));
		// a little later the state is read again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> Collections.frequency(receiver.getReceived(), "MU?") > muteQueries);
	}

	@Test
	public void displayShowsStateAndTheDialTurnsTheVolume() {
		launch();
		assertEquals("127.0.0.1", label(0));
		assertEquals("STEREO", label(1));
		assertEquals("ZONE 1", label(2));
		assertEquals(181, field(main.jogShuttle, "sweepAngle"));

		// Turning through 10, 15 and 20 percent is a clockwise drag on the right side and sends a
		// volume-up step; 20, 15, 10 below drags back and sends volume down.
		turn(10, 15, 20);
		sent("MVUP");
		assertEquals("51", receiver.getVolume(0));
		// The reply's value shows in the middle label as VOLUME 51.0.
		assertEquals("VOLUME 51.0", label(3));
		turn(20, 15, 10);
		sent("MVDOWN");
		assertEquals("505", receiver.getVolume(0));

		// MUTE toggles: the first tap sends MUON, the second MUOFF.
		tap(activity, "MUTE");
		sent("MUON");
		assertTrue(receiver.isMuted(0));
		assertEquals("MUTE ON", label(3));
		tap(activity, "MUTE");
		sent("MUOFF");
		assertFalse(receiver.isMuted(0));

		tap(activity, "DVD");
		sent("SIDVD");
		assertEquals("DVD", receiver.getInput());
		assertEquals("DVD", label(3));
		// the switchback of the volume message does not bring the old input back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("DVD", label(3));
	}

	@Test
	public void netInputShowsTheListAndTheDialMovesAndSelects() {
		launch();
		tap(activity, "NET");
		waitFor(() -> main.displayView.active);
		// The highlighted index is read again in each wait below, since the dial moves it.
		String[] lines = (String[]) field(main.displayView, "lines");
		int cursor = (Integer) field(main.displayView, "highlightedIndex");
		assertEquals("Internet Radio", lines[cursor]);

		// Arrow 1 (down) moves the cursor one line and sends NS91; the centre arrow then selects
		// with NS94, and the list shown next starts with A1.
		arrow(1);
		sent("NS91");
		waitFor(() -> "Net Presets".equals(lines[(Integer) field(main.displayView, "highlightedIndex")]));
		arrow(4);
		sent("NS94");
		waitFor(() -> lines[(Integer) field(main.displayView, "highlightedIndex")].startsWith("A1 "));
	}

	@Test
	public void pickersSendSleepSoundModeFavouriteAndInput() {
		launch();
		tap(activity, "SLEEP");
		// The sleep picker is started with MODE 103; choosing 30 min sends SLP030, and the middle
		// label reads SLEEP ON.
		assertEquals(103, pick(ValueSelectActivity.class, "30 min").getIntExtra("MODE", 0));
		sent("SLP030");
		assertEquals("SLEEP ON", label(3));

		tap(activity, "SOUND");
		pick(ValueSelectActivity.class, "MUSIC");
		sent("MSMUSIC");
		assertEquals("MUSIC", receiver.getSoundMode());

		tap(activity, "MEM");
		pick(ValueSelectActivity.class, "Favorite 2");
		sent("ZMFAVORITE2");
		assertEquals("CD", receiver.getInput());

		tap(activity, "INPUT");
		pick(InputSelectActivity.class, "BD");
		sent("SIBD");
		assertEquals("BD", receiver.getInput());
	}

	@Test
	public void netPresetsWithFiveFavourites() {
		// With input_favorites set to FAVORITES5, MEM opens the preset picker rather than the
		// value picker used in the test above.
		launch("input_favorites", "FAVORITES5");
		tap(activity, "MEM");
		pick(PresetSelectActivity.class, "A3");
		sent("NSB02");
		assertEquals("News Talk", receiver.getNetPlaying());
	}

	@Test
	public void longPressSwapsTheChosenInputOntoTheSlot() {
		launch();
		// Holding SAT for 1000 ms records its slot key, IN1_BUTTON_1, for the swap and opens the
		// input picker with mode 41.
		press(activity, "SAT", 1000);
		assertEquals("IN1_BUTTON_1", AppState.swapButton);
		assertEquals(41, pick(InputSelectActivity.class, "CD").getIntExtra("mode", 0));
		ButtonView row = (ButtonView) main.getView().findViewById(1000);
		assertEquals("CD", row.labels[0]);
		// Entry 0 (row 1, SAT) drops from 1 to 0 and entry 12 (row 13) takes position 1, so CD
		// takes SAT's slot and SAT leaves the page.
		assertEquals("0#2#3#4#5#6#0#0#0#7#8#9#1#0#0#",
				PreferenceManager.getDefaultSharedPreferences(activity).getString("pos_str", ""));
		tap(activity, "CD");
		sent("SICD");
		// The slot now sends CD's command, not SAT's.
		assertFalse(receiver.getReceived().contains("SISAT/CBL"));
	}

	@Test
	public void detailButtonsOpenTheirScreensOrSendTheirCommands() {
		launch();
		tap(activity, "CH UP");
		// CH UP sends TPANUP and the pager stays on the main page.
		sent("TPANUP");
		assertEquals(MainActivity.PAGE_MAIN, activity.getViewPager().getCurrentItem());
		String[][] screens = {{"APP", SettingActivity.class.getName()}, {"AUDIO", SoundSettingActivity.class.getName()},
				{"ZONE", ZoneSettingActivity.class.getName()}, {"MP3", SoundActivity.class.getName()}};
		for (String[] screen : screens) {
			tap(activity, screen[0]);
			// Each detail button starts its screen for result; the cancelled result is handed back
			// before the next tap, so each check reads that button's intent.
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screen[1], started.intent.getComponent().getClassName());
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			idle();
		}
	}

	@Test
	public void connectionErrorStepsToTheNextAddress() {
		launch("FOUND_BY_DISCOVERY_AVR_IP", "127.0.0.2");
		assertEquals("127.0.0.1", activity.settings.amplifierIp);
		assertEquals("127.0.0.1", label(0));
	}

	@Test
	public void withNoKnownAddressTheDiscoveredReceiverIsConnected() throws Exception {
		// Restarted on the SSDP port so that discovery can find it, since the range-check address
		// below is 0.
		receiver.stop();
		receiver = StandInReceiver.start(0, 0, 1900);
		launch("FOUND_BY_RANGE_CHECK_AVR_IP", "0");
		// The discovered receiver is the first entry, and its address is saved as the discovery
		// address.
		assertEquals(0, activity.settings.selectedDevice.selectedIndex);
		assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(activity).getString("FOUND_BY_DISCOVERY_AVR_IP", ""));
		// the stand-in's default model keeps the Heavy/Medium/Light names
		assertEquals("Heavy", ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS[0]);
	}

	@Test
	public void withNoWifiAndNoKnownAddressTheDisplaySaysSo() {
		// a device, not the emulator, so that only the Wi-Fi gives the app an address
		ShadowBuild.setManufacturer("maker");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FOUND_BY_RANGE_CHECK_AVR_IP", "0").commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		main = activity.getMainFragment();
		waitFor(() -> label(3).equals("NO WI-FI") && !activity.settings.telnetClient.busy);
	}

	/** The model in the discovered receiver's description picks the dynamic volume names; the default model keeps Heavy. */
	@Test
	public void theDiscoveredModelPicksTheDynamicVolumeNames() throws Exception {
		receiver.stop();
		System.setProperty("receiver.model", "AVR-1912");
		receiver = StandInReceiver.start(0, 0, 1900);
		System.clearProperty("receiver.model");
		// The receiver's dynamic volume is set before launch, so the sound screen opens showing
		// it.
		receiver.press("PSDYNVOL NGT");
		launch("FOUND_BY_RANGE_CHECK_AVR_IP", "0");
		tap(activity, "AUDIO");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		SoundSettingActivity sound = Robolectric.buildActivity(SoundSettingActivity.class, started).setup().get();
		// For this model the dynamic-volume button reads Midnight rather than one of the default
		// Heavy, Medium, Light names.
		waitFor(() -> "Midnight".equals(sound.m_Buttons[SoundSettingActivity.DYN_VOLUME].labels[0]));
		tap(sound, "Midnight");
		Intent select = shadowOf(sound).getNextStartedActivityForResult().intent;
		// Evening is picked in the value picker, and the OK result handed back to the sound screen
		// sends PSDYNVOL EVE.
		tap(Robolectric.buildActivity(ValueSelectActivity.class, select).setup().get(), "Evening");
		shadowOf(sound).receiveResult(select, Activity.RESULT_OK, null);
		sent("PSDYNVOL EVE");
	}

	@Test
	public void dialTouchTurnsPagingOffUntilReleased() {
		launch();
		long down = SystemClock.uptimeMillis();
		// A down 60 px below the dial's centre turns off the pager's private pagingEnabled flag,
		// and the up turns it back on.
		touch(main.jogShuttle, down, down, MotionEvent.ACTION_DOWN, main.jogShuttle.centerX + 5, main.jogShuttle.centerY + 60);
		idle();
		assertEquals(false, field(activity.getViewPager(), "pagingEnabled"));
		touch(main.jogShuttle, down, down + 10, MotionEvent.ACTION_UP, main.jogShuttle.centerX + 5, main.jogShuttle.centerY + 60);
		idle();
		assertEquals(true, field(activity.getViewPager(), "pagingEnabled"));
	}

	private float brightness() {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void screenDimsInStepsAfterTheTimeoutAndActivityUndimsIt() {
		launch("dimtimeout", "5000");
		// Once the 5000 ms timeout has passed the brightness drops to 0.15, then to 0.07 and 0.01
		// after two further 10 s steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(0.15f, brightness(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0.07f, brightness(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0.01f, brightness(), 0);

		tap(activity, "MUTE");
		// -1 is the window's BRIGHTNESS_OVERRIDE_NONE, so a touch undims at once.
		assertEquals(-1f, brightness(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(-1f, brightness(), 0);
		// The timeout restarts from the tap: 4000 + 1000 = 5000 ms after it, the first dim step
		// comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0.15f, brightness(), 0);
	}

	@Test
	public void songFromTheMp3ScreenPlaysOnTheDiscoveredReceiver() throws Exception {
		receiver.stop();
		receiver = StandInReceiver.start(0, 0, 1900);
		// 1 << 26 is 67108864 bytes per second, so the first 20000-byte fetch finishes almost at
		// once.
		receiver.setBytesPerSecond(1 << 26);
		File song = File.createTempFile("song", ".mp3");
		song.deleteOnExit();
		Files.write(song.toPath(), new byte[20000]);
		int serverPort;
		// A free port is found by binding port 0 and closing the socket, then given to the app as
		// DEVICE_PORT.
		try (ServerSocket free = new ServerSocket(0)) {
			serverPort = free.getLocalPort();
		}
		launch("DEVICE_PORT", String.valueOf(serverPort));
		waitFor(() -> activity.settings.selectedDevice != null);
		// Creates the app's server so that the renderer's fetch below gets an answer.
		Robolectric.buildService(ServerService.class).create();
		activity.settings.playItem.id = "7";
		activity.settings.playItem.filename = song.getPath();
		activity.settings.playOnReturn = true;
		// Returning from the MP3 screen with playOnReturn set plays playItem on the selected
		// device.
		activity.onActivityResult(MainActivity.REQUEST_SOUND, Activity.RESULT_OK, null);
		waitFor(() -> !receiver.getFetches().isEmpty() && receiver.getFetches().get(0).complete);
		assertTrue(receiver.getFetches().get(0).url.endsWith("/selected_mp3_song_7.mp3"));
		assertEquals(20000, receiver.getFetches().get(0).bytes);
		assertEquals(5, main.activeMode);
		// Played again at 500 bytes/s (40 s): the dial's right and left arrows in player mode seek
		// 15 s on and back from the reported position.
		receiver.setBytesPerSecond(500);
		activity.settings.playOnReturn = true;
		activity.onActivityResult(MainActivity.REQUEST_SOUND, Activity.RESULT_OK, null);
		// Waits for the second fetch and for playback to start.
		waitFor(() -> receiver.getFetches().size() > 1 && receiver.getTransportState().equals("PLAYING"));
		main.handleMediaKey(3);
		// Each 15 s step is 7500 bytes at 500 bytes/s: one right arrow reaches 7500, a second
		// 15000.
		waitFor(() -> receiver.getPosition() >= 7500);
		main.handleMediaKey(3);
		waitFor(() -> receiver.getPosition() >= 15000);
		main.handleMediaKey(2);
		// Left seeks 15 s back from a reported position a little past 15000, so it lands at 7500
		// or more and below 10000 (20 s).
		waitFor(() -> receiver.getPosition() >= 7500 && receiver.getPosition() < 10000);
		// Stopped through the static instance, since the test created the service itself.
		ServerService.getInstance().stopServer();
	}

	/** Swap rules: an input from the hidden slots 7-9 trades places (portrait), one from off the page hides the old one; relabelling. */
	@Test
	public void swapTradesWithTheHiddenSlotsAndHidesOtherwise() {
		launch();
		// DVD is found by its id, 11, and its key is taken as the slot a long press would have
		// recorded.
		int dvd = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 11);
		AppState.swapButton = RemoteConstants.INPUT_TABLE[dvd].key;
		// Input 13 trades places: DVD's row takes position 7 and the row that held 7 takes DVD's
		// 2, as entries 1 and 9 of pos_str show.
		activity.settings.selectedInput = 13;
		activity.onActivityResult(MainActivity.REQUEST_BUTTON_SWAP, Activity.RESULT_OK, null);
		assertEquals(7, RemoteConstants.INPUT_TABLE[dvd].position);
		assertEquals("1#7#3#4#5#6#0#0#0#2#8#9#0#0#0#",
				PreferenceManager.getDefaultSharedPreferences(activity).getString("pos_str", ""));
		// The second slot of the row view with id 1000 now shows BD.
		assertEquals("BD", ((ButtonView) main.getView().findViewById(1000)).labels[1]);

		// -1 means nothing was picked, and pos_str stays as it was.
		activity.settings.selectedInput = -1;
		activity.onActivityResult(MainActivity.REQUEST_BUTTON_SWAP, Activity.RESULT_OK, null);
		assertEquals("1#7#3#4#5#6#0#0#0#2#8#9#0#0#0#",
				PreferenceManager.getDefaultSharedPreferences(activity).getString("pos_str", ""));

		// the default positions again (settings): labels and keys follow, a hidden row loses its slot key
		int fm = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 10);
		int phono = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 1);
		AppState.swapButton = RemoteConstants.INPUT_TABLE[fm].key;
		activity.settings.selectedInput = 1;
		activity.onActivityResult(MainActivity.REQUEST_BUTTON_SWAP, Activity.RESULT_OK, null);
		// Swapping with input 1 moves FM off the page, so its key becomes Btn followed by its
		// table index.
		assertEquals("Btn" + fm, RemoteConstants.INPUT_TABLE[fm].key);
		// Restoring the default positions and refreshing relabels the row SAT, DVD, FM, gives FM
		// the slot key IN1_BUTTON_3 again, and leaves phono, off the page, with a Btn key.
		ButtonLookup.put(RemoteConstants.INPUT_TABLE, "1#2#3#4#5#6#0#0#0#7#8#9#0#0#0#");
		main.refreshViews(null, null, null, null, true);
		assertEquals(Arrays.asList("SAT", "DVD", "FM"), Arrays.asList(((ButtonView) main.getView().findViewById(1000)).labels));
		assertEquals("IN1_BUTTON_3", RemoteConstants.INPUT_TABLE[fm].key);
		assertEquals("Btn" + phono, RemoteConstants.INPUT_TABLE[phono].key);
	}

	/** Result codes 60-64: the picked index names the command; -1 (nothing picked) sends nothing. */
	@Test
	public void pickerResultsMapToTheirCommands() {
		launch();
		// Each pair is a request code and the picked index; the index goes into both selectedValue
		// and selectedPreset, whichever one the code reads.
		int[][] results = {{60, 2}, {60, 3}, {61, 0}, {63, 5}, {64, 9}, {60, -1}};
		String[] commands = {"MSGAME", "MSDIRECT", "ZMFAVORITE1", "SLPOFF", "NSB09", null};
		for (int i = 0; i < results.length; i++) {
			activity.settings.selectedValue = results[i][1];
			activity.settings.selectedPreset = results[i][1];
			int before = receiver.getReceived().size();
			activity.onActivityResult(results[i][0], Activity.RESULT_OK, null);
			idle();
			if (commands[i] != null) sent(commands[i]);
			// Exactly one command per result, and none for -1.
			assertEquals(before + (commands[i] == null ? 0 : 1), receiver.getReceived().size());
		}
	}
}
