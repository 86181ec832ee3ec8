// Stand-in for the network AV receiver, for runs and tests here (the real device cannot be had).
// It keeps a receiver's state (zones, volume, mute, input, sound mode, sleep, tuner, sound
// settings, favourites, net presets and the net-audio on-screen list) and speaks the telnet
// protocol the app's app.telnet / app.button classes use: CR-terminated ASCII on 127.0.0.1,
// queries ("PW?") answered from the state, commands ("MVUP") applied and their new values sent
// to every connected client. Run it on its own with
//     java stubs/receiver/receiver/StandInReceiver.java [telnetPort]
// (default port 23, or -Dreceiver.port=N), or start it in a test with StandInReceiver.start(port).
package receiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
	/** Numeric sound settings: key, digits, lowest, highest. */
	static final int BAS = 0, TRE = 1, DELAY = 2;
	static final String[] PS_NUMBERS = { "BAS", "TRE", "DELAY" };
	static final int[][] PS_RANGES = { { 2, 44, 56 }, { 2, 44, 56 }, { 3, 0, 200 } };
	static final int VOLUME_MAX = 980;
	static final int[] TUNER_PRESETS = { 8750, 8990, 9300, 9580, 10010, 10250, 10570, 10790 };
	static final String[] STATIONS = { "Jazz Lounge", "Classic Rock", "News Talk", "Baroque Hour", "Chill Beats",
			"City Pop", "Blues Cellar", "Folk Corner", "Late Night Soul", "Country Road" };
	static final String[] NET_FOLDERS = { "Internet Radio", "Net Presets" };
	static final String[] ZONE_PREFIX = { "", "Z2", "Z3" };
	static final int LIST_LINES = 7, LINE_BYTES = 95;

	private final ServerSocket server;
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private volatile boolean stopped;
	boolean echo;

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
		for (String[] c : PS_CHOICES)
			choices.put(c[0], c[2].substring(0, c[2].indexOf(' ')));
		for (int i = 0; i < netPresets.length; i++)
			netPresets[i] = i < STATIONS.length - 2 ? STATIONS[i] : "";
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
	}

	/** Starts the telnet side on 127.0.0.1:port (0 picks a free port). */
	public static StandInReceiver start(int port) throws IOException {
		StandInReceiver r = new StandInReceiver(port);
		daemon(r::acceptLoop, "receiver-telnet");
		return r;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("receiver.port", "23"));
		StandInReceiver r = start(port);
		r.echo = true;
		System.out.println("stand-in receiver: telnet 127.0.0.1:" + r.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Client c : clients)
			c.close();
	}

	public int getPort() {
		return server.getLocalPort();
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
		if (!command.endsWith("?") && !command.equals("NSE"))
			throw new IllegalArgumentException("not a query: " + command);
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
				if (!stopped)
					System.err.println("stand-in receiver: accept " + e);
			}
		}
	}

	private void handle(String command, Client from) {
		if (from != null)
			received.add(command);
		if (echo)
			System.out.println("<- " + command);
		synchronized (this) {
			Replies r = new Replies();
			apply(command, r);
			if (from != null && !r.own.isEmpty())
				from.send(r.bytes(r.own));
			if (!r.all.isEmpty()) {
				byte[] b = r.bytes(r.all);
				for (Client c : clients)
					c.send(b);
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
						if (line.length() > 0)
							handle(line.toString(), this);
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
				if (line instanceof byte[])
					b.writeBytes((byte[]) line);
				else
					b.writeBytes((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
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
			for (int z = 0; z < 3; z++)
				setZone(z, false, r);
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
		if (zoneOn[z] == on)
			return;
		String before = power();
		zoneOn[z] = on;
		if (!power().equals(before))
			r.c(power());
		r.c((z == 0 ? "ZM" : ZONE_PREFIX[z]) + onOff(on));
	}

	private void zonePower(int z, String arg, Replies r) {
		if (arg.equals("?"))
			r.q((z == 0 ? "ZM" : ZONE_PREFIX[z]) + onOff(zoneOn[z]));
		else if (arg.equals("ON") || arg.equals("OFF"))
			setZone(z, arg.equals("ON"), r);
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
			if (z == 0)
				r.q("MVMAX " + VOLUME_MAX / 10);
		} else {
			r.c(line);
			if (z == 0)
				r.c("MVMAX " + VOLUME_MAX / 10);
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
				if (value.equals("?"))
					r.q("PS" + c[0] + c[1] + choices.get(c[0]));
				else if ((" " + c[2] + " ").contains(" " + value + " ")) {
					choices.put(c[0], value);
					r.c("PS" + c[0] + c[1] + value);
				}
				return;
			}
		}
		for (int i = 0; i < PS_NUMBERS.length; i++) {
			if (!arg.startsWith(PS_NUMBERS[i] + " "))
				continue;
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
			for (int i = 0; i < CHANNELS.size(); i++)
				r.q(channelLine(i));
			r.q("CVEND");
			return;
		}
		int space = arg.indexOf(' ');
		int ch = space < 0 ? -1 : CHANNELS.indexOf(arg.substring(0, space));
		if (ch < 0)
			return;
		String value = arg.substring(space + 1);
		int v = channelLevel[ch];
		if (value.equals("UP"))
			v += 5;
		else if (value.equals("DOWN"))
			v -= 5;
		else if (value.matches("\\d\\d"))
			v = Integer.parseInt(value) * 10;
		else if (value.matches("\\d\\d[05]"))
			v = Integer.parseInt(value);
		else
			return;
		channelLevel[ch] = Math.max(380, Math.min(620, v));
		r.c(channelLine(ch));
	}

	/** "1".."3" recalls favourite n (input and volume), "n MEMORY" stores the current ones. */
	private void favourite(String arg, Replies r) {
		int n = arg.isEmpty() ? -1 : arg.charAt(0) - '1';
		if (n < 0 || n > 2)
			return;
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
		if (!arg.matches("\\d\\d") || Integer.parseInt(arg) >= netPresets.length)
			return;
		String name = netPresets[Integer.parseInt(arg)];
		if (name.isEmpty())
			return;
		if (!source[0].equals("IRP"))
			input(0, "IRP", r);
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
		} else {
			for (int i = 0; i < netPresets.length; i++)
				if (!netPresets[i].isEmpty())
					items.add((char) ('A' + i / 8) + "" + (i % 8 + 1) + " " + netPresets[i]);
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
				if (!source[0].equals("IRP"))
					input(0, "IRP", r);
				netPlaying = STATIONS[cursor];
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
				b.write(i == cursor ? 8 : i < items.size() ? 1 : 0);
			}
			byte[] t = text.getBytes(StandardCharsets.US_ASCII);
			byte[] payload = new byte[LINE_BYTES];
			System.arraycopy(t, 0, payload, 0, Math.min(t.length, LINE_BYTES - 1));
			b.writeBytes(payload);
			b.write('\r');
		}
		return b.toByteArray();
	}

	static Thread daemon(Runnable job, String name) {
		Thread t = new Thread(job, name);
		t.setDaemon(true);
		t.start();
		return t;
	}
}
