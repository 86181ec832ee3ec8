package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import app.button.StringTriple;
import app.touch.NetworkFunctions;
import app.upnp.UpnpDevice;
import app.upnp.UpnpFunctions;
import browse.BrowseItem;
import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;
import common.AppState;
import common.PocketApp;
import media.StandInMediaProvider;
import receiver.StandInReceiver;
import setting.SoundActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The MP3 screen and the media server, against the stand-in receiver on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	Application app;
	AppState state;
	/**
	 * Written to DEVICE_PORT in setUp; serverStopsAfterServertimeoutAndFromSettings replaces it
	 * before its second start, and every request helper connects to whatever value it holds then.
	 */
	int port;
	/**
	 * Random per test instance, so search can keep only this server's SSDP replies, and the
	 * description and USN checks can match it exactly.
	 */
	String uuid = UUID.randomUUID().toString();
	/**
	 * The directory that song writes into and that triple resolves names against.
	 */
	File music;
	/**
	 * Stays null unless startReceiver ran, which is why tearDown checks it.
	 */
	StandInReceiver receiver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		state = ((PocketApp) app).getRemoteController();
		// freePort closes its probe socket before returning, so the port is only likely still free
		// when the server binds it.
		port = freePort();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICE_IP", "127.0.0.1")
				.putString("DEVICE_PORT", String.valueOf(port)).putString("DEVICE_UUID", uuid).commit();
		// Called after commit so that state picks up the address, port and UUID just written.
		state.loadSettings(false);
		// Set after loadSettings, so this value is the one in place while the test runs.
		state.localIp = "127.0.0.1";
		music = new File(Environment.getExternalStorageDirectory(), "Music");
		// The sizes 30000 and 50000 are what the fetch and body-length assertions later compare
		// against.
		song("a.mp3", 30000);
		song("b.mp3", 50000);
		// A non-mp3 file that the list in openingMp3ScreenStartsServerAndListsSongs must leave
		// out.
		song("notes.txt", 10);
		// Registers StandInMediaProvider under the authority "media", so SoundActivity's media
		// queries are answered by it.
		Robolectric.setupContentProvider(StandInMediaProvider.class, "media");
	}

	@After
	public void tearDown() {
		// Only a test that left a running instance needs stopping; otherwise getInstance is null.
		if (ServerService.getInstance() != null)
			ServerService.getInstance().stopServer();
		if (receiver != null)
			receiver.stop();
	}

	// --- jobs ---

	@Test
	public void openingMp3ScreenStartsServerAndListsSongs() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Under Robolectric, startService only records the intent; it is read back with
		// getNextStartedService and passed to startServer, which creates the service.
		NetworkFunctions.startMediaServer(main, state);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServerService.class.getName(), started.getComponent().getClassName());
		startServer(started);

		assertTrue(get("/description.xml").startsWith("HTTP/1.1 200 OK\r\n"));
		assertFalse(search("upnp:rootdevice").isEmpty());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server's notification must open main.MainActivity when tapped.
		assertEquals("main.MainActivity", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());

		SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
		assertEquals(Arrays.asList("a.mp3", "b.mp3"), rows(sound.musicList));
	}

	@Test
	public void tappedSongIsPlayedByReceiver() throws Exception {
		startReceiver();
		startServer(null);
		SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
		// Row 1 is b.mp3; a plain tap finishes the screen with playOnReturn set and sendPlaylist
		// clear.
		shadowOf(sound.musicList).performItemClick(1);
		assertTrue(sound.isFinishing() && state.playOnReturn && !state.sendPlaylist);

		// what MainFragment.startServerAndPlay does with a single song
		ServerService.getInstance().setPlayItemList(null);
		ServerService.getInstance().setBrowseItem(state.playItem);
		// The file name is built from the tapped item's id; the fetch assertion below shows that
		// id is 2 for b.mp3.
		play("selected_mp3_song_" + state.playItem.id + ".mp3");

		StandInReceiver.Fetch f = completedFetch(0);
		assertTrue(f.url.endsWith("/selected_mp3_song_2.mp3"));
		// The receiver downloaded all 50000 bytes of b.mp3.
		assertEquals(50000, f.bytes);
	}

	@Test
	public void playlistIsEditedAndClearedOnTheMp3Screen() throws Exception {
		SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
		// Long-pressing a music row appends it and long-pressing a playlist row removes it: a, b,
		// a, then removing row 0, leaves b, a.
		longPress(sound.musicList, 0);
		longPress(sound.musicList, 1);
		longPress(sound.musicList, 0);
		longPress(sound.playList, 0);
		assertEquals(Arrays.asList("b.mp3", "a.mp3"), rows(sound.playList));

		// The message with argument 1 opens a question dialog; until OK is pressed, the playlist
		// still has both entries.
		BaseFunctions.sendMessage("BUTTON_2", sound.handler, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, state.playlist.size());
		ShadowDialog.getLatestDialog().findViewById(R.id.question_btn_ok_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sound.playList.getAdapter().getCount());

		// With an empty playlist, BUTTON_1 leaves the screen open; once b.mp3 is added, it
		// finishes with sendPlaylist set.
		BaseFunctions.sendMessage("BUTTON_1", sound.handler, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sound.isFinishing());
		longPress(sound.musicList, 1);
		BaseFunctions.sendMessage("BUTTON_1", sound.handler, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sound.isFinishing() && state.playOnReturn && state.sendPlaylist);
	}

	@Test
	public void sentPlaylistIsPlayedByReceiver() throws Exception {
		startReceiver();
		startServer(null);
		SoundActivity sound = Robolectric.buildActivity(SoundActivity.class).setup().get();
		// Adds b.mp3 and then a.mp3, so the playlist order is b, a.
		longPress(sound.musicList, 1);
		longPress(sound.musicList, 0);
		sound.confirmSelection();

		// what MainFragment.startServerAndPlay does with the playlist
		ServerService.getInstance().setBrowseItem(state.playItem);
		ServerService.getInstance().setPlayItemList(state.playlist);
		play("selected_mp3_playlist_1.m3u");

		// The receiver fetches the m3u first, then the songs in playlist order: song_2 (b, 50000
		// bytes) and then song_1 (a, 30000 bytes).
		assertTrue(receiver.getFetches().get(0).url.endsWith("/selected_mp3_playlist_1.m3u"));
		StandInReceiver.Fetch b = completedFetch(1), a = completedFetch(2);
		assertTrue(b.url.endsWith("/selected_mp3_song_2.mp3") && a.url.endsWith("/selected_mp3_song_1.mp3"));
		assertEquals(50000, b.bytes);
		assertEquals(30000, a.bytes);
	}

	@Test
	public void serverAnswersDescriptionsAndContentDirectory() throws Exception {
		startServer(null);
		BrowseItem item = new BrowseItem();
		item.id = "1";
		item.filename = new File(music, "a.mp3").getPath();
		ServerService.getInstance().setBrowseItem(item);

		String description = get("/description.xml");
		// Splitting with limit -1 keeps trailing pieces, so pieces minus one is the number of
		// Content-Type headers; the response must have exactly one.
		assertEquals(1, description.split("Content-Type:", -1).length - 1);
		// URLBase and UDN come from the DEVICE_IP, DEVICE_PORT and DEVICE_UUID written in setUp.
		assertTrue(description.contains("<URLBase>http://127.0.0.1:" + port + "</URLBase>"));
		assertTrue(description.contains("<UDN>uuid:" + uuid + "</UDN>"));
		assertTrue(get("/contentdirectory.xml").contains("<name>Browse</name>"));
		assertTrue(get("/connectionmanager.xml").contains("<name>GetProtocolInfo</name>"));
		assertTrue(soap("GetSearchCapabilities", "").contains("<SearchCaps>dc:title</SearchCaps>"));
		assertTrue(soap("GetSortCapabilities", "").contains("<SortCaps>dc:title</SortCaps>"));

		String browse = soap("Browse", "<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>");
		assertTrue(browse.contains("<NumberReturned>1</NumberReturned>"));
		// The Browse result is DIDL XML escaped inside the SOAP body, which is why the closing res
		// tag appears as &lt;/res&gt;; the URL is built from item id 1.
		assertTrue(browse.contains("http://127.0.0.1:" + port + "/selected_mp3_song_1.mp3&lt;/res&gt;"));
	}

	@Test
	public void serverStopsAfterServertimeoutAndFromSettings() throws Exception {
		// A 300 ms idle timeout, so that the 500 ms sleep below outlasts it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("servertimeout", "300").commit();
		startServer(null);
		Thread.sleep(500);
		get("/description.xml"); // not a media request: the server still counts as idle
		waitFor(() -> {
			// Each poll runs the main looper, because under Robolectric, posted main-thread tasks
			// only run when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			return ServerService.getInstance() == null;
		});
		assertEquals(0, notifications());

		port = freePort();
		// The second start reads a 600000 ms timeout, too long to stop the server during the rest
		// of this test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEVICE_PORT", String.valueOf(port))
				.putString("servertimeout", "600000").commit();
		startServer(null);
		// One notification while the server runs, and none once stopServer has cleared the
		// instance.
		assertEquals(1, notifications());
		ServerService.getInstance().stopServer(); // the settings screen's "stop media server"
		assertNull(ServerService.getInstance());
		assertEquals(0, notifications());
	}

	// --- rules ---

	@Test
	public void songIdsMatchWhole() throws Exception {
		startServer(null);
		BrowseItem item = new BrowseItem();
		item.id = "1";
		item.filename = new File(music, "a.mp3").getPath();
		ServerService.getInstance().setBrowseItem(item);
		// With only the browse item of id 1 set, song_11 gets a 404 rather than matching id 1 as a
		// prefix.
		assertTrue(get("/selected_mp3_song_11.mp3").startsWith("HTTP/1.1 404 Not Found"));

		ServerService.getInstance().setPlayItemList(new ArrayList<>(Arrays.asList(
				triple("1", "a.mp3"), triple("11", "b.mp3"))));
		// Once the playlist holds ids 1 and 11, each id picks its own file: song_11 is b.mp3
		// (50000) and song_1 is a.mp3 (30000).
		assertEquals(50000, body(get("/selected_mp3_song_11.mp3")).length);
		assertEquals(30000, body(get("/selected_mp3_song_1.mp3")).length);
	}

	@Test
	public void interruptedOrFinishedSongStartsOver() throws Exception {
		// 2 << 20 is 2097152 bytes, far more than one socket buffer.
		byte[] big = song("big.mp3", 2 << 20);
		startServer(null);
		BrowseItem item = new BrowseItem();
		item.id = "7";
		item.filename = new File(music, "big.mp3").getPath();
		ServerService.getInstance().setBrowseItem(item);

		try (Socket s = new Socket()) {
			// A small receive buffer keeps the server from writing the whole file before the
			// client drops.
			s.setReceiveBufferSize(4096);
			s.connect(new InetSocketAddress("127.0.0.1", port));
			s.getOutputStream().write("GET /selected_mp3_song_7.mp3 HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			s.getInputStream().readNBytes(1000);
			// A linger time of 0 makes close send a TCP reset instead of a normal FIN, cutting the
			// transfer mid-stream.
			s.setSoLinger(true, 0);
		}
		// Gives the server time to notice the broken connection before the next request.
		Thread.sleep(300);
		// After an interrupted send, the song is served in full from byte 0; the second request
		// checks the same after a completed send.
		assertArrayEquals(big, body(get("/selected_mp3_song_7.mp3")));
		assertEquals(big.length, body(get("/selected_mp3_song_7.mp3")).length);
	}

	@Test
	public void playlistFilesListEverySong() throws Exception {
		startServer(null);
		ServerService.getInstance().setPlayItemList(new ArrayList<>(Arrays.asList(
				triple("1", "a.mp3"), triple("2", "b.mp3"))));
		String base = "http://127.0.0.1:" + port + "/selected_mp3_song_";

		String m3u = get("/selected_mp3_playlist_1.m3u");
		assertTrue(m3u.contains("\r\nContent-Type: audio/mpegurl\r\n"));
		// The m3u body holds one absolute song URL per line, each ending in CRLF, in playlist
		// order.
		assertEquals(base + "1.mp3\r\n" + base + "2.mp3\r\n", new String(body(m3u), StandardCharsets.ISO_8859_1));

		String wpl = get("/selected_mp3_playlist_1.wpl");
		assertTrue(wpl.contains("\r\nContent-Type: application/vnd.ms-wpl\r\n"));
		// The wpl lists the item count and then one media element per song, in the same order.
		assertTrue(wpl.contains("<meta name=\"ItemCount\" content=\"2\"/>"));
		assertTrue(wpl.contains("<media src=\"" + base + "1.mp3\"/>\n      <media src=\"" + base + "2.mp3\"/>"));
	}

	@Test
	public void browseListsEveryPlaylistEntry() throws Exception {
		startServer(null);
		ServerService.getInstance().setBrowseItem(new BrowseItem());
		ServerService.getInstance().setPlayItemList(new ArrayList<>(Arrays.asList(
				triple("1", "a.mp3"), triple("2", "b.mp3"))));

		String browse = soap("Browse", "<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>");
		// With a blank browse item and a two-entry playlist, Browse returns both playlist entries,
		// so returned and total are both 2.
		assertTrue(browse.contains("<NumberReturned>2</NumberReturned>"));
		assertTrue(browse.contains("<TotalMatches>2</TotalMatches>"));
		assertTrue(browse.contains("&lt;item id=&quot;1&quot;") && browse.contains("&lt;dc:title&gt;a.mp3&lt;"));
		assertTrue(browse.contains("/selected_mp3_song_2.mp3&lt;/res&gt;"));
	}

	@Test
	public void browseEscapesTitlesInTheItemList() throws Exception {
		startServer(null);
		BrowseItem item = new BrowseItem();
		item.id = "1";
		item.filename = new File(music, "Tom & Jerry.mp3").getPath();
		ServerService.getInstance().setBrowseItem(item);
		String single = soap("Browse", "<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>");
		// The ampersand is escaped twice: once as &amp; inside the DIDL, then again when the DIDL
		// is escaped into the SOAP body, giving &amp;amp;.
		assertTrue(single.contains("&lt;dc:title&gt;Tom &amp;amp; Jerry.mp3&lt;/dc:title&gt;"));

		ServerService.getInstance().setPlayItemList(new ArrayList<>(Arrays.asList(triple("1", "R&B.mp3"))));
		String list = soap("Browse", "<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>");
		assertTrue(list.contains("&lt;dc:title&gt;R&amp;amp;B.mp3&lt;/dc:title&gt;"));
	}

	@Test
	public void browseSendsTitlesAsUtf8() throws Exception {
		startServer(null);
		ServerService.getInstance().setBrowseItem(new BrowseItem());
		ServerService.getInstance().setPlayItemList(new ArrayList<>(Arrays.asList(triple("1", "Caf\u00e9.mp3"))));
		String browse = soap("Browse", "<ObjectID>0</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag>");
		// The body was read as ISO-8859-1, so it is turned back into bytes and decoded as UTF-8 to
		// find the title.
		assertTrue(new String(body(browse), StandardCharsets.UTF_8).contains("&lt;dc:title&gt;Caf\u00e9.mp3&lt;"));
		// Content-Length must count bytes: é takes two bytes in UTF-8, so the length is one more
		// than the character count.
		assertEquals(body(browse).length, Integer.parseInt(browse.split("Content-Length: ")[1].split("\r\n")[0]));
	}

	@Test
	public void ssdpAnswersEachSearchTarget() throws Exception {
		startServer(null);
		String[] targets = { "upnp:rootdevice", "ssdp:all", "urn:schemas-upnp-org:device:MediaServer:1",
				"urn:schemas-upnp-org:service:ContentDirectory:1", "urn:schemas-upnp-org:service:ConnectionManager:1" };
		for (String st : targets) {
			List<String> replies = search(st);
			// The message names the failing target; the server must answer each of the five
			// targets exactly three times.
			assertEquals(st, 3, replies.size());
			String reply = replies.get(0);
			assertTrue(reply.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(reply.contains("\r\nLOCATION: http://127.0.0.1:" + port + "/description.xml\r\n"));
			assertTrue(reply.contains("\r\nST: " + st + "\r\nEXT: \r\nUSN: uuid:" + uuid + "::" + st + "\r\n"));
		}
		// A search for the bare uuid gets a USN without a :: suffix, and a MediaRenderer search
		// gets no reply from this server.
		assertTrue(search("uuid:" + uuid).get(0).contains("\r\nUSN: uuid:" + uuid + "\r\n"));
		assertTrue(search("urn:schemas-upnp-org:device:MediaRenderer:1").isEmpty());
	}

	// --- helpers ---

	static int freePort() throws Exception {
		// Port 0 lets the OS choose a free port; the socket is closed again on return.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	byte[] song(String name, int size) throws Exception {
		music.mkdirs();
		byte[] bytes = new byte[size];
		// Seeding with the size gives the same contents for a given size on every run, and the
		// returned bytes let tests compare bodies.
		new Random(size).nextBytes(bytes);
		Files.write(new File(music, name).toPath(), bytes);
		return bytes;
	}

	StringTriple triple(String id, String name) {
		StringTriple t = new StringTriple();
		t.first = id;
		t.second = new File(music, name).getPath();
		t.third = name;
		return t;
	}

	void startServer(Intent intent) throws Exception {
		// create runs only onCreate; most tests pass a null intent.
		Robolectric.buildService(ServerService.class, intent).create();
		waitFor(() -> {
			try {
				// Nothing serves /ping, so any 404 shows the listener is accepting connections;
				// connect errors count as not ready yet.
				return get("/ping").startsWith("HTTP/1.1 404 Not Found");
			} catch (Exception e) {
				return false;
			}
		});
	}

	void startReceiver() throws Exception {
		receiver = StandInReceiver.start(0, 0, 1900);
		// 1 << 26 is 67108864 bytes per second, so the test songs download in well under a second.
		receiver.setBytesPerSecond(1 << 26);
	}

	/** Finds the receiver through discovery and tells it to play the server's file, as the main page does. */
	void play(String file) throws Exception {
		// foundDevices is static, so it is cleared to make the wait below see only this
		// discovery's result.
		AppState.foundDevices.clear();
		NetworkFunctions.discoverMulticast(state);
		waitFor(() -> !AppState.foundDevices.isEmpty());
		UpnpDevice renderer = AppState.foundDevices.get(0);
		Handler handler = new Handler(Looper.getMainLooper());
		UpnpFunctions.setAVTransportUri(renderer, file, state, new StringBuffer(), handler, "");
		// The URI must be taken and the transport STOPPED before play is sent.
		waitFor(() -> receiver.getTransportState().equals("STOPPED"));
		UpnpFunctions.play(renderer, state, new StringBuffer(), handler, "");
	}

	StandInReceiver.Fetch completedFetch(int i) throws Exception {
		// Waits until the i-th fetch exists and is complete, then requires HTTP status 200.
		waitFor(() -> receiver.getFetches().size() > i && receiver.getFetches().get(i).complete);
		StandInReceiver.Fetch f = receiver.getFetches().get(i);
		assertEquals(200, f.status);
		return f;
	}

	int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	static void longPress(ListView list, int position) {
		// Calls the listener directly with a null view, passing the position as the row id too.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 200 checks 50 ms apart, about 10 s; the final assert re-evaluates the condition,
		// so a timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	String get(String path) throws Exception {
		return http("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
	}

	String soap(String action, String args) throws Exception {
		// body.length() is used as Content-Length, which matches the byte count only because the
		// envelope is ASCII and the request is sent as ISO-8859-1.
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<s:Body><u:" + action + " xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">" + args
				+ "</u:" + action + "></s:Body></s:Envelope>";
		return http("POST /control_contentdirectory HTTP/1.1\r\nHost: 127.0.0.1\r\n"
				+ "SOAPACTION: \"urn:schemas-upnp-org:service:ContentDirectory:1#" + action + "\"\r\n"
				+ "Content-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
	}

	/** The whole answer; the server closes the connection after it. */
	String http(String request) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A 10 s read timeout, so a server that never closes the connection fails the test
			// instead of hanging it.
			s.setSoTimeout(10000);
			s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	static byte[] body(String response) {
		// Everything after the first blank line; ISO-8859-1 maps each char back to one byte, so
		// binary bodies come back unchanged.
		return response.substring(response.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** This server's answers to an M-SEARCH for st, sent from 127.0.0.2 (it ignores its own address). */
	List<String> search(String st) throws Exception {
		List<String> replies = new ArrayList<>();
		try (MulticastSocket s = new MulticastSocket(new InetSocketAddress("127.0.0.2", 0))) {
			byte[] m = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st
					+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
			s.send(new DatagramPacket(m, m.length, InetAddress.getByName("239.255.255.250"), 1900));
			// Collection ends at the first 800 ms without a datagram; each reply is cut at 2048
			// bytes, and replies for other UUIDs are dropped.
			s.setSoTimeout(800);
			try {
				for (;;) {
					DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
					s.receive(p);
					String reply = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
					if (reply.contains("uuid:" + uuid))
						replies.add(reply);
				}
			} catch (SocketTimeoutException e) {
				return replies;
			}
		}
	}
}
