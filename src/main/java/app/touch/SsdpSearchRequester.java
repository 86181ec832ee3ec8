package app.touch;

import android.os.Build;
import android.util.Log;

import common.AppState;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import com.taldeno.basefunctions.BaseFunctions;

/**
 * Sends ssdp search requests and collects the responses
 */
public final class SsdpSearchRequester implements Runnable {
	/**
	 * A longer datagram is cut to this length by receive and parsed truncated.
	 */
	private static final int RESPONSE_BUFFER_SIZE = 2500;
	/**
	 * Five sends 50 ms apart, about 250 ms in all, because a single UDP datagram may be lost.
	 */
	private static final int SEND_INTERVAL_MS = 50;
	
	private AppState state = null;

	private Thread thread = null;
	private MulticastSocket socket = null;
	/**
	 * Receiving ends once no response arrives for this long. This also bounds how late a stop
	 * request takes effect.
	 */
	private int receiveTimeoutMs = 10000;
	private volatile boolean stopRequested = false;
	/**
	 * Keys of devices already handed to a DeviceDiscoveryHandler. Only this requester's worker
	 * thread touches the list.
	 */
	private ArrayList usedUuids;

	/*
	 * Listener for initial search requests. <br> Listenes to search response concurrently to ssdp search request <br> Therefor the UDP
	 * packet has to be handeled asynchronously
	 */
	public SsdpSearchRequester(AppState callerState) {
		try {
			state = callerState;

			// do not use the same service twice !
			usedUuids = new ArrayList();

			startThread();

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling constructor()" + e);
		}
	}

