package app.touch;

import android.util.Log;

import app.upnp.UpnpDevice;
import app.upnp.UpnpService;
import common.AppState;
import common.FileHandling;
import common.TextParser;

import com.taldeno.basefunctions.BaseFunctions;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handler for device discovery and description downloading
 */
public final class DeviceDiscoveryHandler implements Runnable {

	private AppState state; 
	private Thread thread = null;
	
	private String usn = null;
	private String usnUuid = null;
	private String uuid = null;
	/**
	 * True: fetch the description of state.selectedDevice. False: handle the one search response
	 * passed to the second constructor.
	 */
	private boolean discover;
	private String responseData;
	private String senderIp;

	/**
	 * Constructor for downloading the description of the current device
	 */
	public DeviceDiscoveryHandler(AppState caller) {
		try {
			state = caller;
			discover = true;
			startThread();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling constructor()" + e);
		}
	}

	/**
	 * Constructor for a single search response
	 */
	public DeviceDiscoveryHandler(AppState caller, String data, String ip, String usnValue,
			String rawUuid, String id) { 
		try {

			state = caller;
			responseData = data;
			senderIp = ip;
			usn = usnValue; 
			usnUuid = rawUuid;
			uuid = id;

			// All fields are set before the thread starts, so the worker sees them. The caller
			// returns at once while the downloads run on the worker.
			discover = false;

			startThread();

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling constructor()" + e);
		}
	}

	/**
	 * Starts the worker thread
	 */
	private void startThread() {
		try {
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling parseResponse()" + e);
		}
	}

	/**
	 * Checks that a name is a single path element of the download directory
	 */
	private static boolean isPlainName(String name) {
		// Rejects empty names, separators, NUL and dot entries, so joining the name under the Xml
		// download directory stays in one subfolder. For example "desc.xml" passes, while "../x"
		// and "a/b" fail.
		return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0 && !name.equals(".") && !name.equals("..");
	}

