package app.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.upnp.UpnpDevice;
import app.upnp.UpnpFunctions;
import common.AppState;
import common.PocketApp;
import receiver.StandInReceiver;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finding the receiver by SSDP on loopback, as the main page starts it: the app's search, the
 * description and service downloads, and the messages to the main page's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	AppState state;
	StandInReceiver receiver;
	final List<String> messages = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		state = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
		state.localIp = "127.0.0.1";
		state.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				messages.add((String) m.obj);
			}
		};
		AppState.upnpDevices.clear();
		AppState.foundDevices.clear();
	}

	@After
	public void tearDown() {
		NetworkFunctions.cleanupDiscovery(state);
		if (receiver != null)
			receiver.stop();
	}

	@Test
	public void searchFindsListsAndDescribesTheReceiver() throws Exception {
		receiver = StandInReceiver.start(0, 0, 1900);
		NetworkFunctions.discoverMulticast(state);
		// the search ends 10 s after the last reply
		waitFor(() -> messages.contains("RECEIVER_FINISHED"), 15000);
		// (stand-ins of other runs on this host may answer too)
		assertEquals("NEW_DEVICE_FOUND", messages.get(0));
		// Other messages may come in between, but the list must open with NEW_DEVICE_FOUND and
		// close with RECEIVER_FINISHED.
		assertEquals("RECEIVER_FINISHED", messages.get(messages.size() - 1));

		List<UpnpDevice> mine = found(receiver);
		assertEquals(1, mine.size());
		UpnpDevice found = mine.get(0);
		assertEquals("Stand-in AV Receiver", found.friendlyName);
		// the telnet client connects to the sender of the reply, not to the description's serial
		assertEquals("127.0.0.1", found.serialNumber);
		// The service description was saved to a local file whose path is kept. The AVTransport
		// service's first action is read from it.
		assertTrue(new File(found.services.get(0).descriptionPath).isFile());
		assertEquals("SetAVTransportURI", UpnpFunctions.getService(found, "AVTransport", null).actions.get(0).name);

		// what the main page's handler does on NEW_DEVICE_FOUND
		NetworkFunctions.newDeviceFound(state);
		assertTrue(AppState.upnpDevices.contains(found));
	}

	@Test
	public void searchWithNothingAnsweringFinishesWithoutDevice() throws Exception {
		NetworkFunctions.discoverMulticast(state);
		waitFor(() -> messages.contains("RECEIVER_FINISHED"), 15000);
		// With no answer, RECEIVER_FINISHED is the only message, no device is recorded and
		// receiverRunning is false again.
		assertEquals(Arrays.asList("RECEIVER_FINISHED"), messages);
		assertTrue(AppState.foundDevices.isEmpty());
		assertTrue(!state.receiverRunning);
	}

	@Test
	public void repliesAreKeyedByUsnAndReadWithEitherLocationSpelling() throws Exception {
		receiver = StandInReceiver.start(0, 0, -1);
		String v4 = "2fac1234-31f8-41fe-bd14-4cb1c0f5a1d2";
		String v1 = "6ba7b810-9dad-11d1-80b4-00c04fd430c8", sameNode = "6ba7b811-9dad-11d1-80b4-00c04fd430c8";
		// Six replies: the same v4 USN three times, a v1 USN under the Location spelling, a second
		// v1 USN that differs only in its first group, and one reply with no USN. Two keys are
		// expected from them.
		String[] replies = { reply("LOCATION", v4), reply("LOCATION", v4), reply("LOCATION", v4),
				reply("Location", v1), reply("LOCATION", sameNode),
				"HTTP/1.1 200 OK\r\nLOCATION: " + receiver.getLocation() + "\r\nST: upnp:rootdevice\r\n\r\n" };
		try (MulticastSocket ssdp = new MulticastSocket(1900)) {
			ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 0),
					NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
			NetworkFunctions.discoverMulticast(state);
			DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
			ssdp.setSoTimeout(5000);
			ssdp.receive(search);
			for (String r : replies) {
				byte[] b = r.getBytes(StandardCharsets.ISO_8859_1);
				ssdp.send(new DatagramPacket(b, b.length, search.getSocketAddress()));
			}
		}
		// Once two devices appear, a short sleep lets any late replies be processed, so a wrongly
		// added third key would show up.
		waitFor(() -> found(receiver).size() >= 2, 10000);
		Thread.sleep(500);

		List<String> keys = new ArrayList<>();
		// baseUrl holds the key taken from the USN, as the assertion below shows. Sorting fixes
		// the order for the comparison.
		for (UpnpDevice d : found(receiver))
			keys.add(d.baseUrl);
		Collections.sort(keys);
		// a version 1 uuid is keyed by its node, so both of them are one device
		assertEquals(Arrays.asList(v4, "825973027016"), keys);
	}

	String reply(String locationHeader, String uuid) {
		// Builds a search reply with the given spelling of the location header, pointing at the
		// receiver's description, with a root-device USN for the uuid.
		return "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\n" + locationHeader + ": " + receiver.getLocation()
				+ "\r\nST: upnp:rootdevice\r\nUSN: uuid:" + uuid + "::upnp:rootdevice\r\n\r\n";
	}

	/** The found devices whose description is the receiver's. */
	static List<UpnpDevice> found(StandInReceiver receiver) {
		List<UpnpDevice> list = new ArrayList<>();
		// Iterates over a copy, so devices added during the loop cannot disturb it.
		for (UpnpDevice d : new ArrayList<>(AppState.foundDevices))
			if (d.udn.contains(receiver.getLocation()))
				list.add(d);
		return list;
	}

	/** Runs the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition, long ms) throws Exception {
		// Idles the looper once more after the loop, so messages posted just before the deadline
		// are handled before the final check. An interrupt during the sleep is thrown out of the
		// test.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
