// Stand-in for the network AV receiver, for runs and tests here (the real device cannot be had).
// It keeps a receiver's state (zones, volume, mute, input, sound mode, sleep, tuner, sound
// settings, favourites, net presets and the net-audio on-screen list) and speaks the telnet
// protocol the app's app.telnet / app.button classes use: CR-terminated ASCII on 127.0.0.1,
// queries ("PW?") answered from the state, commands ("MVUP") applied and their new values sent
// to every connected client. On the same host it is a UPnP media renderer: it answers SSDP
// searches (239.255.255.250, joined on loopback), serves its description and AVTransport SCPD
// over HTTP and plays what SetAVTransportURI names by fetching it over HTTP.
// Run it on its own with
//     java stubs/receiver/receiver/StandInReceiver.java [telnetPort [httpPort [ssdpPort]]]
// (defaults 23, a free port, 1900; or -Dreceiver.port / receiver.httpPort / receiver.ssdpPort),
// -Dreceiver.model=NAME for the modelName of its description (default "AV Receiver Stand-in"; the
// app reads the model number in it, and AVR-1912 gives the Midnight/Evening/Day dynamic volume set),
// or start it in a test with StandInReceiver.start(port) or start(port, httpPort, ssdpPort).
package receiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInReceiver {

	/** Inputs the SI command takes (the app's INPUT_TABLE commands without "SI"). */
	static final List<String> SOURCES = List.of("PHONO", "CD", "TUNER", "DVD", "BD", "TV", "SAT/CBL", "SAT",
			"GAME", "AUX1", "AUX2", "V.AUX", "DOCK", "NET", "NET/USB", "USB/IPOD", "USB", "IPD", "IRADIO", "IRP",
			"SERVER", "FAVORITES", "FVP");
	/** Channel level names answered by CV?, in this order. */
	static final List<String> CHANNELS = List.of("FL", "FR", "C", "SW", "SL", "SR");
	/** Sound settings with a fixed set of values: key, separator, values. */
	static final String[][] PS_CHOICES = { { "DYNEQ", " ", "ON OFF" }, { "DYNVOL", " ", "HEV MED LIT NGT EVE DAY OFF" },
			{ "RSTR", " ", "OFF MODE1 MODE2 MODE3" }, { "SWR", " ", "ON OFF" },
			{ "MULTEQ", ":", "AUDYSSEY BYP.LR FLAT MANUAL OFF" } };
	/** Numeric sound settings, and for each: digits, lowest, highest. */
	static final String[] PS_NUMBERS = { "BAS", "TRE", "DELAY" };
	static final int[][] PS_RANGES = { { 2, 44, 56 }, { 2, 44, 56 }, { 3, 0, 200 } };
	static final int VOLUME_MAX = 980;
	static final int[] TUNER_PRESETS = { 8750, 8990, 9300, 9580, 10010, 10250, 10570, 10790 };
	static final String[] STATIONS = { "Jazz Lounge", "Classic Rock", "News Talk", "Baroque Hour", "Chill Beats",
			"City Pop", "Blues Cellar", "Folk Corner", "Late Night Soul", "Country Road" };
	static final String[] NET_FOLDERS = { "Internet Radio", "Net Presets", "Media Server" };
	static final String[] ZONE_PREFIX = { "", "Z2", "Z3" };
	static final int LIST_LINES = 7, LINE_BYTES = 95;

	static final String SSDP_GROUP = "239.255.255.250";
	static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
	static final String AVT_TYPE = "urn:schemas-upnp-org:service:AVTransport:1";
	static final String DESCRIPTION = "/description.xml", SCPD = "/AVTransport/scpd.xml",
			CONTROL = "/AVTransport/control", EVENTS = "/AVTransport/event";

	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean stopped;
	boolean echo;
	private HttpServer http;
	private MulticastSocket ssdp;
	private final Renderer renderer = new Renderer();
	/** One per HTTP port, so that stand-ins of runs side by side are distinct devices. */
	private String udn;
	/** The nominal bitrate that turns bytes read into seconds played (128 kbit/s). */
	private volatile long bytesPerSecond = Long.getLong("receiver.bytesPerSecond", 16000);
	/** The model its description names, read when it starts. */
	private final String model = System.getProperty("receiver.model", "AV Receiver Stand-in");

	// the receiver's state, guarded by this
	private final boolean[] zoneOn = { true, false, false };
	private final int[] volume = { 505, 400, 400 }; // tenths: 505 is shown as 50.5
	private final boolean[] muted = new boolean[3];
	private final String[] source = { "TUNER", "SOURCE", "SOURCE" }; // zones 2/3 may follow the main zone
	private final String[] sleep = { "OFF", "OFF", "OFF" };
	private String soundMode = "STEREO";
	private int frequency = 8750; // in 10 kHz
	private int tunerPreset = 1;
	private final Map<String, String> choices = new LinkedHashMap<>();
	private final int[] numbers = { 50, 50, 0 };
	private final int[] channelLevel = { 500, 500, 500, 500, 500, 500 };
	private final String[] favouriteSource = { "TUNER", "CD", "IRP" };
	private final int[] favouriteVolume = { 400, 450, 350 };
	private final String[] netPresets = new String[56];
	private String netPlaying = "";
	private int netFolder = -1; // -1: the top list, else an index into NET_FOLDERS
	private int cursor;

	private StandInReceiver(int port) throws IOException {
		for (String[] c : PS_CHOICES) {
			choices.put(c[0], c[2].substring(0, c[2].indexOf(' ')));
		}
		for (int i = 0; i < netPresets.length; i++) {
			netPresets[i] = i < STATIONS.length - 2 ? STATIONS[i] : "";
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	/** Telnet on 127.0.0.1:port (0 picks a free port), HTTP on a free port, SSDP on 1900. */
	public static StandInReceiver start(int port) throws IOException {
		return start(port, 0, 1900);
	}

	/** As start(port), with the HTTP port (0: a free one) and the SSDP port (0: a free one, -1: none). */
	public static StandInReceiver start(int port, int httpPort, int ssdpPort) throws IOException {
		StandInReceiver r = new StandInReceiver(port);
		try {
			r.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
			r.http.createContext("/", r::serveHttp);
			r.http.setExecutor(Executors.newCachedThreadPool(job -> {
				Thread t = new Thread(job, "receiver-http");
				t.setDaemon(true);
				return t;
			}));
			r.http.start();
			r.udn = "uuid:" + UUID.nameUUIDFromBytes(("stand-in AV receiver " + r.getHttpPort()).getBytes(StandardCharsets.US_ASCII));
			if (ssdpPort >= 0) {
				r.ssdp = new MulticastSocket(ssdpPort);
				r.ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), 0),
						NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
				daemon(r::ssdpLoop, "receiver-ssdp");
			}
		} catch (IOException e) {
			r.stop();
			throw e;
		}
		daemon(r::acceptLoop, "receiver-telnet");
		return r;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("receiver.port", "23"));
		int httpPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("receiver.httpPort", "0"));
		int ssdpPort = Integer.parseInt(args.length > 2 ? args[2] : System.getProperty("receiver.ssdpPort", "1900"));
		StandInReceiver r = start(port, httpPort, ssdpPort);
		r.echo = true;
		System.out.println("stand-in receiver: telnet 127.0.0.1:" + r.getPort() + ", SSDP port " + r.getSsdpPort()
				+ ", " + r.getLocation());
		Thread.sleep(Long.MAX_VALUE);
	}

	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Client c : clients) {
			c.close();
		}
		if (http != null) {
			http.stop(0);
		}
		if (ssdp != null) {
			ssdp.close();
		}
		renderer.halt();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** -1 when SSDP is off. */
	public int getSsdpPort() {
		return ssdp == null ? -1 : ssdp.getLocalPort();
	}

	/** The description's URL, as SSDP replies give it in LOCATION. */
	public String getLocation() {
		return "http://127.0.0.1:" + getHttpPort() + DESCRIPTION;
	}

	/** Bytes per second of play; a test may raise it to fetch faster. */
	public void setBytesPerSecond(long rate) {
		bytesPerSecond = rate;
	}

	/** STOPPED, PLAYING, PAUSED_PLAYBACK, TRANSITIONING or NO_MEDIA_PRESENT. */
	public String getTransportState() {
		synchronized (renderer) {
			return renderer.state;
		}
	}

	/** The entries being played: the CurrentURI, or the entries of an m3u CurrentURI. */
	public List<String> getTracks() {
		synchronized (renderer) {
			return new ArrayList<>(renderer.tracks);
		}
	}

	/** The playing entry, 0-based. */
	public int getTrack() {
		synchronized (renderer) {
			return renderer.track;
		}
	}

	/** Bytes of the current entry played so far. */
	public long getPosition() {
		synchronized (renderer) {
			return renderer.position;
		}
	}

	/** Every HTTP fetch the renderer made (lists and media), oldest first. */
	public List<Fetch> getFetches() {
		synchronized (renderer) {
			return new ArrayList<>(renderer.fetches);
		}
	}

	/** Commands received over telnet, in order (all clients). */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public int getClientCount() {
		return clients.size();
	}

	/** What the receiver answers to a query such as "MV?", "Z2?" or "NSE", each line ended by CR. */
	public synchronized String query(String command) {
		if (!command.endsWith("?") && !command.equals("NSE")) {
			throw new IllegalArgumentException("not a query: " + command);
		}
		Replies r = new Replies();
		apply(command, r);
		return new String(r.bytes(r.own), StandardCharsets.ISO_8859_1);
	}

	/** Applies a command as from the receiver's front panel: its changes go to every client. */
	public void press(String command) {
		handle(command, null);
	}

	public synchronized boolean isZoneOn(int zone) {
		return zoneOn[zone];
	}

	/** Zone 0 is the main zone: "505" is 50.5, as MV answers it. */
	public synchronized String getVolume(int zone) {
		return volumeText(zone);
	}

	public synchronized boolean isMuted(int zone) {
		return muted[zone];
	}

	public synchronized String getInput() {
		return source[0];
	}

	public synchronized String getSoundMode() {
		return soundMode;
	}

	public synchronized String getNetPlaying() {
		return netPlaying;
	}

	// --- telnet connections ---

	private void acceptLoop() {
		while (!stopped) {
			try {
				Client c = new Client(server.accept());
				clients.add(c);
				daemon(c::readLoop, "receiver-client");
			} catch (IOException e) {
				if (!stopped) {
					System.err.println("stand-in receiver: accept " + e);
				}
			}
		}
	}

	private void handle(String command, Client from) {
		if (from != null) {
			received.add(command);
		}
		if (echo) {
			System.out.println("<- " + command);
		}
		synchronized (this) {
			Replies r = new Replies();
			apply(command, r);
			if (from != null && !r.own.isEmpty()) {
				from.send(r.bytes(r.own));
			}
			if (!r.all.isEmpty()) {
				byte[] b = r.bytes(r.all);
				for (Client c : clients) {
					c.send(b);
				}
			}
		}
	}

	private final class Client {
		private final Socket socket;
		private final OutputStream out;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
		}

		void readLoop() {
			try (InputStream in = socket.getInputStream()) {
				StringBuilder line = new StringBuilder();
				for (int b; (b = in.read()) >= 0;) {
					if (b == '\r' || b == '\n') {
						if (line.length() > 0) {
							handle(line.toString(), this);
						}
						line.setLength(0);
					} else {
						line.append((char) b);
					}
				}
			} catch (IOException ignored) {
			}
			close();
		}

		synchronized void send(byte[] data) {
			try {
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Replies to the asking client (own) and changes for every client (all). */
	private static final class Replies {
		final List<Object> own = new ArrayList<>(), all = new ArrayList<>();

		void q(Object line) {
			own.add(line);
		}

		void c(Object line) {
			all.add(line);
		}

		byte[] bytes(List<Object> lines) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (Object line : lines) {
				if (line instanceof byte[]) {
					b.writeBytes((byte[]) line);
				} else {
					b.writeBytes((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
				}
			}
			return b.toByteArray();
		}
	}

	// --- the protocol ---

	private void apply(String c, Replies r) {
		if (c.equals("PW?")) {
			r.q(power());
		} else if (c.equals("PWON")) {
			setZone(0, true, r);
		} else if (c.equals("PWSTANDBY") || c.equals("PWOFF")) {
			for (int z = 0; z < 3; z++) {
				setZone(z, false, r);
			}
		} else if (c.startsWith("ZMFAVORITE")) {
			favourite(c.substring(10), r);
		} else if (c.startsWith("ZM")) {
			zonePower(0, c.substring(2), r);
		} else if (c.startsWith("Z2") || c.startsWith("Z3")) {
			zone(c.charAt(1) - '1', c.substring(2), r);
		} else if (c.startsWith("MV")) {
			volume(0, c.substring(2), r);
		} else if (c.startsWith("MU")) {
			mute(0, c.substring(2), r);
		} else if (c.startsWith("SI")) {
			input(0, c.substring(2), r);
		} else if (c.startsWith("SLP")) {
			sleep(0, c.substring(3), r);
		} else if (c.startsWith("MS")) {
			String mode = c.substring(2);
			if (mode.equals("?")) {
				r.q("MS" + soundMode);
			} else if (!mode.isBlank()) {
				soundMode = mode;
				r.c("MS" + soundMode);
			}
		} else if (c.startsWith("TFAN")) {
			tuner(c.substring(4), r);
		} else if (c.startsWith("TPAN")) {
			tunerPreset(c.substring(4), r);
		} else if (c.startsWith("PS")) {
			soundSetting(c.substring(2), r);
		} else if (c.startsWith("CV")) {
			channel(c.substring(2), r);
		} else if (c.startsWith("NSB")) {
			netPreset(c.substring(3), r);
		} else if (c.equals("NSE")) {
			r.q(screen());
		} else if (c.startsWith("NS9")) {
			netCursor(c.substring(3), r);
		}
	}

	private String power() {
		return zoneOn[0] || zoneOn[1] || zoneOn[2] ? "PWON" : "PWSTANDBY";
	}

	private static String onOff(boolean on) {
		return on ? "ON" : "OFF";
	}

	private void setZone(int z, boolean on, Replies r) {
		if (zoneOn[z] == on) {
			return;
		}
		String before = power();
		zoneOn[z] = on;
		if (!power().equals(before)) {
			r.c(power());
		}
		r.c((z == 0 ? "ZM" : ZONE_PREFIX[z]) + onOff(on));
	}

	private void zonePower(int z, String arg, Replies r) {
		if (arg.equals("?")) {
			r.q((z == 0 ? "ZM" : ZONE_PREFIX[z]) + onOff(zoneOn[z]));
		} else if (arg.equals("ON") || arg.equals("OFF")) {
			setZone(z, arg.equals("ON"), r);
		}
	}

	/** Zone 2/3 commands after their "Z2"/"Z3" prefix. */
	private void zone(int z, String arg, Replies r) {
		String p = ZONE_PREFIX[z];
		if (arg.equals("?")) {
			r.q(p + onOff(zoneOn[z]));
			r.q(p + source[z]);
			r.q(p + volumeText(z));
		} else if (arg.equals("ON") || arg.equals("OFF")) {
			zonePower(z, arg, r);
		} else if (arg.startsWith("MU")) {
			mute(z, arg.substring(2), r);
		} else if (arg.startsWith("SLP")) {
			sleep(z, arg.substring(3), r);
		} else if (arg.equals("UP") || arg.equals("DOWN") || (!arg.isEmpty() && Character.isDigit(arg.charAt(0)))) {
			volume(z, arg, r);
		} else {
			input(z, arg, r);
		}
	}

	private String volumeText(int z) {
		int v = volume[z];
		return String.format("%02d", v / 10) + (z == 0 && v % 10 != 0 ? "5" : "");
	}

	private void volumeLines(int z, Replies r, boolean query) {
		String line = (z == 0 ? "MV" : ZONE_PREFIX[z]) + volumeText(z);
		if (query) {
			r.q(line);
			if (z == 0) {
				r.q("MVMAX " + VOLUME_MAX / 10);
			}
		} else {
			r.c(line);
			if (z == 0) {
				r.c("MVMAX " + VOLUME_MAX / 10);
			}
		}
	}

	/** Main zone steps by 0.5, zones 2/3 by 1; "nn" sets nn, "nnn" sets nn.n (main zone). */
	private void volume(int z, String arg, Replies r) {
		int step = z == 0 ? 5 : 10, v = volume[z];
		if (arg.equals("?")) {
			volumeLines(z, r, true);
			return;
		} else if (arg.equals("UP")) {
			v += step;
		} else if (arg.equals("DOWN")) {
			v -= step;
		} else if (arg.matches("\\d\\d")) {
			v = Integer.parseInt(arg) * 10;
		} else if (z == 0 && arg.matches("\\d\\d[05]")) {
			v = Integer.parseInt(arg);
		} else {
			return;
		}
		volume[z] = Math.max(0, Math.min(VOLUME_MAX, v));
		volumeLines(z, r, false);
	}

	private void mute(int z, String arg, Replies r) {
		String line = ZONE_PREFIX[z] + "MU";
		if (arg.equals("?")) {
			r.q(line + onOff(muted[z]));
		} else if (arg.equals("ON") || arg.equals("OFF")) {
			muted[z] = arg.equals("ON");
			r.c(line + arg);
		}
	}

	private void input(int z, String arg, Replies r) {
		String line = z == 0 ? "SI" : ZONE_PREFIX[z];
		if (arg.equals("?")) {
			r.q(line + source[z]);
		} else if (SOURCES.contains(arg) || (z > 0 && arg.equals("SOURCE"))) {
			source[z] = arg;
			r.c(line + arg);
		}
	}

	/** "OFF" or minutes 001..120. */
	private void sleep(int z, String arg, Replies r) {
		String line = ZONE_PREFIX[z] + "SLP";
		if (arg.equals("?")) {
			r.q(line + sleep[z]);
		} else if (arg.equals("OFF") || (arg.matches("\\d{3}") && Integer.parseInt(arg) >= 1
				&& Integer.parseInt(arg) <= 120)) {
			sleep[z] = arg;
			r.c(line + arg);
		}
	}

	private void tuner(String arg, Replies r) {
		int f = frequency;
		if (arg.equals("?")) {
			r.q(String.format("TFAN%06d", frequency));
			return;
		} else if (arg.equals("UP")) {
			f = f >= 10800 ? 8750 : f + 5;
		} else if (arg.equals("DOWN")) {
			f = f <= 8750 ? 10800 : f - 5;
		} else if (arg.matches("\\d{6}") && Integer.parseInt(arg) >= 8750 && Integer.parseInt(arg) <= 10800) {
			f = Integer.parseInt(arg);
		} else {
			return;
		}
		frequency = f;
		r.c(String.format("TFAN%06d", frequency));
	}

	private void tunerPreset(String arg, Replies r) {
		int n = TUNER_PRESETS.length, p = tunerPreset;
		if (arg.equals("?")) {
			r.q(String.format("TPAN%02d", tunerPreset));
			return;
		} else if (arg.equals("UP")) {
			p = p % n + 1;
		} else if (arg.equals("DOWN")) {
			p = (p + n - 2) % n + 1;
		} else if (arg.matches("\\d\\d") && Integer.parseInt(arg) >= 1 && Integer.parseInt(arg) <= n) {
			p = Integer.parseInt(arg);
		} else {
			return;
		}
		tunerPreset = p;
		frequency = TUNER_PRESETS[p - 1];
		r.c(String.format("TPAN%02d", tunerPreset));
		r.c(String.format("TFAN%06d", frequency));
	}

	/** After "PS": "DYNEQ ON", "MULTEQ: ?", "DELAY UP", "BAS 52", ... */
	private void soundSetting(String arg, Replies r) {
		for (String[] c : PS_CHOICES) {
			if (arg.startsWith(c[0] + c[1])) {
				String value = arg.substring(c[0].length() + 1).trim();
				if (value.equals("?")) {
					r.q("PS" + c[0] + c[1] + choices.get(c[0]));
				} else if ((" " + c[2] + " ").contains(" " + value + " ")) {
					choices.put(c[0], value);
					r.c("PS" + c[0] + c[1] + value);
				}
				return;
			}
		}
		for (int i = 0; i < PS_NUMBERS.length; i++) {
			if (!arg.startsWith(PS_NUMBERS[i] + " ")) {
				continue;
			}
			String value = arg.substring(PS_NUMBERS[i].length() + 1);
			int[] range = PS_RANGES[i];
			int v = numbers[i];
			if (value.equals("?")) {
				r.q(numberLine(i));
				return;
			} else if (value.equals("UP")) {
				v++;
			} else if (value.equals("DOWN")) {
				v--;
			} else if (value.matches("\\d{" + range[0] + "}")) {
				v = Integer.parseInt(value);
			} else {
				return;
			}
			numbers[i] = Math.max(range[1], Math.min(range[2], v));
			r.c(numberLine(i));
			return;
		}
	}

	private String numberLine(int i) {
		return "PS" + PS_NUMBERS[i] + " " + String.format("%0" + PS_RANGES[i][0] + "d", numbers[i]);
	}

	private String channelLine(int ch) {
		int v = channelLevel[ch];
		return "CV" + CHANNELS.get(ch) + " " + String.format("%02d", v / 10) + (v % 10 != 0 ? "5" : "");
	}

	/** After "CV": "?" lists every channel level, "SW UP", "SW 52", "SW 525" set one (38..62). */
	private void channel(String arg, Replies r) {
		if (arg.equals("?")) {
			for (int i = 0; i < CHANNELS.size(); i++) {
				r.q(channelLine(i));
			}
			r.q("CVEND");
			return;
		}
		int space = arg.indexOf(' ');
		int ch = space < 0 ? -1 : CHANNELS.indexOf(arg.substring(0, space));
		if (ch < 0) {
			return;
		}
		String value = arg.substring(space + 1);
		int v = channelLevel[ch];
		if (value.equals("UP")) {
			v += 5;
		} else if (value.equals("DOWN")) {
			v -= 5;
		} else if (value.matches("\\d\\d")) {
			v = Integer.parseInt(value) * 10;
		} else if (value.matches("\\d\\d[05]")) {
			v = Integer.parseInt(value);
		} else {
			return;
		}
		channelLevel[ch] = Math.max(380, Math.min(620, v));
		r.c(channelLine(ch));
	}

	/** "1".."3" recalls favourite n (input and volume), "n MEMORY" stores the current ones. */
	private void favourite(String arg, Replies r) {
		int n = arg.isEmpty() ? -1 : arg.charAt(0) - '1';
		if (n < 0 || n > 2) {
			return;
		}
		if (arg.length() == 1) {
			input(0, favouriteSource[n], r);
			volume(0, String.format("%03d", favouriteVolume[n]), r);
		} else if (arg.substring(1).equals(" MEMORY")) {
			favouriteSource[n] = source[0];
			favouriteVolume[n] = volume[0];
			r.q("ZMFAVORITE" + arg);
		}
	}

	/** "nn": plays net preset nn (00..55) on the internet radio input. */
	private void netPreset(String arg, Replies r) {
		if (!arg.matches("\\d\\d") || Integer.parseInt(arg) >= netPresets.length) {
			return;
		}
		String name = netPresets[Integer.parseInt(arg)];
		if (name.isEmpty()) {
			return;
		}
		if (!source[0].equals("IRP")) {
			input(0, "IRP", r);
		}
		netPlaying = name;
		r.c("NSB" + arg);
	}

	// --- the net-audio on-screen list (NSE) ---

	private List<String> netItems() {
		List<String> items = new ArrayList<>();
		if (netFolder < 0) {
			items.addAll(List.of(NET_FOLDERS));
		} else if (netFolder == 0) {
			items.addAll(List.of(STATIONS));
		} else if (netFolder == 2) {
			for (String track : getTracks()) {
				String name = track.substring(track.lastIndexOf('/') + 1);
				items.add(URLDecoder.decode(name, StandardCharsets.UTF_8));
			}
		} else {
			for (int i = 0; i < netPresets.length; i++) {
				if (!netPresets[i].isEmpty()) {
					items.add((char) ('A' + i / 8) + "" + (i % 8 + 1) + " " + netPresets[i]);
				}
			}
		}
		return items;
	}

	/** After "NS9": 0 up, 1 down, 2 left (back), 3 right and 4 enter (open or play), X/Y page down/up. */
	private void netCursor(String arg, Replies r) {
		List<String> items = netItems();
		int last = items.size() - 1;
		switch (arg) {
		case "0" -> cursor = Math.max(0, cursor - 1);
		case "1" -> cursor = Math.max(0, Math.min(last, cursor + 1));
		case "X" -> cursor = Math.max(0, Math.min(last, cursor + LIST_LINES));
		case "Y" -> cursor = Math.max(0, cursor - LIST_LINES);
		case "2" -> {
			if (netFolder >= 0) {
				cursor = netFolder;
				netFolder = -1;
			}
		}
		case "3", "4" -> {
			if (last < 0) {
				return;
			} else if (netFolder < 0) {
				netFolder = cursor;
				cursor = 0;
			} else if (netFolder == 0) {
				if (!source[0].equals("IRP")) {
					input(0, "IRP", r);
				}
				netPlaying = STATIONS[cursor];
			} else if (netFolder == 2) {
				if (!source[0].equals("SERVER")) {
					input(0, "SERVER", r);
				}
				renderer.playTrack(cursor);
				netPlaying = items.get(cursor);
			} else {
				String item = items.get(cursor);
				int group = item.charAt(0) - 'A', number = item.charAt(1) - '1';
				netPreset(String.format("%02d", group * 8 + number), r);
			}
		}
		default -> {
			return;
		}
		}
		r.c(screen());
	}

	/**
	 * The nine on-screen lines as ByteStreamParser reads them: "NSE", the line digit, for lines 1-7
	 * a flags byte (8 = cursor, 1 = an entry, 0 = empty), then 95 bytes of text padded with NUL,
	 * and a CR. Line 0 is the title, 1-7 a window of the list around the cursor, 8 what plays.
	 */
	private byte[] screen() {
		List<String> items = netItems();
		int top = Math.max(0, Math.min(cursor - LIST_LINES / 2, items.size() - LIST_LINES));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int line = 0; line <= 8; line++) {
			String text;
			b.writeBytes(("NSE" + line).getBytes(StandardCharsets.US_ASCII));
			if (line == 0) {
				text = netFolder < 0 ? "Network Audio" : NET_FOLDERS[netFolder];
			} else if (line == 8) {
				text = netPlaying.isEmpty() ? "" : "Playing " + netPlaying;
			} else {
				int i = top + line - 1;
				text = i < items.size() ? items.get(i) : "";
				int flags;
				if (i == cursor) {
					flags = 8;
				} else if (i < items.size()) {
					flags = 1;
				} else {
					flags = 0;
				}
				b.write(flags);
			}
			byte[] t = text.getBytes(StandardCharsets.US_ASCII);
			byte[] payload = new byte[LINE_BYTES];
			System.arraycopy(t, 0, payload, 0, Math.min(t.length, LINE_BYTES - 1));
			b.writeBytes(payload);
			b.write('\r');
		}
		return b.toByteArray();
	}

	// --- SSDP: answers M-SEARCH from loopback with the LOCATION of the description ---

	private void ssdpLoop() {
		byte[] buffer = new byte[2048];
		while (!stopped) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(p);
				String request = new String(p.getData(), 0, p.getLength(), StandardCharsets.ISO_8859_1);
				// Only M-SEARCH requests from a loopback address are answered here, whereas a UPnP
				// device answers discovery requests from any host on its network.
				if (!p.getAddress().isLoopbackAddress() || !request.startsWith("M-SEARCH")
						|| !request.contains("\"ssdp:discover\"")) {
					continue;
				}
				String st = header(request, "ST");
				List<String> targets;
				if (st == null) {
					targets = List.of();
				} else if (st.equals("ssdp:all")) {
					targets = List.of("upnp:rootdevice", udn, DEVICE_TYPE, AVT_TYPE);
				} else if (List.of("upnp:rootdevice", udn, DEVICE_TYPE, AVT_TYPE).contains(st)) {
					targets = List.of(st);
				} else {
					targets = List.of();
				}
				// Replies go out at once, one datagram per target. A UPnP device is expected to
				// spread its answers over a random delay of up to the request's MX seconds, which
				// this loop never reads.
				for (String target : targets) {
					String reply = "HTTP/1.1 200 OK\r\n" + "CACHE-CONTROL: max-age=1800\r\n" + "DATE: "
							+ DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)) + "\r\n"
							+ "EXT:\r\n" + "LOCATION: " + getLocation() + "\r\n"
							+ "SERVER: Linux/1.0 UPnP/1.0 StandInReceiver/1.0\r\n" + "ST: " + target + "\r\n" + "USN: "
							+ (target.equals(udn) ? udn : udn + "::" + target) + "\r\n" + "Content-Length: 0\r\n\r\n";
					byte[] b = reply.getBytes(StandardCharsets.ISO_8859_1);
					ssdp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!stopped) {
					System.err.println("stand-in receiver: ssdp " + e);
				}
			}
		}
	}

	/** A header's value (name in any case), or null. */
	static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	// --- HTTP: the device description, the AVTransport SCPD and its SOAP control ---

	/** AVTransport actions: name, then "in|out argument relatedStateVariable". */
	static final String[][] ACTIONS = {
			{ "SetAVTransportURI", "in InstanceID A_ARG_TYPE_InstanceID", "in CurrentURI AVTransportURI",
					"in CurrentURIMetaData AVTransportURIMetaData" },
			{ "GetTransportInfo", "in InstanceID A_ARG_TYPE_InstanceID", "out CurrentTransportState TransportState",
					"out CurrentTransportStatus TransportStatus", "out CurrentSpeed TransportPlaySpeed" },
			{ "GetPositionInfo", "in InstanceID A_ARG_TYPE_InstanceID", "out Track CurrentTrack",
					"out TrackDuration CurrentTrackDuration", "out TrackMetaData CurrentTrackMetaData",
					"out TrackURI CurrentTrackURI", "out RelTime RelativeTimePosition",
					"out AbsTime AbsoluteTimePosition", "out RelCount RelativeCounterPosition",
					"out AbsCount AbsoluteCounterPosition" },
			{ "Stop", "in InstanceID A_ARG_TYPE_InstanceID" },
			{ "Play", "in InstanceID A_ARG_TYPE_InstanceID", "in Speed TransportPlaySpeed" },
			{ "Pause", "in InstanceID A_ARG_TYPE_InstanceID" },
			{ "Seek", "in InstanceID A_ARG_TYPE_InstanceID", "in Unit A_ARG_TYPE_SeekMode",
					"in Target A_ARG_TYPE_SeekTarget" },
			{ "Next", "in InstanceID A_ARG_TYPE_InstanceID" },
			{ "Previous", "in InstanceID A_ARG_TYPE_InstanceID" } };
	/** State variables: name, dataType, allowed values. */
	static final String[][] VARIABLES = {
			{ "TransportState", "string", "STOPPED PLAYING PAUSED_PLAYBACK TRANSITIONING NO_MEDIA_PRESENT" },
			{ "TransportStatus", "string", "OK ERROR_OCCURRED" }, { "TransportPlaySpeed", "string", "1" },
			{ "AVTransportURI", "string", "" }, { "AVTransportURIMetaData", "string", "" },
			{ "CurrentTrack", "ui4", "" }, { "CurrentTrackDuration", "string", "" },
			{ "CurrentTrackMetaData", "string", "" }, { "CurrentTrackURI", "string", "" },
			{ "RelativeTimePosition", "string", "" }, { "AbsoluteTimePosition", "string", "" },
			{ "RelativeCounterPosition", "i4", "" }, { "AbsoluteCounterPosition", "i4", "" },
			{ "LastChange", "string", "" }, { "A_ARG_TYPE_InstanceID", "ui4", "" },
			{ "A_ARG_TYPE_SeekMode", "string", "REL_TIME" }, { "A_ARG_TYPE_SeekTarget", "string", "" } };

	private void serveHttp(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
		boolean get = method.equals("GET") || method.equals("HEAD");
		if (path.equals(DESCRIPTION) && get) {
			respond(x, 200, description());
		} else if (path.equals(SCPD) && get) {
			respond(x, 200, scpd());
		} else if (path.equals(CONTROL) && method.equals("POST")) {
			control(x);
		} else if (path.equals(DESCRIPTION) || path.equals(SCPD) || path.equals(CONTROL)) {
			respond(x, 405, null);
		} else if (path.equals(EVENTS)) {
			// Event subscriptions get 501 here, so no LastChange event is ever sent, though the
			// SCPD marks LastChange as evented. A UPnP device accepts GENA SUBSCRIBE requests at
			// its eventSubURL.
			respond(x, 501, null);
		} else {
			respond(x, 404, null);
		}
	}

	private static void respond(HttpExchange x, int code, String xml) throws IOException {
		byte[] body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
		if (xml != null) {
			x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		}
		x.getResponseHeaders().set("Connection", "close");
		x.getResponseHeaders().set("EXT", "");
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			x.getResponseBody().write(body);
		}
		x.close();
	}

	private String description() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
				+ "<deviceType>" + DEVICE_TYPE + "</deviceType>\n<friendlyName>Stand-in AV Receiver</friendlyName>\n"
				+ "<manufacturer>Stand-in</manufacturer>\n<modelName>" + model + "</modelName>\n"
				+ "<modelNumber>1</modelNumber>\n<serialNumber>0000001</serialNumber>\n<UDN>" + udn + "</UDN>\n"
				+ "<serviceList>\n<service>\n<serviceType>" + AVT_TYPE + "</serviceType>\n"
				+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>\n<SCPDURL>" + SCPD + "</SCPDURL>\n"
				+ "<controlURL>" + CONTROL + "</controlURL>\n<eventSubURL>" + EVENTS + "</eventSubURL>\n"
				+ "</service>\n</serviceList>\n</device>\n</root>\n";
	}

	private static String scpd() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n<actionList>\n");
		for (String[] action : ACTIONS) {
			b.append("<action><name>").append(action[0]).append("</name><argumentList>\n");
			for (int i = 1; i < action.length; i++) {
				String[] a = action[i].split(" ");
				b.append("<argument><name>").append(a[1]).append("</name><direction>").append(a[0])
						.append("</direction><relatedStateVariable>").append(a[2])
						.append("</relatedStateVariable></argument>\n");
			}
			b.append("</argumentList></action>\n");
		}
		b.append("</actionList>\n<serviceStateTable>\n");
		for (String[] v : VARIABLES) {
			b.append("<stateVariable sendEvents=\"").append(v[0].equals("LastChange") ? "yes" : "no")
					.append("\"><name>").append(v[0]).append("</name><dataType>").append(v[1]).append("</dataType>");
			if (!v[2].isEmpty()) {
				b.append("<allowedValueList>");
				for (String value : v[2].split(" ")) {
					b.append("<allowedValue>").append(value).append("</allowedValue>");
				}
				b.append("</allowedValueList>");
			}
			b.append("</stateVariable>\n");
		}
		return b.append("</serviceStateTable>\n</scpd>\n").toString();
	}

	/** A UPnP error, answered as a SOAP fault with HTTP 500. */
	static final class Fault extends Exception {
		final int code;

		Fault(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	private void control(HttpExchange x) throws IOException {
		String action = null;
		Map<String, String> in = new LinkedHashMap<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = child(f.newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement(), "Body");
			Element call = child(body, null);
			action = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					in.put(n.getLocalName(), n.getTextContent());
				}
			}
		} catch (Exception e) {
			action = null;
		}
		String soapAction = x.getRequestHeaders().getFirst("SOAPACTION");
		String[] spec = null;
		for (String[] a : ACTIONS) {
			if (a[0].equals(action) && soapAction != null && soapAction.replace("\"", "").equals(AVT_TYPE + "#" + action)) {
				spec = a;
			}
		}
		try {
			if (spec == null) {
				throw new Fault(401, "Invalid Action");
			}
			for (int i = 1; i < spec.length; i++) {
				if (spec[i].startsWith("in ") && !in.containsKey(spec[i].split(" ")[1])) {
					throw new Fault(402, "Invalid Args");
				}
			}
			if (!in.get("InstanceID").trim().equals("0")) {
				throw new Fault(718, "Invalid InstanceID");
			}
			Map<String, String> out = renderer.act(action, in);
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : out.entrySet()) {
				b.append("<").append(e.getKey()).append(">").append(escape(e.getValue())).append("</")
						.append(e.getKey()).append(">");
			}
			respond(x, 200, envelope("<u:" + action + "Response xmlns:u=\"" + AVT_TYPE + "\">" + b + "</u:" + action
					+ "Response>"));
			if (action.equals("Play")) {
				synchronized (this) {
					if (!source[0].equals("SERVER")) {
						press("SISERVER");
					}
				}
			}
		} catch (Fault e) {
			respond(x, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
					+ "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.code
					+ "</errorCode><errorDescription>" + e.getMessage() + "</errorDescription></UPnPError></detail>"
					+ "</s:Fault>"));
		}
	}

	/** The first child element (of that local name, if given), or null. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
				+ "</s:Body></s:Envelope>\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// --- the renderer: transport state and the background reader of the CurrentURI ---

	/** One HTTP fetch: its URL, the HTTP status, the bytes that arrived and whether it was read to the end. */
	public static final class Fetch {
		public final String url;
		public volatile int status;
		public volatile long bytes;
		public volatile boolean complete;

		Fetch(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return url + " " + status + " " + bytes + (complete ? " bytes, complete" : " bytes");
		}
	}

	private final class Renderer {
		String state = "NO_MEDIA_PRESENT", status = "OK";
		List<String> tracks = List.of();
		long[] lengths = new long[0]; // bytes of each entry, once its fetch tells
		int track;
		long position; // bytes of the current entry played
		int generation; // each start of a reader counts up; an older reader stops
		final List<Fetch> fetches = new ArrayList<>();

		Map<String, String> act(String action, Map<String, String> in) throws Fault {
			List<String> list = action.equals("SetAVTransportURI") ? playlist(in.get("CurrentURI").trim()) : null;
			Map<String, String> out = new LinkedHashMap<>();
			synchronized (this) {
				boolean active = state.equals("PLAYING") || state.equals("TRANSITIONING")
						|| state.equals("PAUSED_PLAYBACK");
				switch (action) {
				case "SetAVTransportURI" -> {
					tracks = list;
					lengths = new long[list.size()];
					track = 0;
					if (state.equals("PLAYING") || state.equals("TRANSITIONING")) {
						start(0);
					} else {
						halt();
						state = "STOPPED";
						position = 0;
					}
				}
				case "Play" -> {
					if (!in.get("Speed").trim().equals("1")) {
						throw new Fault(717, "Play speed not supported");
					}
					if (state.equals("NO_MEDIA_PRESENT")) {
						throw new Fault(701, "Transition not available");
					}
					if (state.equals("PAUSED_PLAYBACK")) {
						state = "PLAYING";
					} else if (state.equals("STOPPED")) {
						start(0);
					}
					notifyAll();
				}
				case "Pause" -> {
					if (!active) {
						throw new Fault(701, "Transition not available");
					}
					state = "PAUSED_PLAYBACK";
				}
				case "Stop" -> {
					if (state.equals("NO_MEDIA_PRESENT")) {
						throw new Fault(701, "Transition not available");
					}
					halt();
					state = "STOPPED";
					position = 0;
				}
				case "Seek" -> {
					if (!in.get("Unit").trim().equals("REL_TIME")) {
						throw new Fault(710, "Seek mode not supported");
					}
					if (!active) {
						throw new Fault(701, "Transition not available");
					}
					long seconds = seconds(in.get("Target").trim());
					long at = seconds * bytesPerSecond;
					if (seconds < 0 || (lengths[track] > 0 && at > lengths[track])) {
						throw new Fault(711, "Illegal seek target");
					}
					String before = state;
					start(at);
					if (before.equals("PAUSED_PLAYBACK")) {
						state = before;
					}
				}
				case "Next", "Previous" -> {
					int to = track + (action.equals("Next") ? 1 : -1);
					if (state.equals("NO_MEDIA_PRESENT") || to < 0 || to >= tracks.size()) {
						throw new Fault(711, "Illegal seek target");
					}
					track = to;
					position = 0;
					if (active) {
						start(0);
					}
				}
				case "GetTransportInfo" -> {
					out.put("CurrentTransportState", state);
					out.put("CurrentTransportStatus", status);
					out.put("CurrentSpeed", "1");
				}
				case "GetPositionInfo" -> {
					boolean media = !tracks.isEmpty();
					long done = 0, rate = bytesPerSecond;
					for (int i = 0; i < track; i++) {
						done += lengths[i];
					}
					out.put("Track", media ? String.valueOf(track + 1) : "0");
					// Durations and times come from byte counts at the nominal bytesPerSecond, not
					// from the media itself. A 1,600,000-byte entry at the default 16000 gives
					// 0:01:40. TrackDuration stays 0:00:00 until the entry's fetch has reported a
					// Content-Length.
					out.put("TrackDuration", time(media ? lengths[track] / rate : 0));
					out.put("TrackMetaData", "");
					out.put("TrackURI", media ? tracks.get(track) : "");
					out.put("RelTime", time(position / rate));
					out.put("AbsTime", time((done + position) / rate));
					out.put("RelCount", String.valueOf(Math.min(position, Integer.MAX_VALUE)));
					out.put("AbsCount", String.valueOf(Math.min(done + position, Integer.MAX_VALUE)));
				}
				default -> throw new Fault(401, "Invalid Action");
				}
			}
			return out;
		}

		/** The entries of the URI: those of an .m3u list (fetched now), else the URI itself. */
		private List<String> playlist(String uri) throws Fault {
			String path;
			try {
				path = URI.create(uri).getPath().toLowerCase();
			} catch (IllegalArgumentException e) {
				path = null;
			}
			if (path == null || !uri.startsWith("http://")) {
				throw new Fault(716, "Resource not found");
			}
			if (!path.endsWith(".m3u") && !path.endsWith(".m3u8")) {
				return List.of(uri);
			}
			Fetch f = new Fetch(uri);
			synchronized (this) {
				fetches.add(f);
			}
			List<String> entries = new ArrayList<>();
			HttpURLConnection c = null;
			try {
				c = (HttpURLConnection) URI.create(uri).toURL().openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				f.status = c.getResponseCode();
				byte[] text = c.getInputStream().readAllBytes();
				f.bytes = text.length;
				f.complete = true;
				for (String line : new String(text, StandardCharsets.UTF_8).split("\r?\n")) {
					line = line.trim();
					if (!line.isEmpty() && !line.startsWith("#") && URI.create(uri).resolve(line).toString().startsWith("http://")) {
						entries.add(URI.create(uri).resolve(line).toString());
					}
				}
			} catch (IOException | IllegalArgumentException e) {
				entries.clear();
			} finally {
				if (c != null) {
					c.disconnect();
				}
			}
			if (entries.isEmpty()) {
				throw new Fault(716, "Resource not found");
			}
			return entries;
		}

		/** Plays entry i of the list (from the on-screen list). */
		synchronized void playTrack(int i) {
			if (i >= 0 && i < tracks.size()) {
				track = i;
				start(0);
			}
		}

		/** A new reader for the current entry from byte `at`; the old one stops. */
		private void start(long at) {
			halt();
			state = "TRANSITIONING";
			status = "OK";
			position = at;
			int gen = generation;
			String url = tracks.get(track);
			daemon(() -> read(gen, url, at), "receiver-renderer");
		}

		synchronized void halt() {
			generation++;
			notifyAll();
		}

		/**
		 * Fetches the entry: a Range request from `at` (bytes are skipped when the server ignores
		 * it), then reads at the nominal bitrate while playing, waits while paused, and moves on to
		 * the next entry at the end.
		 */
		private void read(int gen, String url, long at) {
			Fetch f = new Fetch(url);
			HttpURLConnection c = null;
			try {
				synchronized (this) {
					fetches.add(f);
				}
				c = (HttpURLConnection) URI.create(url).toURL().openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(30000);
				if (at > 0) {
					c.setRequestProperty("Range", "bytes=" + at + "-");
				}
				f.status = c.getResponseCode();
				if (f.status / 100 != 2) {
					throw new IOException("HTTP " + f.status);
				}
				long skip = f.status == 206 ? 0 : at, length = c.getContentLengthLong();
				synchronized (this) {
					if (gen != generation) {
						return;
					}
					if (length >= 0) {
						lengths[track] = length + (f.status == 206 ? at : 0);
					}
					if (state.equals("TRANSITIONING")) {
						state = "PLAYING";
					}
				}
				InputStream in = c.getInputStream();
				byte[] buffer = new byte[8192];
				for (;;) {
					long rate = bytesPerSecond;
					synchronized (this) {
						while (gen == generation && skip == 0 && state.equals("PAUSED_PLAYBACK")) {
							wait();
						}
						if (gen != generation) {
							return;
						}
					}
					// This renderer never decodes audio. It reads the body in slices of a tenth of
					// a second's bytes and sleeps for their nominal play time, so the position
					// only counts bytes read.
					int n = in.read(buffer, 0, (int) Math.max(1, Math.min(buffer.length, skip > 0 ? skip : rate / 10)));
					if (n < 0) {
						break;
					}
					f.bytes += n;
					if (skip > 0) {
						skip -= n;
						continue;
					}
					synchronized (this) {
						if (gen != generation) {
							return;
						}
						position += n;
					}
					Thread.sleep(n * 1000L / rate);
				}
				f.complete = true;
				synchronized (this) {
					if (gen != generation) {
						return;
					}
					if (track + 1 < tracks.size()) {
						track++;
						start(0);
					} else {
						state = "STOPPED";
						position = 0;
					}
				}
			} catch (IOException | InterruptedException e) {
				synchronized (this) {
					if (gen == generation) {
						status = "ERROR_OCCURRED";
						state = "STOPPED";
						position = 0;
					}
				}
			} finally {
				if (c != null) {
					c.disconnect();
				}
			}
		}
	}

	private static final Pattern TIME = Pattern.compile("(\\d+):([0-5]\\d):([0-5]\\d)(\\.\\d+)?");

	/** "H:MM:SS[.F]" in seconds, -1 when it is not such a time (e.g. "-0:00:15"). */
	static long seconds(String time) {
		Matcher m = TIME.matcher(time);
		if (!m.matches()) {
			return -1;
		}
		return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
	}

	static String time(long seconds) {
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	static Thread daemon(Runnable job, String name) {
		Thread t = new Thread(job, name);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