	/**
	 * Used in response parser
	 */
	private String getUuid(String id) {
		try {
			if (stopRequested)
				return "";

			// A non-UUID id makes fromString throw, and the id is returned as is. For a version 1
			// UUID the node value is the key, for example 6ba7b810-9dad-11d1-80b4-00c04fd430c8
			// gives "825973027016". Other versions make node() throw, and the full id is used.
			// Devices sharing a node share one key.
			UUID uuid = UUID.fromString(id);
			if (uuid != null) {
				String nid = null;
				try {
					nid = Long.toString(uuid.node());
				} catch (Exception e) {
					nid = id;
				}

				AppState.log("DiscoveryRequestHandling: device UIID: " + id + "  used UUID: " + nid);
				return nid;
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling getUUID()" + e);
		}
		return id;
	}

	/**
	 * Multicast socket
	 */
	private static MulticastSocket createMulticastSocket(AppState state, int timeout) {
		MulticastSocket s = null;
		try {
			// Bound to the local interface address with port 0, so the system picks a free port
			// for the unicast responses.
			InetSocketAddress localAddress = new InetSocketAddress(InetAddress.getByName(state.localIp), 0);

			AppState.log("DiscoveryRequestHandling createMulticastSocket() localAddress: " + localAddress);

			s = new MulticastSocket(localAddress);
			// Limits how many router hops the multicast search can travel.
			s.setTimeToLive(2);
			s.setSoTimeout(timeout);
			// The standard SSDP multicast group.
			s.joinGroup(InetAddress.getByName("239.255.255.250"));

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling createMulticastSocket()" + e);
			if (s != null) {
				s.close();
			}
			s = null;
		}
		return s;
	}

	/**
	 * UDP packet parsing for devices
	 */
	private boolean parsePacketData(String data, String senderIp) {
		boolean ret = false;

		try {
			if (stopRequested)
				return ret;

			/* read the unique service name (USN) entry */
			String usn = BaseFunctions.substringBetween(data, "USN:", "\r\n");

			if (usn.length() < 2)
				return ret;

			/* read the uuid entry */
			String uuid = BaseFunctions.substringBetween(usn, "uuid:", ":");

			/* refer receiving device discover entry to a discover handler instance */
			if (uuid.length() < 2)
				return ret;

			// The key, not the raw uuid, goes to the handler as its id and becomes the device's
			// baseUrl.
			String usedUuid = getUuid(uuid);

			/* check if this entry is already in the discover list */
			for (Iterator i = usedUuids.iterator(); i.hasNext();) {
				String element = (String) i.next();
				// Each key starts at most one DeviceDiscoveryHandler per requester.
				if (element.equals(usedUuid)) {

					AppState.log("DiscoveryRequestHandling: <" + usedUuid + "> already used, skipping");
					return ret;
				}
			}

			/* add new entry to list */
			usedUuids.add(usedUuid);
			
			/* start device description loading */
			new DeviceDiscoveryHandler(state, data, senderIp, usn, uuid, usedUuid);

			ret = true;

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling parsePacketData()" + e);
		}
		return ret;
	}

	/**
	 * start the responder
	 */
	private void startThread() {
		try {
			AppState.log("DiscoveryRequestHandling: startThread()");
			thread = new Thread(this);
			thread.start();

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling startThread()" + e);
		}
	}

	/**
	 * close socket and send "receiver finished" message
	 */
	private void finish() {
		try {
			cleanup();
			state.receiverRunning = false;
			BaseFunctions.sendMessage("RECEIVER_FINISHED", state.mainHandler);

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling finish()" + e);
		}
	}

	/**
	 * construct the ssdp message string to send
	 */
	private static String createSearchMessage() {
		String message = "";
		try {
			message += "M-SEARCH * HTTP/1.1" + "\r\n";
			message += "HOST: " + "239.255.255.250:1900" + "\r\n";
			message += "MAN: " + "\"" + "ssdp:discover" + "\"" + "\r\n";
			message += "ST: " + "upnp:rootdevice" + "\r\n";
			message += "USER-AGENT: Android/" + Build.VERSION.RELEASE + " UPnP/1.0 RemoteControl/2.0" + "\r\n";
			// Asks devices to spread their responses over up to 1 second.
			message += "MX: " + "1" + "\r\n";
			message += "\r\n";		 			// empty line indicates the end of the header

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling createSearchMessage()" + e);
			message = "";
		}
		return message;
	}

	/**
	 * close socket
	 */
	private void cleanup() {
		try {
			if (socket != null) {
				socket.close();
			}

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling cleanup()" + e);
		}
	}

	/**
	 * Search discovery. <br>
	 * Open multicast socket with an unused port number. <br> Send several search requests
	 */
	private boolean sendSearchDiscovery() {
		boolean ret = false;

		try {
			socket = createMulticastSocket(state, receiveTimeoutMs);

			// send search request
			byte[] msg = createSearchMessage().getBytes();
			DatagramPacket packet = new DatagramPacket(msg, msg.length, 
					InetAddress.getByName("239.255.255.250"), 1900);

			int i = 0;
			do {
				// If socket creation failed, socket is null and send throws. The catch then
				// reports failure and run finishes.
				socket.send(packet);
				thread.sleep(SEND_INTERVAL_MS);
			} while (++i < 5);

			ret = true;

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling sendSearchDiscovery()" + e);
			cleanup();
		}

		return ret;
	}

	/**
	 * Receive responses until stopped or nothing more arrives
	 */
	private void startReceiving() {
		try {
			boolean ret = true;
			// checkResponse returns false on a timeout or any receive error, which ends the loop.
			// A stop takes effect only after the current receive returns, at most receiveTimeoutMs
			// later.
			while (ret && !thread.isInterrupted() && !stopRequested) {
				ret = checkResponse();
			}

			cleanup();
			
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling startReceiving()" + e);
		}
	}

	/**
	 * Listen to ssdp answers
	 */
	private boolean checkResponse() {

		boolean ret = false;
		DatagramPacket packet = null;
		byte[] buffer = null;
		
		try {
			buffer = new byte[RESPONSE_BUFFER_SIZE];
			packet = new DatagramPacket(buffer, buffer.length);
			socket.setSoTimeout(receiveTimeoutMs);
			socket.receive(packet);

			// A stop request that arrives during receive drops the packet just received.
			if (stopRequested)
				return ret;

			AppState.log("\nDiscoveryRequestHandling: checkResponse() data received");

			/* get senders ip address */
			String senderIp = packet.getAddress().getHostAddress();

			/* generate a string from data in the senders message */
			String data = new String(buffer, 0, packet.getLength());

			/* refer receiving device discover entry */
			parsePacketData(data, senderIp);

			AppState.log("\nDiscoveryRequestHandling: data received from: " + senderIp + "\n" + data);
			ret = true;

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling checkResponse()" + e);
		}

		return ret;
	}

	public final void stopThread() {
		try {
			AppState.log("DiscoveryRequestHandling: stopThread()");
			// Only sets the flag. The socket is closed by the worker when its loop ends.
			stopRequested = true;

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling stopThread()" + e);
		}
	}

	/**
	 * a new call to the run task will always recreate the socket and send the entire protocol from start !
	 */
	@Override
	public final void run() {
		try {
			// Only one search runs while receiverRunning is set. finish clears it and sends
			// RECEIVER_FINISHED on every exit path.
			boolean running;
			synchronized (state) {
				running = state.receiverRunning;
				state.receiverRunning = true;
			}
			if (!running) {

				if (!sendSearchDiscovery()) {
					finish();
					return;
				}

				startReceiving();
				
				finish();
			}

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryRequestHandling run()" + e);
			finish();
		}
	}
}
