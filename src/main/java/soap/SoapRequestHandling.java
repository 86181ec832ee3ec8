/*
 * Sends one SOAP request over HTTP on a thread that the constructor starts, so creating the object
 * is all a caller does. run builds POST headers from SoapData, connects with a 5 s timeout, writes
 * the body and reads the reply through SoapFunctions.getSoapXml. The reply envelope is handed to
 * XmlParser with the same SoapData. The outcome goes to the UI Handler as "SOAP_DATA_RESPONSE_" or
 * "NO_SOAP_RESPONSE_" plus actionName, "_" and suffix. The worker thread writes into the caller's
 * SoapData object.
 */
package soap;

import android.os.Handler;
import android.util.Log;

import com.taldeno.basefunctions.BaseFunctions;

import app.touch.XmlParser;
import common.AppState;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class SoapRequestHandling implements Runnable
{
	/**
	 * Log level passed to getSoapXml for the reply dump; the request dump uses 64.
	 */
	private static final int LOG_LEVEL_SOAP = 32;
	
	private AppState state = null;
	private SoapData soapData = null;
	private DataOutputStream output = null;
	private BufferedReader reader = null;
	private Socket socket = null;
	private Thread thread = null;
	private Handler handler = null;
	
	/**
	 * Fields are assigned before thread.start(), so run sees the data and handler.
	 */
	public SoapRequestHandling(AppState p, SoapData soapData, Handler uiHandler)
	{
		try
		{
			state = p;
			this.soapData = soapData;
			handler = uiHandler;
			
			try
			{
				AppState.log(LOG_LEVEL_SOAP, "SoapRequestHandling: startThread()" );
				thread = new Thread(this);
				thread.start();
			}
			catch (Exception e)
			{
				Log.e("REMOTECONTROL", "SoapRequestHandling startThread()" + e);
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapRequestHandling constructor()" + e);
		}
	} // constructor ---------------------
	
	
	/**
	 * Repeats the constructor's thread start on this object.
	 */
	private void startThread()
	{
		try
		{
			AppState.log(LOG_LEVEL_SOAP, "SoapRequestHandling: startThread()" );
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapRequestHandling startThread()" + e);
		}
	} // startThread ---------------------------
	
	
	/**
	 * Performs the same steps as run, but on the calling thread.
	 */
	private void sendSoapRequest()
	{
		try
		{
			String body = soapData.body;

			StringBuffer sb = new StringBuffer(1000);
			sb.append("POST ");	sb.append(soapData.path); sb.append(" HTTP/1.1");
			sb.append("\r\n");

			sb.append("Host: "); sb.append(soapData.host); sb.append(":");
			sb.append(Integer.toString(soapData.port));
			sb.append("\r\n");

			sb.append("SOAPACTION: "); sb.append(soapData.soapAction);
			sb.append("\r\n");
			
			sb.append("Content-Type: text/xml; charset=\"utf-8\"");
			sb.append("\r\n");
			
			sb.append("Content-Length: ");
			// The body is sent as UTF-8, so its length is counted in those bytes.
			sb.append(Integer.toString(body.getBytes("UTF-8").length));
			sb.append("\r\n");
			
			sb.append("\r\n");
			String request = sb.toString();
			
			AppState.log(64, "********************* SOAPREQUESTHANDLING SEND REQUEST *************************\n");
			AppState.log(64, request);
			AppState.log(64, body);
			
			this.socket = new Socket();
			this.socket.connect(new InetSocketAddress(soapData.host, soapData.port), 5000);
			this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
			this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

			if (socket.isConnected() == false)
			{
				cleanup();
			}
			else
			{
				// send request...
				this.output.writeBytes(request);
				this.output.write(body.getBytes("UTF-8"));

				this.output.flush();

				String soapXmlData = SoapFunctions.getSoapXml(socket, this.reader, LOG_LEVEL_SOAP);
				String messageType = soapData.actionName + "_" + soapData.suffix;

				if (soapXmlData == null)
				{
					BaseFunctions.sendMessage("NO_SOAP_RESPONSE_" + messageType, handler);
				}
				else
				{
					// parse reponse XML soap data
					try
					{
						Document document = XmlParser.loadDocument(null, new InputSource(new StringReader(soapXmlData)), null);
						if (document != null)
						{
							NodeList envelopes = document.getElementsByTagName("s:Envelope");
							if (envelopes != null && envelopes.getLength() > 0)
							{
								XmlParser.parseNode(envelopes.item(0), "s:Body", XmlParser.MODE_SOAP, null, null, null, soapData);
							}
						}
					}
					catch (Exception e)
					{
						Log.e("REMOTECONTROL", "XmlParsing parseXmlSoapData()" + e);
					}
					BaseFunctions.sendMessage("SOAP_DATA_RESPONSE_" + messageType, handler);
				} 

				cleanup();
			} // if connected ...
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapRequestHandling sendSoapRequest()" + e);
			cleanup();
		}
		
	} // sendSoapRequest --------------------------------
	
	
	/**
	 * Null checks cover the case where connect failed before the streams were created.
	 */
	private void cleanup()
	{
		try
		{
			if (this.reader != null) this.reader.close();
			if (this.output != null) this.output.close();
			if (this.socket != null) this.socket.close();
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapRequestHandling cleanup()" + e);
		}
	} // cleanup -------------------
	
	
	@Override
	public final void run()
	{
		try
		{
			// soapData.body must already hold the envelope from SoapFunctions.createSoapActionXml.
			String body = soapData.body;

			StringBuffer sb = new StringBuffer(1000);
			// The path is the service controlUrl set by createSoapData.
			sb.append("POST ");	sb.append(soapData.path); sb.append(" HTTP/1.1");
			sb.append("\r\n");

			sb.append("Host: "); sb.append(soapData.host); sb.append(":");
			sb.append(Integer.toString(soapData.port));
			sb.append("\r\n");

			sb.append("SOAPACTION: "); sb.append(soapData.soapAction);
			sb.append("\r\n");
			
			sb.append("Content-Type: text/xml; charset=\"utf-8\"");
			sb.append("\r\n");
			
			// Counts UTF-8 bytes, not chars: a body containing "é" counts that character as 2.
			sb.append("Content-Length: ");
			sb.append(Integer.toString(body.getBytes("UTF-8").length));
			sb.append("\r\n");
			
			// The empty line ends the headers; the body follows directly.
			sb.append("\r\n");
			String request = sb.toString();
			
			AppState.log(64, "********************* SOAPREQUESTHANDLING SEND REQUEST *************************\n");
			AppState.log(64, request);
			AppState.log(64, body);
			
			this.socket = new Socket();
			// A refused or timed-out connect throws into the catch below, which closes resources
			// but sends no handler message.
			this.socket.connect(new InetSocketAddress(soapData.host, soapData.port), 5000);
			this.output = new DataOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
			this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));

			if (socket.isConnected() == false)
			{
				cleanup();
			}
			else
			{
				// send request...
				this.output.writeBytes(request);
				this.output.write(body.getBytes("UTF-8"));

				// The BufferedOutputStream holds the request until flushed; without this the
				// server receives nothing and getSoapXml waits its 5 s.
				this.output.flush();

				String soapXmlData = SoapFunctions.getSoapXml(socket, this.reader, LOG_LEVEL_SOAP);
				// Example: actionName "Browse" with suffix "7" gives "Browse_7", so the handler
				// gets "SOAP_DATA_RESPONSE_Browse_7".
				String messageType = soapData.actionName + "_" + soapData.suffix;

				if (soapXmlData == null)
				{
					BaseFunctions.sendMessage("NO_SOAP_RESPONSE_" + messageType, handler);
				}
				else
				{
					// parse response XML soap data
					try
					{
						Document document = XmlParser.loadDocument(null, new InputSource(new StringReader(soapXmlData)), null);
						if (document != null)
						{
							NodeList envelopes = document.getElementsByTagName("s:Envelope");
							if (envelopes != null && envelopes.getLength() > 0)
							{
								// Passes the first s:Envelope, the "s:Body" tag name and soapData
								// to XmlParser.parseNode in SOAP mode.
								XmlParser.parseNode(envelopes.item(0), "s:Body", XmlParser.MODE_SOAP, null, null, null, soapData);
							}
						}
					}
					catch (Exception e)
					{
						Log.e("REMOTECONTROL", "XmlParsing parseXmlSoapData()" + e);
					}
					// Sent even when parsing failed or no envelope was found, so the handler must
					// check soapData itself.
					BaseFunctions.sendMessage("SOAP_DATA_RESPONSE_" + messageType, handler);
				} 

				cleanup();
			} // if connected ...
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL", "SoapRequestHandling sendSoapRequest()" + e);
			cleanup();
		}

	} // run ----------------------
	
	
}
