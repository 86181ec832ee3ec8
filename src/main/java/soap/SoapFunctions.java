/*
 * Builds SOAP requests for UPnP service actions and extracts the XML from raw SOAP replies.
 * createSoapData derives the host, port, control path and SOAPAction header from a device and
 * service. createSoapActionXml adds the envelope text to that data as body, ready for
 * SoapRequestHandling to send. getSoapXml reads a reply from an open socket and returns the text
 * from its XML start.
 */
package soap;

import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

import app.upnp.ActionArgument;
import app.upnp.UpnpDevice;
import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;
import common.AppState;
import server.XmlResponse;

import java.io.BufferedReader;
import java.net.Socket;

public final class SoapFunctions
{
	/**
	 * Uses the first service whose type contains ":ContentDirectory" and adds a "Browse" action to
	 * the copy; no such service gives null.
	 */
	private static SoapData getBrowsingSoapData(UpnpDevice device)
	{
		SoapData soapInfos = null;

		try
		{
			UpnpService s = null;

			// get ServiceType ":ContentDirectory"
			for (UpnpService service : device.services)
			{
				if (BaseFunctions.contains(service.serviceType, ":ContentDirectory"))
				{
					s = service.copy();
					break;
				}
			}

			if (s == null)
			{
				return soapInfos;
			}

			UpnpServiceAction sa = new UpnpServiceAction("Browse");
			s.actions.add(sa);
			soapInfos = createSoapData(device, s, sa);
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapFunctions getBrowsingSoapData()" + e);
		}
		
		return soapInfos;
	} // getBrowsingSoapData --------------------------
	
	
	/**
	 * Returns null on any exception, and createSoapActionXml then dereferences that null and ends
	 * in its own catch.
	 */
	private static SoapData createSoapData(UpnpDevice device, UpnpService service, UpnpServiceAction action)
	{
		SoapData soapData = null;
		String port = "";
		
		try
		{
			// get url/port from uuid...
			String baseUrl = BaseFunctions.substringBetween(device.uuid, "http://", " ");
			String host = BaseFunctions.substringBetween(device.uuid, "http://", ":");
			// If this text is not a number, Integer.valueOf throws and the port stays 80.
			port = BaseFunctions.substringBetween(baseUrl, ":", "/");
			
			int portNumber = 80;
			try
			{
				portNumber = Integer.valueOf(port);	
			}
			catch (Exception px) {}

			soapData = new SoapData();
			soapData.action = action;
			soapData.service = service;
			
			soapData.host = host;
			soapData.port = portNumber;
			// The POST goes to the service's controlUrl.
			soapData.path = service.controlUrl;

			// The header value is quoted: service type
			// "urn:schemas-upnp-org:service:AVTransport:1" and action "Play" give
			// "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"".
			soapData.soapAction = "\"" + service.serviceType + "#" + action.name + "\"";

			soapData.actionName = action.name;
			// The "u:" prefix matches the xmlns:u declaration written by createSoapActionXml.
			soapData.responseActionName = "u:" + action.name + "Response";
			soapData.qualifiedActionName = "u:" + action.name;
			soapData.body = "";
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapFunctions createSoapData()" + e);
			soapData = null;
		}
		
		return soapData;
	} // createSoapData ----------------------------------------
	
	
	/**
	 * Empties sb first so it holds only this envelope; responseId becomes suffix, which
	 * SoapRequestHandling appends to its handler message names.
	 */
	public static SoapData createSoapActionXml(StringBuffer sb, UpnpDevice device, UpnpService service, UpnpServiceAction action, int commandCode, String responseId)
	{
		SoapData soapData = null;

		try
		{
			soapData = createSoapData(device, service, action);
			soapData.suffix = responseId;
			sb.delete(0, sb.length());
			
			// build SOAP body
			XmlResponse.appendLine(sb, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
			
			XmlResponse.appendLine(sb, 0, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">", null, null);
			XmlResponse.appendLine(sb, 1, "<s:Body>", null, null);
			
			// first line must be like:  <u:SetTransportURI xmlns:u="
			boolean actionBuild = false;
			String actionName = "";
			String argumentDirection = "";

			// command code 10 builds the request, any other code the response
			if (commandCode == 10)
			{
				actionName = soapData.qualifiedActionName;
			}
			else
			{
				actionName = soapData.responseActionName;
			}
			
			
			if (commandCode == 10)
			{
				argumentDirection = "in";
			}
			else
			{
				argumentDirection = "out";
			}

			// The opening action tag is written at the first argument of either direction; if
			// arguments exist but none match, the element is written empty with open and close
			// tags.
			for (ActionArgument arg : soapData.action.arguments)
			{
				if (!actionBuild)
				{
					actionBuild = true;
					XmlResponse.appendLine(sb, 2, "<" + actionName, " xmlns:u=\"" + soapData.service.serviceType, "\">");
				}

				// only arguments with the wanted direction are added with their value...
				if (arg.direction.equals(argumentDirection))
				{
					XmlResponse.appendLine(sb, 3, "<" + arg.name + ">", arg.value, "</" + arg.name + ">");
				}
			} // for all arguments...

			// if arguments were added to sb buffer close action tag, otherwise write single self-closing tag
			if (actionBuild)
			{
				XmlResponse.appendLine(sb, 2, "</", actionName, ">");
			}
			else
			{
				// An action with no arguments at all gets one self-closing element.
				XmlResponse.appendLine(sb, 2, "<" + actionName, " xmlns:u=\"" + soapData.service.serviceType, "\" />");
			}

			XmlResponse.appendLine(sb, 1, "</s:Body>", null, null);
			XmlResponse.appendLine(sb, 0, "</s:Envelope>", null, null);

			soapData.body = sb.toString();
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapFunctions createSoapActionXml()" + e);
			soapData = null;
		}

		return soapData;
	} // createSoapActionXml -------------------------------

	
	/**
	 * Reads at most 15000 characters. The first read may wait 5 s; after that the timeout drops to
	 * 300 ms, so a pause ends the reply. Returns null when neither "<?xml" nor "<s:Envelope"
	 * appears or on failure.
	 */
	public static String getSoapXml(Socket socket, BufferedReader reader, int logLevel)
	{
		String xml = null;
		try
		{
			int b = 0;
			int bytesRead = 0;
			int maxBytes = 15000;
			StringBuffer sb = new StringBuffer(2500);

			while (bytesRead < maxBytes)
			{
				try
				{
					if (bytesRead == 0)
					{
						socket.setSoTimeout(5000);
					}
					else
					{
						// Re-applied at 1, 100, 200 characters and so on, not before every read.
						if (bytesRead == 1 || bytesRead % 100 == 0)
						{
							socket.setSoTimeout(300);
						}
					}

					b = reader.read();
				}
				catch (Exception e)
				{
					// A timeout or read error is treated like end of stream, so whatever arrived
					// so far is still used.
					b = -1;
				}
				
				if (b == -1)
				{
					break;
				}
				else
				{
					sb.append((char) b);
				}
				
				bytesRead++;
			}

			String response = sb.toString();
			String xmlStart = "<?xml";
			
			AppState.log(logLevel, "*************************** SOAP GOT RESPONSE *******************************\n");
			AppState.log(logLevel, response);

			// Falls back to the envelope tag for replies sent without an XML declaration.
			if (BaseFunctions.contains(response, xmlStart, false) == false)
			{
				xmlStart = "<s:Envelope";
			}

			if (BaseFunctions.contains(response, xmlStart, false))
			{
				xml = BaseFunctions.substringBetween(response, xmlStart, "", true);
			}
		}
		catch (Exception e)
		{
			AppState.log(logLevel, "SoapFunctions getSoapXml()" + e);
		}
		
		return xml;
	} // getSoapXml --------------------------------------
	
} // class -------------
