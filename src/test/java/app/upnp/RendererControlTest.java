package app.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.touch.NetworkFunctions;
import common.AppState;
import common.PocketApp;
import receiver.StandInReceiver;
import soap.SoapData;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Driving the stand-in's media renderer through UpnpFunctions, as the main page does, with the
 * renderer found by the app's own discovery and its media on a plain HTTP server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RendererControlTest {

	/**
	 * App-wide state taken from the application object; setUp points its addresses at loopback,
	 * and discovery and every UPnP call read it.
	 */
	AppState state;
	StandInReceiver receiver;
	HttpServer media;
	/**
	 * Set by the discovery wait in setUp; the tests send to it, except the lookup test, and the
	 * bare-device test copies its uuid.
	 */
	UpnpDevice renderer;
	/**
	 * Passed to every call and never read by the tests.
	 */
	final StringBuffer buffer = new StringBuffer();
	/**
	 * Collects the obj of each message the calls post; send clears it before each call and expects
	 * exactly one entry afterwards.
	 */
	final List<String> messages = new CopyOnWriteArrayList<>();
	/**
	 * Bound to the main looper, which Robolectric only runs when the test idles it, so replies are
	 * handled inside waitFor.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			messages.add((String) m.obj);
		}
	};

	@Before
	public void setUp() throws Exception {
		state = ((PocketApp) RuntimeEnvironment.getApplication()).getRemoteController();
		state.localIp = "127.0.0.1";
		// Both device lists are static and outlive a test, so entries from an earlier test are
		// dropped before discovery runs again.
		AppState.upnpDevices.clear();
		AppState.foundDevices.clear();
		receiver = StandInReceiver.start(0, 0, 1900);
		// At 1000 bytes per second each 64000-byte track lasts 64 s, and positions come out in
		// bytes: a 15 s seek gives 15000.
		receiver.setBytesPerSecond(1000);
		// two 64 s tracks in a list
		media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A path ending in .m3u gets a two-line playlist naming a.mp3 and b.mp3; any other path
		// gets 64000 zero bytes, so the playlist's entries resolve to tracks on this same server.
		media.createContext("/", x -> {
			byte[] b = x.getRequestURI().getPath().endsWith(".m3u") ? "a.mp3\r\nb.mp3\r\n".getBytes(StandardCharsets.US_ASCII)
					: new byte[64000];
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		media.start();
		state.mediaServerIp = "127.0.0.1";
		state.mediaServerPort = String.valueOf(media.getAddress().getPort());
		NetworkFunctions.discoverMulticast(state);
		// this receiver's entry (stand-ins of other runs on this host may answer too)
		waitFor(() -> {
			// Iterates over a copy, so entries added to the list while the loop runs cannot
			// disturb the iteration.
			for (UpnpDevice d : new ArrayList<>(AppState.foundDevices))
				if (d.udn.contains(receiver.getLocation()))
					renderer = d;
			return renderer != null;
		});
	}

	@After
	public void tearDown() {
		// stop(0) closes the media server without waiting for open exchanges.
		NetworkFunctions.cleanupDiscovery(state);
		receiver.stop();
		media.stop(0);
	}

	@Test
	public void transportCommandsReachTheRendererAndInfoRepliesFillTheAction() throws Exception {
		send(() -> UpnpFunctions.setAVTransportUri(renderer, "list.m3u", state, buffer, handler, "playMediaFile"));
		// Setting the URI alone leaves the renderer stopped; playback starts only with play.
		assertEquals("STOPPED", receiver.getTransportState());
		send(() -> UpnpFunctions.play(renderer, state, buffer, handler, "playPressed"));
		// PLAYING is polled for, while the other states are asserted right after send.
		waitFor(() -> receiver.getTransportState().equals("PLAYING"));
		send(() -> UpnpFunctions.pause(renderer, state, buffer, handler, "pausePressed"));
		assertEquals("PAUSED_PLAYBACK", receiver.getTransportState());
		send(() -> UpnpFunctions.seek(renderer, state, buffer, handler, "0:00:15", "seekPressed"));
		// 15 s at 1000 bytes per second is 15000.
		assertEquals(15000, receiver.getPosition());

		// The info calls fill the returned SoapData's action with the reply's arguments, read back
		// by name through getServiceActionArg.
		SoapData info = send(() -> UpnpFunctions.getTransportInfo(renderer, state, buffer, handler, "PlayPaused"));
		assertEquals("PAUSED_PLAYBACK", UpnpFunctions.getServiceActionArg(info.action, "CurrentTransportState"));
		SoapData position = send(() -> UpnpFunctions.getPositionInfo(renderer, state, buffer, handler, "seekPressedFWD"));
		assertEquals("0:00:15", UpnpFunctions.getServiceActionArg(position.action, "RelTime"));
		assertEquals("15000", UpnpFunctions.getServiceActionArg(position.action, "AbsCount"));
		// After the seek the current track is still the playlist's first entry.
		assertTrue(UpnpFunctions.getServiceActionArg(position.action, "TrackURI").endsWith("/a.mp3"));
		// An empty errorCode marks a reply without a fault.
		assertEquals("", position.errorCode);

		send(() -> UpnpFunctions.next(renderer, state, buffer, handler, "seekPressed"));
		// Tracks count from 0 in playlist order, so Next moves from a.mp3 to b.mp3 and Previous
		// back again.
		assertEquals(1, receiver.getTrack());
		send(() -> UpnpFunctions.previous(renderer, state, buffer, handler, "seekPressed"));
		assertEquals(0, receiver.getTrack());
		send(() -> UpnpFunctions.stop(renderer, state, buffer, handler, "PlayStop"));
		assertEquals("STOPPED", receiver.getTransportState());
	}

	@Test
	public void nonAsciiArgumentArrivesIntact() throws Exception {
		send(() -> UpnpFunctions.setAVTransportUri(renderer, "Caf\u00e9.mp3", state, buffer, handler, "playMediaFile"));
		// The é reaches the renderer unchanged, in a URL built from mediaServerIp, mediaServerPort
		// and the name as given.
		assertEquals(List.of("http://127.0.0.1:" + state.mediaServerPort + "/Caf\u00e9.mp3"), receiver.getTracks());
	}

	@Test
	public void faultIsReportedInTheErrorFields() throws Exception {
		send(() -> UpnpFunctions.setAVTransportUri(renderer, "list.m3u", state, buffer, handler, "playMediaFile"));
		send(() -> UpnpFunctions.play(renderer, state, buffer, handler, "playPressed"));
		waitFor(() -> receiver.getTransportState().equals("PLAYING"));

		// the offset the main page passes today; REL_TIME takes a position in the track
		SoapData seek = send(() -> UpnpFunctions.seek(renderer, state, buffer, handler, "-0:00:15", "seekPressed"));
		// The renderer rejects the negative target with fault 711; its code and description land
		// in errorCode and errorDescription, and playback carries on.
		assertEquals("711", seek.errorCode);
		assertEquals("Illegal seek target", seek.errorDescription);
		assertEquals("PLAYING", receiver.getTransportState());
	}

	@Test
	public void actionIsLookedUpByItsWholeName() {
		UpnpDevice device = new UpnpDevice();
		UpnpService avt = new UpnpService();
		avt.serviceType = "urn:schemas-upnp-org:service:AVTransport:1";
		avt.actions.add(new UpnpServiceAction("SetNextAVTransportURI"));
		avt.actions.add(new UpnpServiceAction("Next"));
		avt.actions.add(new UpnpServiceAction("GetPositionInfo"));
		device.services.add(avt);

		// Lookup matches the whole action name: Next is not taken from SetNextAVTransportURI,
		// Position is not found inside GetPositionInfo, and an absent action gives null.
		assertEquals("Next", UpnpFunctions.getServiceAction(device, avt, "Next").name);
		assertNull(UpnpFunctions.getServiceAction(device, avt, "Position"));
		assertNull(UpnpFunctions.getServiceAction(device, avt, "Previous"));
	}

	@Test
	public void rendererListingNoTransportGetsTheLocalDescription() throws Exception {
		// A device with no services and only the discovered renderer's uuid; stop still builds a
		// Stop request for instance 0, and a reply message still comes back.
		UpnpDevice bare = new UpnpDevice();
		bare.uuid = renderer.uuid;
		SoapData stop = UpnpFunctions.stop(bare, state, buffer, handler, "PlayStop");
		assertEquals("Stop", stop.actionName);
		assertTrue(stop.body.contains("<InstanceID>0</InstanceID>"));
		// The call does not go through send, so only the arrival of some message is awaited.
		waitFor(() -> !messages.isEmpty());
	}

	/** Sends one request and runs the main looper until its reply message arrives. */
	SoapData send(Supplier<SoapData> request) throws Exception {
		// Clearing first makes the one-message check below count only this call's reply.
		messages.clear();
		SoapData data = request.get();
		// For a Stop request the awaited obj is SOAP_DATA_RESPONSE_Stop_ followed by data.suffix.
		String reply = "SOAP_DATA_RESPONSE_" + data.actionName + "_" + data.suffix;
		waitFor(() -> messages.contains(reply));
		// A second reply or any stray message fails the test.
		assertEquals(1, messages.size());
		return data;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls for up to 10 s of wall time, idling the main looper every 20 ms so that posted
		// messages get handled.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle and check after the loop, so a condition that turns true right at the
		// deadline still passes and a timeout fails here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