	/**
	 * Retrieves and parses the Xml device description file.
	 */
	private static void getXmlDeviceDescription(UpnpDevice device) {
		try {
			String url = BaseFunctions.substringBetween(device.udn, "http:", " ", true);

			if (url != null && url.length() >= 2) {
				// The parent path of the description url becomes device.uuid.
				// getXmlServiceDescription later resolves each service scpdUrl against it.
				String uuid = BaseFunctions.getParentPath(url);

				if (uuid != null && uuid.length() >= 2) {
					device.uuid = uuid;

					String descriptionFileName = BaseFunctions.getFileName(url);

					// Both the file name and device.baseUrl become path elements, so both must be
					// plain names.
					if (descriptionFileName != null && descriptionFileName.length() >= 2
							&& isPlainName(descriptionFileName) && isPlainName(device.baseUrl)) {

						String localPath = FileHandling.getDownloadDirectory("Xml") + "/" + device.baseUrl + "/"
								+ descriptionFileName;

						// A copy already on disk is reused, so each description is downloaded at
						// most once per device folder.
						if (BaseFunctions.fileExists(localPath)) {
							AppState.log("DiscoveryHandling: Device xml description <" + descriptionFileName
									+ "> already downloaded - just parsing ...");
							XmlParser.parseDeviceDescription(localPath, device);

						} else {
							String storagePath = FileHandling.createStorageDirectory(device.baseUrl);
							if (storagePath != null) {
								String xmlFilePath = storagePath + "/" + descriptionFileName;
								downloadXmlFile(url, xmlFilePath);
								XmlParser.parseDeviceDescription(xmlFilePath, device);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling getXmlDeviceDescription()" + e);
		}
	}

	/**
	 * Retrieves the Xml service description file of a service
	 */
	private void getXmlServiceDescription(UpnpService service, UpnpDevice device) {

		try {
			String serviceXmlDescriptionUrl = null;

			/*
			 * Prüfe on überhaupt der scpdUrl vorhanden ist !
			 */
			if (service.scpdUrl != null && service.scpdUrl.length() >= 2) {
				// scpdUrl is a path (XmlParser resolves it) taken against device.uuid, so device.uuid
				// must already have been set by getXmlDeviceDescription.
				serviceXmlDescriptionUrl = URI.create(device.uuid).resolve(service.scpdUrl).toString();
			}

			if (serviceXmlDescriptionUrl != null
					&& serviceXmlDescriptionUrl.length() >= 2) {

				String fileName = BaseFunctions.getFileName(serviceXmlDescriptionUrl);

				if (fileName != null && fileName.length() >= 2) {
					// Colons become underscores for use in a file name, for example "ctl:1"
					// becomes "ctl_1".
					fileName = fileName.replaceAll( ":" , "_");
								
					// The service id prefix keeps apart services whose urls end in the same file
					// name.
					String xmlFileName = TextParser.getAfterLastColon(service.serviceId) + "_" + fileName;		                   	           
					
					if (!isPlainName(xmlFileName) || !isPlainName(device.baseUrl)) {
						return;
					}
					
					String localPath = FileHandling.getDownloadDirectory("Xml") + "/" + device.baseUrl + "/" + xmlFileName;
					
					if (BaseFunctions.fileExists(localPath)) {
						AppState.log("DiscoveryHandling: Service xml description <" + xmlFileName + "> already downloaded - just parsing ...");
						service.descriptionPath = localPath;
		
					} else {					

						String storagePath = FileHandling.createStorageDirectory(device.baseUrl);

						if (storagePath != null) {
							String xmlFilePath = storagePath + "/" + xmlFileName;

							if (downloadXmlFile(serviceXmlDescriptionUrl, xmlFilePath)) {
								// descriptionPath is set only after a completed download, so a
								// failed fetch leaves it unchanged.
								service.descriptionPath = xmlFilePath;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling getXmlServiceDescription()" + e);
		}
	}

	/**
	 * Compare device uuid to the list entries
	 */
	private boolean alreadyInList(String url) {
		// Returns true when url equals the baseUrl of a device in upnpDevices or foundDevices.
		// The foundDevices scan runs under the list lock, and every path out of it releases the
		// lock.
		boolean ret = true;

		try {
			for (UpnpDevice i : AppState.upnpDevices) {
				if (i.baseUrl.equals(url)) {
					AppState.log("DiscoveryHandling: Device already in ListView - skipping !");
					return ret;
				}
			}

			acquireLock("DiscoveryHandling alreadyInList()");

			try {
				for (int i = 0; i < AppState.foundDevices.size(); i++) {

					UpnpDevice d = AppState.foundDevices.get(i);
					if (d.baseUrl.equals(url)) {
						AppState.log("DiscoveryHandling: Device already in found list - skipping !");
						NetworkFunctions.releaseListLock(state);
						return ret;
					}
				}

			} catch (Exception e) {
				NetworkFunctions.releaseListLock(state);
				// A failure while scanning counts as not listed.
				return false;
			}

			NetworkFunctions.releaseListLock(state);
			ret = false;

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling alreadyInList()" + e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Downloads the file at the given url to the given local path
	 */
	private static boolean downloadXmlFile(String source, String targetPath) {
		boolean ret = false;
		HttpClient httpClient = null;
		try {
			AppState.log("DiscoveryHandling: Downloading xml file: " + source + " to: " + targetPath);

			HttpGet request = null;
			request = new HttpGet(source);
			httpClient = new DefaultHttpClient();
			// Any exception, and a copy that fails, leaves ret false. True means the whole body was
			// written.
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();

			ret = BaseFunctions.copyStreamToFile(in, targetPath) != null;
			in.close();

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling downloadXmlFile()" + e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * Wait for list access, give up after 10 seconds
	 */
	private void acquireLock(String caller) {
		try {
			long startTime = System.currentTimeMillis();

			// Polls once per second while acquireListLock returns LOCK_ERROR. After more than 10 s of
			// waiting it stops and returns.
			while (NetworkFunctions.acquireListLock(state, caller) == NetworkFunctions.LOCK_ERROR) {
				long elapsed = System.currentTimeMillis() - startTime;
				AppState.log("DiscoveryHandling: thread sleeping time: " + elapsed);
				if (elapsed > 10000) {
					AppState.log("DiscoveryHandling: waiting time too long - quitting ");
					break;
				}
				// Thread.sleep is static and pauses the calling thread, which is this handler's
				// worker.
				thread.sleep(1000);
			}

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling acquireLock()" + e);
		}
	}

	/**
	 * Main task
	 */
	@Override
	public final void run() {
		try {
			if (discover == true) {

				UpnpDevice upnpDevice = state.selectedDevice;
				getXmlDeviceDescription(upnpDevice);

				// Sent even when the description could not be fetched or parsed.
				BaseFunctions.sendMessage("DESCRIPTION_DOWNLOADED", state.mainHandler, 0);
				

			} else {

				// Skips all network work when this id is already listed.
				if (!alreadyInList(uuid)) {

					String searchTarget = BaseFunctions.substringBetween(responseData, "ST:", "\r\n");
					String deviceType = BaseFunctions.substringBetween(searchTarget, "device:", ":");
					String deviceXmlPath = BaseFunctions.substringBetween(responseData, "LOCATION:", "\r\n");

					// Header names are matched case-sensitively, so the mixed-case form is tried
					// when the upper-case one yields fewer than 2 chars.
					if (deviceXmlPath.length() < 2) {
						deviceXmlPath = BaseFunctions.substringBetween(responseData, "Location:", "\r\n");
					}

					UpnpDevice upnpDevice = new UpnpDevice();
					upnpDevice.deviceType = deviceType;
					upnpDevice.serialNumber = senderIp;
					upnpDevice.udn = deviceXmlPath;
					upnpDevice.presentationUrl = searchTarget;
					upnpDevice.iconUrl = usn;
					upnpDevice.location = usnUuid;
					// baseUrl holds the id used for duplicate checks and as the local folder name.
					upnpDevice.baseUrl = uuid;

					// Upnp Description File
					getXmlDeviceDescription(upnpDevice);

					// A friendly name of at least 2 chars is taken as proof that the description
					// parsed. Otherwise the device is dropped and no services are fetched.
					if (upnpDevice.friendlyName != null && upnpDevice.friendlyName.length() >= 2) {
						
						for (UpnpService service : upnpDevice.services) {
							getXmlServiceDescription(service, upnpDevice);
						}
						
						// Checked again because another handler thread may have added the same
						// device during the downloads.
						if (!alreadyInList(upnpDevice.baseUrl)) {

							acquireLock("DiscoveryHandling run()");

							try {
								AppState.foundDevices.add(upnpDevice);

							} catch (Exception e) {
								// The lock is released before returning, so a failed add does not
								// leave the list locked.
								NetworkFunctions.releaseListLock(state);
								return;
							}

							NetworkFunctions.releaseListLock(state);

							BaseFunctions.sendMessage("NEW_DEVICE_FOUND", state.mainHandler, 0);				
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("REMOTECONTROL", "DiscoveryHandling run()" + e);
		}
	}
}
