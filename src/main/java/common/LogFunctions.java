/*
 * Writes debug dumps of UPnP devices, services and actions, SOAP request data, browse and playlist
 * items, and receiver state through AppState.log. logDevice walks a device, each of its services
 * and each action of those services, reusing the device, service and action formatters.
 * logSoapData prints the request fields and then the same service and action blocks.
 * logXmlResponse renders sample responses from XmlResponse with a fixed test item. Only
 * logAvrSoundSettingStateValues and logDeviceData are public.
 */
package common;

import android.util.Log;

import browse.BrowseItem;
import browse.BrowseRequest;
import app.button.StringTriple;
import app.upnp.ActionArgument;
import app.upnp.UpnpDevice;
import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;
import app.upnp.UpnpValuePair;
import server.XmlResponse;
import soap.SoapData;

public final class LogFunctions {

	private static void logXmlResponse() {
		try {
			if (AppState.debugEnabled) {
				// One StringBuffer is passed to every XmlResponse call below. What each call does
				// with the contents left by earlier calls is decided inside XmlResponse.
				StringBuffer sb = new StringBuffer(4000);
				int contentLength = 0;
				AppState.log("createXmlHeader");
				// The header is built with a content length of 0.
				String text = XmlResponse.createHttpHeader(sb, "Content-Type: text/xml; charset=\"utf-8\"", contentLength);
				AppState.log(text);

				AppState.log("createXmlBrowseData");
				// Sample request with a fixed item: id 1 under parent 0, no children, a local base
				// URL, an mp3 file name and an artist.
				BrowseRequest aBrowseRequest = new BrowseRequest();
				aBrowseRequest.item = new BrowseItem();
				aBrowseRequest.item.id = "1";
				aBrowseRequest.item.parentId = "0";
				aBrowseRequest.item.childCount = "0";
				aBrowseRequest.item.title = "test";
				aBrowseRequest.item.baseUrl = "http://127.0.0.1:50555/";
				aBrowseRequest.item.filename = "test.mp3";
				aBrowseRequest.item.artist = "Singer";
				text = XmlResponse.createXmlBrowseData(sb, aBrowseRequest);
				AppState.log(text);

				AppState.log("createXmlContentDirectory");
				text = XmlResponse.createXmlContentDirectory(sb, "");
				AppState.log(text);

				AppState.log("createXmlConnectionManager");
				text = XmlResponse.createXmlConnectionManager(sb, "");
				// The connection manager XML is logged as two halves split at len / 2. For a text
				// of 9 characters that is characters 0 to 3, then 4 to 8.
				int len = text.length();
				AppState.log(text.substring(0, len / 2));
				AppState.log(text.substring(len / 2, len));
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logXmlResponse()" + e);
		}
	}

	private static void logBrowseItem(BrowseItem browseItem) {
		// A null item throws inside the try and is logged as an error instead of a dump.
		try {
			if (AppState.debugEnabled) {
				AppState.log("BrowseItem  filename : " + browseItem.filename);
				AppState.log("BrowseItem  id : " + browseItem.id);
				AppState.log("BrowseItem  title : " + browseItem.title);
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logBrowseItem()" + e);
		}
	}

	private static void logPlayListItem(StringTriple stringTriple) {
		// first, second and third of the triple print as id, file name and title.
		try {
			if (AppState.debugEnabled) {
				AppState.log("PlayListItem id : " + stringTriple.first);
				AppState.log("PlayListItem filename : " + stringTriple.second);
				AppState.log("PlayListItem title : " + stringTriple.third);
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logPlayListItem()" + e);
		}
	}

	/**
	 * Every method here logs only while AppState.debugEnabled is set, and logs its own exceptions
	 * under REMOTECONTROL instead of rethrowing. The labels pair with remoteState keys 100 to
	 * 106, in that order.
	 */
	public static void logAvrSoundSettingStateValues(AppState appState) {
		try {
			if (AppState.debugEnabled) {
				AppState.log("SS_STATUS_DYNEQ    <" + appState.remoteState.getName(100) + ">");
				AppState.log("SS_STATUS_DYNVOL   <" + appState.remoteState.getName(101) + ">");
				AppState.log("SS_STATUS_RSTR     <" + appState.remoteState.getName(102) + ">");
				AppState.log("SS_STATUS_SW       <" + appState.remoteState.getName(103) + ">");
				AppState.log("SS_STATUS_MULTEQ   <" + appState.remoteState.getName(104) + ">");
				AppState.log("SS_STATUS_CV       <" + appState.remoteState.getName(105) + ">");
				AppState.log("SS_STATUS_SURROUND <" + appState.remoteState.getName(106) + ">");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logAvrSoundSettingStateValues()" + e);
		}
	}

	private static void logSoapData(SoapData soapData) {
		// Fields are joined into one multi-line block and logged between banner lines. Then the
		// request's service and action are dumped with the nested formatters, each of which checks
		// debugEnabled again.
		try {
			if (AppState.debugEnabled) {
				StringBuffer sbSoapData = new StringBuffer(1500); 
				sbSoapData.append("ADDRESS: "); 
				sbSoapData.append(soapData.host); 
				sbSoapData.append("\n"); 
				sbSoapData.append("PORT: "); 
				sbSoapData.append(Integer.toString(soapData.port)); 
				sbSoapData.append("\n");

				sbSoapData.append("PATH: ");
				sbSoapData.append(soapData.path); 
				sbSoapData.append("\n"); 
				sbSoapData.append("SOAPACTION: "); 
				sbSoapData.append(soapData.soapAction); 
				sbSoapData.append("\n"); 
				sbSoapData.append("ACTION: "); 
				sbSoapData.append(soapData.actionName); 
				sbSoapData.append("\n"); 
				sbSoapData.append("RESPONSE_TAG: "); 
				sbSoapData.append(soapData.responseActionName); 

				AppState.log("******  SOAPDATA **********************************");
				AppState.log(sbSoapData.toString());
				AppState.log("-------------------------------------------------");

				logServiceData(soapData.service);
				logServiceActionData(soapData.action, soapData.service);
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logSoapData()" + e);
		}
	}

	public static void logDeviceData(UpnpDevice aDevice) {
		try {
			if (AppState.debugEnabled) {
				// Labels and fields differ in two places: FRIENDLYNAME_CLEAN shows description and
				// IP_ADDRESS shows presentationUrl.
				StringBuffer sbDeviceData = new StringBuffer(500); 
				sbDeviceData.append("DEVICE <");
				sbDeviceData.append(aDevice.deviceType);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("FRIENDLYNAME <");
				sbDeviceData.append(aDevice.friendlyName);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("FRIENDLYNAME_CLEAN <");
				sbDeviceData.append(aDevice.description);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");

				sbDeviceData.append("MANUFACTURER <");
				sbDeviceData.append(aDevice.manufacturer);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("MODELNAME <");
				sbDeviceData.append(aDevice.modelName);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("MODELDESCRIPTION <");
				sbDeviceData.append(aDevice.modelDescription);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");

				sbDeviceData.append("SERIALNUMBER <");
				sbDeviceData.append(aDevice.serialNumber);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("IP_ADDRESS <");
				sbDeviceData.append(aDevice.presentationUrl);
				sbDeviceData.append(">");
				sbDeviceData.append("\n");
				sbDeviceData.append("LOCATION <");
				sbDeviceData.append(aDevice.location);
				sbDeviceData.append(">");

				AppState.log("******  DEVICE **********************************");
				AppState.log(sbDeviceData.toString());
				AppState.log("-------------------------------------------------");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logDeviceData()" + e);
		}
	}

	private static void logServiceData(UpnpService aService) {
		try {
			// Service lines are indented by two spaces and action lines by four, so the nested
			// dumps read as a tree.
			if (AppState.debugEnabled) {
				StringBuffer sbService = new StringBuffer(500); 
				sbService.append("  TYPE: ");
				sbService.append(aService.serviceType);
				sbService.append("\n");
				sbService.append("  ID: ");
				sbService.append(aService.serviceId);
				sbService.append("\n");
				sbService.append("  CONTROL_URL: ");
				sbService.append(aService.controlUrl);
				sbService.append("\n");
				sbService.append("  SCPDURL: ");
				sbService.append(aService.scpdUrl);
				sbService.append("\n");
				sbService.append("  EVENTSUBURL: ");
				sbService.append(aService.eventSubUrl);

				AppState.log("  ******  SERVICE **********************************");
				AppState.log(sbService.toString());
				AppState.log("  -------------------------------------------------");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logServiceData()" + e);
		}
	}

	private static void logServiceActionData(UpnpServiceAction serviceAction, UpnpService aService) {
		try {
			// Each argument prints its name, value and state variable. Then it prints the data
			// type from the first of the service's state variables whose name equals that state
			// variable. With no match, the DATATYPE part is left out.
			if (AppState.debugEnabled) {
				StringBuffer sbServiceAction = new StringBuffer(1000); 
				sbServiceAction.append("    NAME: ");
				sbServiceAction.append(serviceAction.name);
				sbServiceAction.append("\n");

				// A null argument list, or a state variable with a null name, throws inside the
				// try. The whole action block is then lost and only an error line appears.
				for (ActionArgument actionArgument : serviceAction.arguments) {
					sbServiceAction.append("     NAME: ");
					sbServiceAction.append(actionArgument.name);
					sbServiceAction.append(" VALUE: ");
					sbServiceAction.append(actionArgument.value);
					sbServiceAction.append("\n");
					sbServiceAction.append("  STATEVARIABLE: ");
					sbServiceAction.append(actionArgument.stateVariable);

					for (UpnpValuePair stateVariable : aService.stateVariables) {
						if (stateVariable.name.equals(actionArgument.stateVariable)) {
							sbServiceAction.append("  DATATYPE: ");
							sbServiceAction.append(stateVariable.value);
							break;
						}
					}

					sbServiceAction.append("  DIRECTION: ");
					sbServiceAction.append(actionArgument.direction);
					sbServiceAction.append("\n");
				}

				AppState.log("    ******  Logging SERVICEACTION *****************");
				AppState.log(sbServiceAction.toString());
				AppState.log("    -------------------------------------------------");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logServiceActionData()" + e);
		}
	}

	private static void logXmlData(String responseBuffer) {
		try {
			// The raw buffer is logged as one entry between banner lines.
			if (AppState.debugEnabled) {
				AppState.log("******  XMLDATA **********************************");
				AppState.log(responseBuffer);
				AppState.log("-------------------------------------------------");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logXmlData()" + e);
		}
	}

	private static void logAvrStateValues(AppState appState) {
		try {
			if (AppState.debugEnabled) {
				// Keys are printed in the order 0, 4, 1, 3, 2, 6, each with the label next to it.
				AppState.log("STATUS_PWR     <" + appState.remoteState.getName(0) + ">");
				AppState.log("STATUS_MUSIC   <" + appState.remoteState.getName(4) + ">");
				AppState.log("STATUS_MUTE    <" + appState.remoteState.getName(1) + ">");
				AppState.log("STATUS_INPUT   <" + appState.remoteState.getName(3) + ">");
				AppState.log("STATUS_VOLUME  <" + appState.remoteState.getName(2) + ">");
				AppState.log("STATUS_TFAN    <" + appState.remoteState.getName(6) + ">");
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logAvrStateValues()" + e);
		}
	}

	private static void logDevice(UpnpDevice aDevice) {
		try {
			// Output order is the device block, then, for each service, its service block followed
			// by one block per action.
			if (AppState.debugEnabled) {
				logDeviceData(aDevice);
				for (UpnpService aService : aDevice.services) {
					logServiceData(aService);

					for (UpnpServiceAction serviceAction : aService.actions) {
						logServiceActionData(serviceAction, aService);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("REMOTECONTROL", "LogFunctions logDevice()" + e);
		}
	}

}
