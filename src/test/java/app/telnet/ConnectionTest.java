/*
 * Runs the app's telnet path against a StandInReceiver on a free loopback port: connecting, a full
 * status query, a single command, stepping to the next address after a connection error, and the
 * reader thread ending when the receiver closes. Messages the app posts to the handler are
 * collected as strings in arrival order, and waitFor drives the main looper so those posts get
 * delivered. Each test saves its addresses to the default shared preferences and reloads settings
 * before connecting. tearDown stops the listener and waits for the receiver to see no clients
 * before stopping it.
 */
package app.telnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import app.button.RadioReplyParser;

import common.AppState;
import common.PocketApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receiver.StandInReceiver;

/** The app's connection to the stand-in receiver on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private final List<String> messages = new ArrayList<>();
	private StandInReceiver receiver;
	private AppState app;
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		receiver = StandInReceiver.start(0);
		// The application's shared AppState is pointed at this receiver's port, so every
		// connection in the test reaches the receiver started here.
		app = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
		app.telnetPort = receiver.getPort();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add((String) message.obj);
			}
		};
	}

	@After
	public void tearDown() {
		RemoteControl.stopMainListener(app);
		waitFor(() -> receiver.getClientCount() == 0);
		receiver.stop();
	}

	private void saveAddresses(String discovered, String rangeChecked) {
		PreferenceManager.getDefaultSharedPreferences(app.context).edit().putString("FOUND_BY_DISCOVERY_AVR_IP", discovered)
				.putString("FOUND_BY_RANGE_CHECK_AVR_IP", rangeChecked).commit();
		// Rereads the preferences so the addresses just written take effect.
		app.loadSettings(true);
	}

	private void waitFor(BooleanSupplier condition) {
		// Polls for up to 10 s, idling the main looper each round so posted messages reach the
		// handler. An interrupt ends the wait early, and the final assertion decides the outcome.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private void connect() {
		RemoteControl.startMainListener(app, handler);
		waitFor(() -> messages.contains("TELNET_CONNECTION_OK"));
	}

	@Test
	public void connectsAndReadsTheStatus() {
		saveAddresses("127.0.0.1", "0");
		connect();
		DeviceEntry query = new DeviceEntry();
		query.active = true;
		// An active, otherwise empty DeviceEntry starts the full status query. The receiver must
		// get the eight queries in this order, and the wait needs both the sleep reply at index 7
		// and STATUS_CHANGED.
		RadioReplyParser.dispatchRequest(query, app);
		waitFor(() -> "SLPOFF".equals(app.remoteState.getName(7)) && messages.contains("STATUS_CHANGED"));
		assertEquals(List.of("PW?", "MU?", "MV?", "SI?", "MS?", "ZM?", "TFAN?", "SLP?"), receiver.getReceived());
		assertEquals("PWON", app.remoteState.getName(0));
		assertEquals("MUOFF", app.remoteState.getName(1));
		assertEquals("50.5", app.remoteState.getName(2));
		assertEquals("SITUNER", app.remoteState.getName(3));
		assertEquals("STEREO", app.remoteState.getName(4));
		assertEquals("87.50", app.remoteState.getName(6));
	}

	@Test
	public void sentCommandReachesTheReceiverAndItsReplyTheState() {
		saveAddresses("127.0.0.1", "0");
		// before a connection is up, a command is dropped
		RadioReplyParser.dispatchRequest(new DeviceEntry("MUON"), app);
		connect();
		RadioReplyParser.dispatchRequest(new DeviceEntry("MVUP"), app);
		waitFor(() -> "51.0".equals(app.remoteState.getName(2)));
		// Only MVUP arrives, so the MUON sent before connecting never reached the receiver. The
		// receiver's zone 0 volume is now 51, and the app shows it as 51.0.
		assertEquals(List.of("MVUP"), receiver.getReceived());
		assertEquals("51", receiver.getVolume(0));
	}

	@Test
	public void connectionErrorStepsToTheNextAddress() {
		// nothing listens on 127.0.0.2; the range-check address is the next one tried
		saveAddresses("127.0.0.2", "127.0.0.1");
		// With addressIndex 0 the first attempt uses the discovery address. advanceAddress returns
		// 1 when it moves on to the range-check address and starts a new attempt.
		app.localIp = "127.0.0.1";
		app.addressIndex = 0;
		RemoteControl.startMainListener(app, handler);
		waitFor(() -> messages.contains("TELNET_CONNECTION_ERROR"));
		assertEquals(1, RemoteControl.advanceAddress(app, handler));
		waitFor(() -> messages.contains("TELNET_CONNECTION_OK"));
		assertEquals("127.0.0.1", app.amplifierIp);
		assertEquals(1, receiver.getClientCount());
		// Once the index is past the last address, advanceAddress returns 0.
		app.addressIndex = app.addresses.length;
		assertEquals(0, RemoteControl.advanceAddress(app, handler));
	}

	private static boolean readerRunning() {
		// Finds the reader by scanning every live thread's stack for a frame in
		// ResponseReader.run.
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
				.anyMatch(e -> e.getClassName().equals(ResponseReader.class.getName()) && e.getMethodName().equals("run")));
	}

	@Test
	public void readerEndsWhenTheReceiverClosesTheConnection() {
		saveAddresses("127.0.0.1", "0");
		connect();
		assertTrue(readerRunning());
		// Stopping the receiver closes the connection from its side, and the reader thread must
		// then exit on its own.
		receiver.stop();
		waitFor(() -> !readerRunning());
	}
}
