package soap;

import android.util.Log;

import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;

/**
 * One SOAP call: target host, port and path, header and body text, response names, and the service
 * and action it belongs to; the port defaults to 80.
 */
public final class SoapData {
	// general soap stuff
	public String	host = "",
			path = "",
			soapAction = "",
			actionName = "",
			responseActionName = "",
			qualifiedActionName = "",
			body = "",
			suffix = "",
			errorCode = "",
			errorDescription = "";
	public int 		port = 80;

	// objects
	public UpnpServiceAction action = null;
	public UpnpService service = null;

	/**
	 * errorCode, errorDescription, qualifiedActionName and suffix are not copied; a null action or
	 * service gives null.
	 */
	private SoapData createCopy() {
		SoapData s = null;

		try {
			s = new SoapData();

			s.host = host;
			s.port = port;
			s.path = path;
			s.soapAction = soapAction;
			s.body = body;
			s.actionName = actionName;
			s.responseActionName = responseActionName;
			s.action = action.copy();
			s.service = service.copy();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SoapData createCopy()" + e);
			s = null;
		}

		return s;
	} // createCopy ----------------------
}
