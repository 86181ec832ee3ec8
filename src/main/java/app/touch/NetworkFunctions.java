package app.touch;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

import app.upnp.UpnpDevice;
import common.AppState;
import server.ServerService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public final class NetworkFunctions
{
	/**
	 * Return codes of acquireListLock; callers test against LOCK_ERROR, so any other value counts
	 * as holding the lock.
	 */
	public static final int LOCK_ERROR = 3;
	public static final int LOCK_OK = 1;
	
	
	/**
	 * Pattern used by getRfc1123Date, formatted with Locale.ENGLISH so day and month names stay
	 * English on any device locale.
	 */
	public static final String RFC1123_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";


	/**
	 * acquire list lock for the device lists
	 * @return  LOCK_OK if the list was free, LOCK_ERROR if it is already in use
	 */
	public static int acquireListLock(AppState p, String caller)
	{
		// Starts as failure, so an exception inside the try also reports LOCK_ERROR and leaves
		// listLocked as it was.
		int lock = LOCK_ERROR;
		
		try
		{
			AppState.log(caller + " acquireListLock ... ");
			
			// The lock is just the boolean p.listLocked: nothing waits, a busy list makes the
			// caller skip its work, and only releaseListLock clears it.
			if (p.listLocked)
			{
				AppState.log("list already used LIST_LOCKING_ERROR\n\n");
			}
			else
			{
				p.listLocked = true;
				AppState.log("LIST_LOCKED OK");
				lock = LOCK_OK;
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "NetworkFunctions acquireListLock()" + e);
		}
		
		return lock;
	} // acquireListLock ---------------------------
	
	
	/**
	 * Sets p.localIp, p.mediaServerIp and p.mediaServerPort and stores DEVICE_IP, DEVICE_PORT and
	 * DEVICE_UUID preferences; startMediaServer later reads DEVICE_IP.
	 */
	public static void updateLocalIp(Context c, AppState p)
	{
		try
		{
			p.localIp = "0.0.0.0";

			WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null)
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null)
				{
					int ipAddress = wifiInfo.getIpAddress();
					boolean runningInEmulator = NetworkFunctions.runningEmulator();

					// Zero means Wi-Fi has no address; only the emulator continues without one.
					if (ipAddress != 0 || runningInEmulator)
					{
						String ipv4Address = String.format(Locale.US, "%d.%d.%d.%d",
																							(ipAddress & 0xff),
																							(ipAddress >> 8 & 0xff),
																							(ipAddress >> 16 & 0xff),
																							(ipAddress >> 24 & 0xff));

						p.localIp = ipv4Address;

						if (runningInEmulator)
						{
							// in the emulator take the last non-loopback address of the network interfaces
							Enumeration enumerationOfNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
							while (enumerationOfNetworkInterfaces.hasMoreElements())
							{
								Enumeration inetAddresses = ((NetworkInterface) enumerationOfNetworkInterfaces.nextElement()).getInetAddresses();
								while (inetAddresses.hasMoreElements())
								{
									String hostAddress = ((InetAddress) inetAddresses.nextElement()).getHostAddress();
									if (!hostAddress.equals("127.0.0.1"))
									{
										ipv4Address = hostAddress;
									}
								}
							}
							p.localIp = ipv4Address;
						}
					}
				}
			}

			// the media server serves and announces itself on this address, under one uuid
			BaseFunctions.putStringPreference("DEVICE_IP", p.localIp, c);
			// The port is read with default "50555" and written back, so the preference always
			// exists after this call.
			p.mediaServerIp = p.localIp;
			p.mediaServerPort = BaseFunctions.getStringPreference("DEVICE_PORT", "50555", c);
			BaseFunctions.putStringPreference("DEVICE_PORT", p.mediaServerPort, c);
			// A uuid is generated only while the stored value is still the default "0", so it
			// stays the same across later calls.
			if (BaseFunctions.getStringPreference("DEVICE_UUID", "0", c).equals("0"))
				BaseFunctions.putStringPreference("DEVICE_UUID", UUID.randomUUID().toString(), c);
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "NetworkFunctions getNetworkParameter()" + e);
		}
	} // getNetworkParamter -------------------------------
	
	
	/**
	 * A null activity makes this a no-op.
	 */
	private static void stopMediaServer(FragmentActivity activity)
	{
		try
		{
			if (activity != null)
			{
				Intent serviceIntent = new Intent(activity, ServerService.class);
				activity.stopService(serviceIntent);
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "NetworkFunctions stopMediaServer()" + e);
		}
	} // stopMediaServer ----------------------------------------
		
		
		/**
		 * Starts ServerService only when the activity is non-null, the code is not in the
		 * emulator, a real DEVICE_IP is stored and no server instance exists yet, so repeated
		 * calls start at most one.
		 */
		public static void startMediaServer(FragmentActivity activity, AppState p)
		{
			try
			{
				if (activity != null && !runningEmulator() && !BaseFunctions.getStringPreference("DEVICE_IP", "0.0.0.0", p.context).equals("0.0.0.0") &&
																																ServerService.getInstance() == null)
				{
					Intent serviceIntent = new Intent(activity, ServerService.class);	
					activity.startService(serviceIntent);
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions startMediaServer()" + e);
			}
		} // startMediaServer ----------------------------------------
		
		
		/**
		 * A null or unheld lock is left alone, so calling this twice is harmless.
		 */
		public static void releaseMulticastLock(AppState p)
		{
			try
			{
				AppState.log("NetworkFunctions releaseMulticastLock");
				if (p.multicastLock != null && p.multicastLock.isHeld())
				{
					p.multicastLock.release();
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions (releaseMulticastLock)" + e);
			}
		} // releaseMulticastLock ---------------------------------------------------------
		
		
		/**
		 * Appends with no duplicate check; newDeviceFound compares baseUrl before calling it.
		 */
		private static void addDeviceToList(UpnpDevice u)
		{
			try
			{
				AppState.upnpDevices.add(u);
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions addDeviceToList()" + e);
			}
		} // addDeviceToList ---------------------
		
		
		/**
		 * if manufacturer and board are both unknown it runs in the emulator
		 * @return	true if in emulator
		 */
		public static boolean runningEmulator()
		{
			boolean runs = false;
			
			try
			{
				// Both values must be "unknown"; a device reporting only one of them counts as
				// real hardware.
				if (Build.MANUFACTURER.equals("unknown") && Build.BOARD.equals("unknown"))
				{
					runs = true;
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions runningEmulator() " + e);
			}
			
			return runs;
		} // runningEmulator -----------------------------
		
		
		/**
		 * format current date into RFC1123_DATE_FORMAT
		 * @return RFC1123_DATE_FORMAT
		 */
		public static String getRfc1123Date()
		{
			String timeStamp = "";
			try
			{
				// A new formatter per call, because SimpleDateFormat keeps internal state while
				// formatting.
				SimpleDateFormat dateFormat = new SimpleDateFormat(RFC1123_DATE_FORMAT, Locale.ENGLISH);
				timeStamp = dateFormat.format(new Date());
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions getRFC1123_Date()" + e);
				// The fallback is Date.toString(), which is not in the RFC1123 pattern.
				timeStamp = new Date().toString();
			}

			return timeStamp;
		} // getRFC1123_Date ----------------------------
		
			
			private static void acquireMulticastLock(Context c, AppState p)
			{
				try
				{
					// A new lock is created only when none is held, so a held lock is never
					// acquired a second time here.
					if (p.multicastLock == null || !p.multicastLock.isHeld())
					{
						AppState.log("NetworkFunctions acquireMulticastLock");
						WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
						p.multicastLock = wm.createMulticastLock("REMOTECONTROL");
						// With reference counting, each acquire() needs its own release() before
						// isHeld() turns false; this method acquires once per new lock.
						p.multicastLock.setReferenceCounted(true);
						p.multicastLock.acquire();
						AppState.log("NetworkFunctions acquireMulticastLock held(): " + p.multicastLock.isHeld());
					}
				}
				catch (Exception e)
				{
					Log.e("REMOTECONTROL", "NetworkFunctions acquireMulticastLock()" + e);
				}
			} // acquireMulticastLock ----------------------------------
			
			
		/**
		 * Clears both device lists, resets discoveryActive so discoverMulticast can start again,
		 * then stops the running requester.
		 */
		public static void cleanupDiscovery(AppState p)
		{
			try
			{
				AppState.log("NetworkFunctions cleanupDiscovery()");
				
				try
				{
					AppState.log("NetworkFunctions clearUpnpDeviceList()");
					if (AppState.upnpDevices != null)
					{
						AppState.upnpDevices.clear();
					}
					
					if (AppState.foundDevices != null)
					{
						AppState.foundDevices.clear();
					}
				}
				catch (Exception e)
				{
					Log.e("REMOTECONTROL", "NetworkFunctions clearUpnpDeviceList() " + e);
				}
				
				p.discoveryActive = false;
				stopDiscovery(p);
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions cleanupDiscovery() " + e);
			}
		} // cleanupDiscovery --------------------------
		
		
		 /**
		  * Null lists are skipped, so this is safe to call before any discovery ran.
		  */
		 private static void clearUpnpDeviceList()
		 {
			 try
			 {
				 AppState.log("NetworkFunctions clearUpnpDeviceList()");
				 if (AppState.upnpDevices != null)
				 {
					 AppState.upnpDevices.clear();
				 }
				 
				 if (AppState.foundDevices != null)
				 {
					 AppState.foundDevices.clear();
				 }
			 }
			 catch (Exception e)
			 {
				 Log.e("REMOTECONTROL", "NetworkFunctions clearUpnpDeviceList() " + e);
			 }
		 } // clearUpnpDeviceList ---------------------------
		
		
		/**
		 * The requester is nulled after stopThread, so a second call does nothing.
		 */
		public static void stopDiscovery(AppState p)
		{
			try
			{
				if (p.ssdpRequester != null)
				{
					AppState.log("NetworkFunctions stopDiscovery()");
					p.ssdpRequester.stopThread();
					p.ssdpRequester = null;
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions stopDiscovery() " + e);
			}
		} // stopDiscovery ---------------------------
		
		
		public static void releaseListLock(AppState p)
		{
			try
			{
				// Cleared unconditionally, whether or not this caller set it.
				p.listLocked = false;
				AppState.log("LIST_UNLOCKED OK");
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions releaseListLock()" + e);
			}
		} // releaseListLock ---------------------------
		
		
		/**
		 * Under the list lock, copies each found device whose baseUrl matches no entry in
		 * upnpDevices. Example: found A, B, B with list A adds only one B, because the second B is
		 * compared against the list that now holds the first.
		 */
		public static void newDeviceFound(AppState p)
		{
			try
			{
				// When the lock is busy, nothing is merged and the devices stay in foundDevices.
				if (acquireListLock(p, "NetworkFunctions newDeviceFound()") != NetworkFunctions.LOCK_ERROR)
				{
					try
					{
						boolean match = false;
						// add found devices that are not yet in the device list...
						for (UpnpDevice fd : AppState.foundDevices)
						{
							match = false;
							for (UpnpDevice ud : AppState.upnpDevices)
							{
								if (fd.baseUrl.equals(ud.baseUrl))
								{
									match = true;
									break;
								}
							}
							
							if (match == false)
							{
								addDeviceToList(fd);
							}
						}
					}
					catch (Exception e)
					{
						// Releases before returning, so an exception during the merge cannot leave
						// the list locked.
						releaseListLock(p);
						return;
					}
					
					releaseListLock(p);
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions newDeviceFound()" + e);
			}
		} // newDeviceFound -------------------------------
		
		
		public static void discoverMulticast(AppState p)
		{
			try
			{
				// One search per session: cleanupDiscovery clears the flag so a new one can start.
				if (p.discoveryActive == false)
				{
					p.discoveryActive = true;
					// The requester is kept in p.ssdpRequester so stopDiscovery can stop it.
					p.ssdpRequester = new SsdpSearchRequester(p);
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions discoverMulticast()" + e);
			}
		} // discoverMulticast ----------------------------------
		
		
		/**
		 * Drops found devices whose baseUrl is already in upnpDevices, then lets newDeviceFound
		 * add any that remain.
		 */
		private static void receiverFinished(AppState p)
		{
			try
			{
				if (acquireListLock(p, "NetworkFunctions receiverFinished()") != NetworkFunctions.LOCK_ERROR)
				{
					try
					{
						// remove from foundDevices ArrayList, if device exists in upnpDevices ArrayList
						for (UpnpDevice ud : AppState.upnpDevices)
						{
							for (UpnpDevice fd : AppState.foundDevices)
							{
								if (fd.baseUrl.equals(ud.baseUrl))
								{
									AppState.log("receiverFinished() removing <" + ud.baseUrl + "> from found list");
									// The break ends the inner loop right after the removal,
									// before its iterator advances; each known device removes at
									// most one found entry.
									AppState.foundDevices.remove(fd);
									break;
								}
							}
						}
					}
					catch (Exception e)
					{
						releaseListLock(p);
						return;
					}
					// Must be released before newDeviceFound, which takes the same lock and would
					// otherwise get LOCK_ERROR and skip the merge.
					releaseListLock(p);
					
					if (AppState.foundDevices.size() > 0)
					{
						newDeviceFound(p);
					}
				}
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "NetworkFunctions receiverFinished()" + e);
			}
		} // receiveFinished ---------------------------------
		

} // class -----------
