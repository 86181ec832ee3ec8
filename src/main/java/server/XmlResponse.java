/*
 * Builds the text replies of a small UPnP media server: HTTP response headers, the device
 * description, three service descriptions (ConnectionManager, ContentDirectory, AVTransport), and
 * SOAP Browse responses that carry DIDL-Lite item metadata. Each public builder takes a
 * caller-owned StringBuffer, clears it, appends the document into it and returns its contents, so
 * the buffer is scratch space whose contents are overwritten on every call. Layout goes through
 * appendLine, which adds indentation from INDENTS, up to three optional pieces and a line ending.
 * Service descriptions pass each argument and state variable through one XmlItem per call:
 * addArgument or addStateVar overwrite it, then addTag renders it. Exceptions are caught and
 * logged under the tag REMOTECONTROL, and the builder falls back to "" or to the request it was
 * given.
 */
package server;

import browse.BrowseRequest;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import app.touch.NetworkFunctions;
import app.button.StringTriple;
import com.taldeno.basefunctions.BaseFunctions;

import java.util.ArrayList;

////////////////////////////////////////////////////////////////////////////////////////////////
public final class XmlResponse {

	/**
	 * Upper bound, exclusive, for indent levels that get padding. appendLine pads only levels 1 to
	 * 6, so level 0, negative levels and levels of 7 or more are written flush left.
	 */
	public final static int MAX_INDENT_LEVEL = 7;
	/**
	 * Entry i holds 2*i spaces. For example, level 3 is six spaces. The seven entries cover
	 * indices 0 to 6, which matches the exclusive bound of MAX_INDENT_LEVEL.
	 */
	public final static String INDENTS[] = { "", "  ", "    ", "      ",
			"        ", "          ", "            " };

	
	//--------------------------------------------------------------------------------------------
	private static String escapeXml(String src) {
		// Escapes the four characters <, >, & and " so a whole XML fragment can be carried as text
		// inside another element. Apostrophes pass through unchanged. Example: <a x="1"> becomes
		// &lt;a x=&quot;1&quot;&gt;. A null src makes length() throw; that is logged and null is
		// returned.
		int index, size;
		char ch;
		StringBuffer buffer;
		// res starts as src. If the loop throws, the partly filled buffer is discarded and the
		// input comes back as it was.
		String res = src;

		try {
			// 1000 is only the initial capacity; longer input makes the buffer grow.
			buffer = new StringBuffer(1000);
			// The length is read once, before the loop. A null src throws here, before anything is
			// appended.
			for (index = 0, size = src.length(); index < size; index++) {
				ch = src.charAt(index);
				if (ch == '<') {
					buffer.append("&lt;");
				} else if (ch == '>') {
					buffer.append("&gt;");
				} else if (ch == '&') {
					buffer.append("&amp;");
				} else if (ch == '\"') {
					buffer.append("&quot;");
				} else {
					buffer.append(ch);
				}
			}
			// res is replaced only after every character has been processed, so a result is either
			// fully escaped or the original.
			res = buffer.toString();
		} catch (Exception e) {
				Log.e("REMOTECONTROL",  "XmlResponse escapeXml()" + e);
		}
		return res;
	}


	//--------------------------------------------------------------------------------------------
	public static String createXmlBrowseData(StringBuffer buffer,
			BrowseRequest br) {
		// res starts as "", so any exception, such as a null br or br.item, makes the caller get
		// an empty string rather than partial XML.
		String body, res = "";
		try {
			// create info xml
			// -----------------------------------------------------------------------------------
			buffer.delete(0, buffer.length());

			// <DIDL-Lite
			// xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"
			// xmlns:dc="http://purl.org/dc/elements/1.1/"
			// xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/">

			buffer.append("<DIDL-Lite");
			// These three namespace declarations bind the default, dc and upnp prefixes used by
			// the item elements below.
			buffer.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
			buffer.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
			buffer.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"");
			buffer.append(">");

			buffer.append("<item id=\"");
			// Title and artist are escaped for the DIDL-Lite, which is escaped again below; other
			// fields are appended as they are. A null field is written as the text "null".
			buffer.append(br.item.id);
			// childCount is appended through StringBuffer.append for whatever type
			// br.item.childCount has. It is not escaped or quoted beyond the surrounding attribute
			// quotes.
			buffer.append("\" childCount=\"");
			buffer.append(br.item.childCount);
			buffer.append("\" parentID=\"");
			buffer.append(br.item.parentId);
			// restricted is always written as "1" here.
			buffer.append("\" restricted=\"1\">");

			buffer.append("<dc:title>");
			buffer.append(escapeXml(br.item.title));
			buffer.append("</dc:title>");

			buffer.append("<dc:artist>");
			buffer.append(escapeXml(br.item.artist));
			buffer.append("</dc:artist>");

			buffer.append("<upnp:class>");
			buffer.append(br.item.upnpClass);
			buffer.append("</upnp:class>");

			// protocolInfo is written into an attribute without escaping, so it must not contain a
			// double quote.
			buffer.append("<res protocolInfo=\"");
			buffer.append(br.item.protocolInfo);
			buffer.append("\">");

			// The resource URL is baseUrl followed directly by the file name, with no separator
			// added. For id 7 the tail is selected_mp3_song_7.mp3.
			buffer.append(br.item.baseUrl); // the server's address
			buffer.append("selected_mp3_song_");
			buffer.append(br.item.id); // item id
			buffer.append(".mp3");
			buffer.append("</res>");

			buffer.append("</item>");
			buffer.append("</DIDL-Lite>");
			// The whole DIDL-Lite fragment is escaped so it travels as text inside Result. For
			// example, <item id="7" becomes &lt;item id=&quot;7&quot;. A title "A & B" was already
			// escaped to "A &amp; B" and now becomes "A &amp;amp; B", which a client unescapes
			// twice.
			body = escapeXml(buffer.toString());

			// -----------------------------------------------------------------------------------

			// Wrapper xml
			buffer.delete(0, buffer.length());
			// Wrapper lines use the five-argument appendLine, so they end in "\n" and not in CRLF.
			appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>",
					null, null);
			appendLine(
					buffer,
					0,
					"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">",
					null, null);
			appendLine(buffer, 1, "<s:Body>", null, null);
			appendLine(
					buffer,
					2,
					"<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">",
					null, null);
			appendLine(buffer, 3, "<Result>", null, null);
			// The escaped body is written as one line at indent level 4, which is eight spaces.
			appendLine(buffer, 4, body, null, null);
			appendLine(buffer, 3, "</Result>", null, null);
			// Both counts are fixed at 1 because this builder always emits exactly one item.
			appendLine(buffer, 3, "<NumberReturned>", "1", "</NumberReturned>");
			appendLine(buffer, 3, "<TotalMatches>", "1", "</TotalMatches>");
			// UpdateID is always reported as 0.
			appendLine(buffer, 3, "<UpdateID>", "0", "</UpdateID>");
			appendLine(buffer, 2, "</u:BrowseResponse>", null, null);
			appendLine(buffer, 1, "</s:Body>", null, null);
			appendLine(buffer, 0, "</s:Envelope>", null, null);
			// A trailing CRLF follows the "\n" that closes the envelope line.
			buffer.append("\r\n");
			res = buffer.toString();

		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createXmlBrowseData()" + e);
		}
		return res;
	}

	//--------------------------------------------------------------------------------------------
	public static String createXmlBrowseDataList(StringBuffer buffer,
			BrowseRequest br, ArrayList<StringTriple> list) {
		// Builds the same response as createXmlBrowseData, but with one item per list entry.
		// parentID, upnp:class, protocolInfo and baseUrl come from br.item and are shared by every
		// item.
		String body, res = "";
		// A null list or a null entry throws inside this try. The error is logged and "" is
		// returned.
		try {
			// -----------------------------------------------------------------------------------
			buffer.delete(0, buffer.length());

			// <DIDL-Lite
			// xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/"
			// xmlns:dc="http://purl.org/dc/elements/1.1/"
			// xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/">

			buffer.append("<DIDL-Lite");
			buffer.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
			buffer.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
			buffer.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"");
			buffer.append(">");

			// These are reused for every entry, and each iteration assigns them before use.
			String id, title, artist;
			StringTriple sp;
			// Counts the items actually emitted, one per entry. An empty list yields an empty
			// DIDL-Lite with both counts at 0.
			int index = 0;
			// The size is read once. Items are emitted in list order, and the same order appears
			// in the escaped Result.
			for (int fi = 0, max = list.size(); fi < max; fi++) {
				sp = list.get(fi);
				// Only the first and third fields of each triple are read: first is the id and
				// third is the title. The second field is not used.
				id = sp.first;
				title = sp.third;
				// The artist is always empty, so each item gets <dc:artist></dc:artist>.
				artist = "";

				buffer.append("<item id=\"");
				buffer.append(id);
				buffer.append("\" childCount=\"");
				// childCount is hard-coded to 0 for every list item, whatever br.item.childCount
				// holds.
				buffer.append("0");
				buffer.append("\" parentID=\"");
				buffer.append(br.item.parentId);
				buffer.append("\" restricted=\"1\">");

				buffer.append("<dc:title>");
				buffer.append(escapeXml(title));
				buffer.append("</dc:title>");

				buffer.append("<dc:artist>");
				buffer.append(artist);
				buffer.append("</dc:artist>");

				buffer.append("<upnp:class>");
				buffer.append(br.item.upnpClass);
				buffer.append("</upnp:class>");

				buffer.append("<res protocolInfo=\"");
				buffer.append(br.item.protocolInfo);
				buffer.append("\">");

				buffer.append(br.item.baseUrl); // the server's address
				buffer.append("selected_mp3_song_");
				buffer.append(id); // item id
				buffer.append(".mp3");
				buffer.append("</res>");

				buffer.append("</item>");
				// index rises once per emitted item. With three entries it ends at 3.
				index++;
			}

			buffer.append("</DIDL-Lite>");
			// The DIDL-Lite with all items is escaped as a whole. Titles were already escaped once
			// in the loop, just as in createXmlBrowseData.
			body = escapeXml(buffer.toString());

			// -----------------------------------------------------------------------------------

			// Wrapper xml
			buffer.delete(0, buffer.length());
			// The count becomes text once and fills both NumberReturned and TotalMatches. For
			// example, 3 entries give "3" in both.
			String snum = String.valueOf(index);

			appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
			appendLine(buffer, 0, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">", null, null);
			appendLine(buffer, 1, "<s:Body>", null, null);
			appendLine(buffer, 2, "<u:BrowseResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">", null, null);
			appendLine(buffer, 3, "<Result>", null, null);
			appendLine(buffer, 4, body, null, null);
			appendLine(buffer, 3, "</Result>", null, null);
			appendLine(buffer, 3, "<NumberReturned>", snum, "</NumberReturned>");
			appendLine(buffer, 3, "<TotalMatches>", snum, "</TotalMatches>");
			appendLine(buffer, 3, "<UpdateID>", "0", "</UpdateID>");
			appendLine(buffer, 2, "</u:BrowseResponse>", null, null);
			appendLine(buffer, 1, "</s:Body>", null, null);
			appendLine(buffer, 0, "</s:Envelope>", null, null);
			buffer.append("\r\n");
			res = buffer.toString();

		} catch (Exception e) {
				Log.e("REMOTECONTROL",  "XmlResponse createXmlBrowseData()" + e);
		}
		return res;
	}

	//--------------------------------------------------------------------------------------------
	public static String createXmlConnectionManager(StringBuffer buffer,
			String request) {
		// a longer request is returned unchanged
		String res = request;
		// A single XmlItem is shared by all argument and state variable calls below. Each call
		// overwrites its fields before addTag reads them.
		XmlItem xd;
		try {
			// Only a request of at most two characters, such as "" or "/", produces the document.
			// A null request throws, and the catch block turns res into "".
			if (request.length() <= 2) {
				buffer.delete(0, buffer.length());
				// A new XmlItem is created per call, so nothing carries over from earlier calls.
				xd = new XmlItem();

				appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
				appendLine(buffer, 0, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">", null, null);
				appendLine(buffer, 0, "<specVersion>", null, null);
				// The values sit between start and end tags on one line, e.g. "
				// <major>1</major>".
				appendLine(buffer, 1, "<major>", "1", "</major>");
				appendLine(buffer, 1, "<minor>", "0", "</minor>");
				appendLine(buffer, 0, "</specVersion>", null, null);
				appendLine(buffer, 0, "<actionList>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "GetProtocolInfo", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				// Arguments are written at level 3, one deeper than argumentList at level 2. Their
				// child elements land at level 4.
				addArgument(buffer, 3, xd, "Source", "out",	"SourceProtocolInfo");
				addArgument(buffer, 3, xd, "Sink", "out", "SinkProtocolInfo");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "ConnectionComplete", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "ConnectionID", "in", "A_ARG_TYPE_ConnectionID");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "GetCurrentConnectionIDs", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "ConnectionIDs", "out", "CurrentConnectionIDs");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "GetCurrentConnectionInfo","</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "ConnectionID", "in", "A_ARG_TYPE_ConnectionID");
				addArgument(buffer, 3, xd, "RcsID", "out", "A_ARG_TYPE_RcsID");
				addArgument(buffer, 3, xd, "AVTransportID", "out", "A_ARG_TYPE_AVTransportID");
				addArgument(buffer, 3, xd, "ProtocolInfo", "out", "A_ARG_TYPE_ProtocolInfo");
				addArgument(buffer, 3, xd, "PeerConnectionManager", "out", "A_ARG_TYPE_ConnectionManager");
				addArgument(buffer, 3, xd, "PeerConnectionID", "out", "A_ARG_TYPE_ConnectionID");
				addArgument(buffer, 3, xd, "Direction", "out", "A_ARG_TYPE_Direction");
				addArgument(buffer, 3, xd, "Status", "out", "A_ARG_TYPE_ConnectionStatus");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 0, "</actionList>", null, null);
				appendLine(buffer, 0, "<serviceStateTable>", null, null);

				// These five strings become the allowedValue entries of
				// A_ARG_TYPE_ConnectionStatus, written in this order.
				String connectionStatusValues[] = { "OK", "ContentFormatMismatch",	"InsufficientBandwidth", "UnreliableChannel", "Unknown" };
				// The first argument becomes the sendEvents attribute value. "yes" or "no" is
				// copied into the tag as given.
				addStateVar(buffer, 1, xd, "yes", "SourceProtocolInfo",	"string", null);
				addStateVar(buffer, 1, xd, "yes", "SinkProtocolInfo", "string", null);
				addStateVar(buffer, 1, xd, "yes", "CurrentConnectionIDs",	"string", null);
				// A non-null array makes addTag emit an allowedValueList between dataType and the
				// closing tag.
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_ConnectionStatus", "string", connectionStatusValues);
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_ConnectionManager",	"string", null);
				// The Direction list has just the two values Input and Output.
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_Direction", "string",	new String[] { "Input", "Output" });
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_ProtocolInfo", "string",	null);
				// ConnectionID, AVTransportID and RcsID use the i4 data type, while the other
				// variables here are strings.
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_ConnectionID","i4", null);
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_AVTransportID", "i4", null);
				addStateVar(buffer, 1, xd, "no", "A_ARG_TYPE_RcsID", "i4", null);

				appendLine(buffer, 0, "</serviceStateTable>", null, null);
				appendLine(buffer, 0, "</scpd>", null, null);
				// A trailing CRLF ends the document after the last "\n".
				buffer.append("\r\n");
				res = buffer.toString();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createXmlConnectionManager()" + e);
			res = "";
		}
		return res;
	}

	//--------------------------------------------------------------------------------------------
	
	public static String createHttpHeader(StringBuffer buffer, String ctype,
			int size) {

		String res = "";
		try {
			// This form delegates with mode 0, so it never adds the DLNA streaming lines.
			// Exceptions are already caught inside the delegate, so this catch adds a second layer
			// only.
			res = createHttpHeader(buffer, ctype, size, 0);
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createHttpHeader()" + e);
		}
		return res;
	}

	//--------------------------------------------------------------------------------------------
	public static String createHttpHeader( StringBuffer buffer, String ctype, int size, int mode) {
		// res stays "" if anything throws, for example a null buffer.
		String res = "";
		try {
			buffer.delete(0, buffer.length());

			// Header lines use the six-argument appendLine with CRLF endings, as HTTP requires.
			appendLine(buffer, 0, "HTTP/1.1 200 OK", null, null, "\r\n");

			// The date value comes from NetworkFunctions.getRfc1123Date() and is produced fresh on
			// each call.
			appendLine(buffer, 0, "Date: ", NetworkFunctions.getRfc1123Date(), null, "\r\n");

			// The middle and end pieces join with no extra space. For a release of "13" the line
			// is "Server: Android/13 UPnP/1.0 RemoteControl/2.0".
			appendLine(buffer, 0, "Server: ", ("Android/"
					+ Build.VERSION.RELEASE + " UPnP/1.0 "), "RemoteControl/2.0", "\r\n");

			// EXT is sent with an empty value, so the line is just "EXT: ".
			appendLine(buffer, 0, "EXT: ", null, null, "\r\n");

			// Only mode 1 adds the three streaming lines. Every other value, including 0 from the
			// short overload, leaves them out.
			if (mode == 1) { // DLNA streaming headers
				appendLine(buffer, 0, "TransferMode.DLNA.ORG: ", "Streaming", null, "\r\n");
				appendLine(buffer, 0, "Accept-Ranges: ", "bytes", null, "\r\n");
				appendLine(
						buffer,
						0,
						"ContentFeatures.DLNA.ORG: ",
						"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01400000000000000000000000000000",
						null, "\r\n");
			}

			// ctype is the whole header line, "Content-Type: ..."
			appendLine(buffer, 0, ctype, null, null, "\r\n");

			appendLine(buffer, 0, "Content-Language: ", "en", null, "\r\n");

			// size is written exactly as given. For example, 512 gives "Content-Length: 512", so
			// it must match the body the caller sends next.
			appendLine(buffer, 0, "Content-Length: ", Integer.toString(size), null, "\r\n");

			// An empty CRLF line ends the header block. The body is not part of this string.
			buffer.append("\r\n");
			res = buffer.toString();

		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createHttpHeader()" + e);
		}
		return res;
	}

	// --------------------------------------------------------------------------------------------
	public static String createXmlDescription(StringBuffer buffer,	String request, Context c) {
		// a longer request is returned unchanged
		String res = request;
		try {
			// As with the service builders, only a request of two characters or fewer triggers
			// generation; anything longer is returned unchanged.
			if (request.length() <= 2) {
				buffer.delete(0, buffer.length());
				// uuid, ip and port are fetched on every call, so a changed value appears in the
				// next description built.
				String uuid = BaseFunctions.getStringPreference("DEVICE_UUID", "0", c);
				String ip = BaseFunctions.getStringPreference("DEVICE_IP", "0.0.0.0", c );
				String port = BaseFunctions.getStringPreference("DEVICE_PORT", "50555", c );

				appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
				appendLine(buffer, 0, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">", null, null);
				appendLine(buffer, 1, "<specVersion>", null, null);
				appendLine(buffer, 2, "<major>", "1", "</major>");
				appendLine(buffer, 2, "<minor>", "0", "</minor>");
				appendLine(buffer, 1, "</specVersion>", null, null);
				appendLine(buffer, 1, "<URLBase>", "http://" + ip + ":" + port,"</URLBase>");
				// From here the device element and its children are written at level 2. Its
				// closing tag is written at level 1.
				appendLine(buffer, 2, "<device>", null, null);
				appendLine(buffer, 2, "<deviceType>",
						"urn:schemas-upnp-org:device:MediaServer:1", "</deviceType>");
				appendLine(buffer, 2, "<friendlyName>", "RemoteControl","</friendlyName>");
				// Build.MANUFACTURER and Build.MODEL are inserted without escaping.
				appendLine(buffer, 2, "<manufacturer>", Build.MANUFACTURER,"</manufacturer>");
				appendLine(buffer, 2, "<manufacturerURL>", "", "</manufacturerURL>");
				appendLine(buffer, 2, "<modelDescription>", "Android Device",
						"</modelDescription>");
				appendLine(buffer, 2, "<modelName>", Build.MODEL, "</modelName>");
				appendLine(buffer, 2, "<modelNumber>", "", "</modelNumber>");
				appendLine(buffer, 2, "<modelURL>", "", "</modelURL>");
				appendLine(buffer, 2, "<serialNumber>", "", "</serialNumber>");

				// The "uuid:" prefix is part of the start piece, so the stored value is written
				// right after it.
				appendLine(buffer, 2, "<UDN>uuid:", uuid, "</UDN>");
				appendLine(buffer, 2, "<UPC>", "", "</UPC>");

				appendLine(buffer, 2, "<iconList>", null, null);
				appendLine(buffer, 3, "<icon>", null, null);
				appendLine(buffer, 3, "<mimetype>","image/jpeg","</mimetype>");
				appendLine(buffer, 3, "<width>", "72", "</width>");
				appendLine(buffer, 3, "<height>", "72", "</height>");
				appendLine(buffer, 3, "<depth>", "16", "</depth>");
				// The icon URL uses the same host and port as URLBase, followed by the path /icon.
				appendLine(buffer, 3, "<url>", "http://" + ip + ":" + port + "/icon", "</url>");

				appendLine(buffer, 3, "</icon>", null, null);
				appendLine(buffer, 2, "</iconList>", null, null);

				appendLine(buffer, 2, "<serviceList>", null, null);
				
				// content directory
				appendLine(buffer, 3, "<service>", null, null);
				// The whole element is passed as the start piece, so middle and end are null and
				// nothing is added between the tags.
				appendLine(buffer, 4, "<serviceType>urn:schemas-upnp-org:service:ContentDirectory:1</serviceType>", null, null);
				appendLine(buffer, 4, "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>", null, null);
				// The start piece ends with "/", so this yields /contentdirectory.xml.
				appendLine(buffer, 4, "<SCPDURL>/", "contentdirectory.xml","</SCPDURL>");
				appendLine(buffer, 4, "<controlURL>/control_contentdirectory</controlURL>",	null, null);
				appendLine(buffer, 4, "<eventSubURL>/event_contentdirectory</eventSubURL>", null, null);
				appendLine(buffer, 3, "</service>", null, null);

				// connection manager
				appendLine(buffer, 3, "<service>", null, null);
				appendLine(buffer, 4, "<serviceType>","urn:schemas-upnp-org:service:ConnectionManager:1","</serviceType>");
				appendLine(buffer, 4, "<serviceId>", "urn:upnp-org:serviceId:ConnectionManager", "</serviceId>");
				// This yields /connectionmanager.xml, built the same way as the ContentDirectory
				// SCPDURL.
				appendLine(buffer, 4, "<SCPDURL>/", "connectionmanager.xml","</SCPDURL>");
				appendLine(buffer, 4, "<controlURL>/control_connectionmanager</controlURL>",	null, null);
				appendLine(buffer, 4, "<eventSubURL>/event_connectionmanager</eventSubURL>", null, null);
				appendLine(buffer, 3, "</service>", null, null);

				appendLine(buffer, 2, "</serviceList>", null, null);

				appendLine(buffer, 1, "</device>", null, null);
				appendLine(buffer, 0, "</root>", null, null);
				// A trailing CRLF ends the document.
				buffer.append("\r\n");
				res = buffer.toString();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createXmlDescription()" + e);
			res = "";
		}
		return res;
	}

	// --------------------------------------------------------------------------------------------
	public static void appendLine( StringBuffer buffer, int indent,
			String start, String middle, String end) {
		// The short form always ends the line with "\n". Callers that need CRLF, such as the HTTP
		// header, use the six-argument form.
		appendLine(buffer, indent, start, middle, end, "\n");
	}

	public static void appendLine( StringBuffer buffer, int indent,
			String start, String middle, String end, String extra) {
		try {
			// An indent outside 1 to 6 gets no padding and raises no error. For example, levels 7
			// and 8 from createXmlContentDirectory are written flush left.
			if ((indent > 0) && (indent < XmlResponse.MAX_INDENT_LEVEL)) {
				buffer.append(INDENTS[indent]);
			}
			// Each null piece is skipped. For example, appendLine(b, 0, "</root>", null, null)
			// writes just "</root>" and the ending.
			if (start != null)
				buffer.append(start);
			if (middle != null)
				buffer.append(middle);
			if (end != null)
				buffer.append(end);
			// extra has no null check. StringBuffer.append of a null String writes the four
			// characters "null".
			buffer.append(extra);

		} catch (Exception e) {
				Log.e("REMOTECONTROL",  "XmlResponse appendLine()" + e);
		}
	}

	// --------------------------------------------------------------------------------------------
	private static void addTag(StringBuffer buffer, int index, XmlItem xmlItem) {
		try {
			// The kind field chooses the element type. An XmlItem whose kind matches neither
			// constant writes nothing.
			if (xmlItem.kind == XmlItem.KIND_ARGUMENT) {
				appendLine(buffer, index, "<argument>", null, null);
				// Child elements go one level deeper than the argument tag. Their values are
				// written without escaping.
				appendLine(buffer, index + 1, "<name>", xmlItem.argName, "</name>");
				appendLine(buffer, index + 1, "<direction>", xmlItem.direction,"</direction>");
				appendLine(buffer, index + 1, "<relatedStateVariable>",
						xmlItem.relatedStateVar, "</relatedStateVariable>");
				appendLine(buffer, index, "</argument>", null, null);
			} else if (xmlItem.kind == XmlItem.KIND_STATE_VAR) {
				// sendEvents lands between the attribute quotes, e.g. <stateVariable
				// sendEvents="no">.
				appendLine(buffer, index, "<stateVariable sendEvents=\"",xmlItem.sendEvents, "\">");
				appendLine(buffer, index + 1, "<name>", xmlItem.stateVarName,"</name>");
				appendLine(buffer, index + 1, "<dataType>", xmlItem.dataType, "</dataType>");
				// The allowedValueList element appears only for a non-null array. An empty array
				// still writes the opening and closing list tags with nothing between them.
				if (xmlItem.allowedValues != null) {
					int len = xmlItem.allowedValues.length;
					appendLine(buffer, index + 1, "<allowedValueList>", null,null);
					for (int x = 0; x < len; x++) {
						// Null entries are skipped, so a value array like {"A", null, "B"} writes
						// two allowedValue lines.
						if (xmlItem.allowedValues[x] != null) {
							appendLine(buffer, index + 2, "<allowedValue>",xmlItem.allowedValues[x], "</allowedValue>");
						}
					}
					appendLine(buffer, index + 1, "</allowedValueList>", null, null);
				}
				appendLine(buffer, index, "</stateVariable>", null, null);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse addTag()" + e);
		}
	}

	// --------------------------------------------------------------------------------------------
	private static void addArgument(StringBuffer buffer, int index,
			XmlItem xmlItem, String name, String direction, String relatedStateVar) {
		try {
			try {
				// These fields are set directly on the shared XmlItem, replacing whatever the
				// previous call left there. Kind must be set before addTag dispatches on it.
				xmlItem.kind = XmlItem.KIND_ARGUMENT;
				xmlItem.argName = name;
				xmlItem.direction = direction;
				xmlItem.relatedStateVar = relatedStateVar;
			} catch (Exception e) {
				Log.e("REMOTECONTROL",  "XmlItem setArgument()" + e);
			}
			// addTag runs even if the field assignment above threw, because that inner failure is
			// only logged.
			addTag(buffer, index, xmlItem);
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse addArgument()" + e);
		}
	}

	// --------------------------------------------------------------------------------------------
	private static void addStateVar(StringBuffer buffer, int index,
			XmlItem xmlItem, String sendEvents, String name, String dataType, String allowedValues[]) {
		// Same pattern as addArgument, but for state variables.
		try {
			// Field setting is delegated to XmlItem.setStateVar and must finish before addTag
			// reads the item.
			xmlItem.setStateVar(sendEvents, name, dataType, allowedValues);
			addTag(buffer, index, xmlItem);
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse addStateVar()" + e);
		}
	}

	// --------------------------------------------------------------------------------------------
	public static String createXmlContentDirectory(StringBuffer buffer,
			String request) {
		// a longer request is returned unchanged
		String res = request;
		XmlItem xd;
		try {
			// Only a request of at most two characters produces the description. A null request is
			// caught and turns into "".
			if (request.length() <= 2) {
				buffer.delete(0, buffer.length());
				xd = new XmlItem();

				appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
				appendLine(buffer, 0, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">", null, null);
				appendLine(buffer, 0, "<specVersion>", null, null);
				appendLine(buffer, 1, "<major>", "1", "</major>");
				appendLine(buffer, 1, "<minor>", "0", "</minor>");
				appendLine(buffer, 0, "</specVersion>", null, null);
				appendLine(buffer, 0, "<actionList>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "GetSearchCapabilities", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "SearchCaps", "out","SearchCapabilities");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				// From this action on, the indent level passed in grows by one with each group.
				// The nesting of the tags is unchanged, and only the leading spaces differ.
				appendLine(buffer, 2, "<action>", null, null);
				appendLine(buffer, 3, "<name>", "GetSortCapabilities", "</name>");
				appendLine(buffer, 3, "<argumentList>", null, null);
				addArgument(buffer, 4, xd, "SortCaps", "out","SortCapabilities");
				appendLine(buffer, 3, "</argumentList>", null, null);
				appendLine(buffer, 2, "</action>", null, null);

				appendLine(buffer, 3, "<action>", null, null);
				appendLine(buffer, 4, "<name>", "GetSystemUpdateID", "</name>");
				appendLine(buffer, 4, "<argumentList>", null, null);
				addArgument(buffer, 5, xd, "Id", "out", "SystemUpdateID");
				appendLine(buffer, 4, "</argumentList>", null, null);
				appendLine(buffer, 3, "</action>", null, null);

				appendLine(buffer, 4, "<action>", null, null);
				appendLine(buffer, 5, "<name>", "Browse", "</name>");
				appendLine(buffer, 5, "<argumentList>", null, null);
				// Browse lists ten arguments, and each one names a state variable declared in the
				// serviceStateTable below.
				addArgument(buffer, 6, xd, "ObjectID", "in", "A_ARG_TYPE_ObjectID");
				addArgument(buffer, 6, xd, "BrowseFlag", "in","A_ARG_TYPE_BrowseFlag");
				addArgument(buffer, 6, xd, "Filter", "in", "A_ARG_TYPE_Filter");
				addArgument(buffer, 6, xd, "StartingIndex", "in","A_ARG_TYPE_Index");
				addArgument(buffer, 6, xd, "RequestedCount", "in","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "SortCriteria", "in","A_ARG_TYPE_SortCriteria");
				addArgument(buffer, 6, xd, "Result", "out", "A_ARG_TYPE_Result");
				addArgument(buffer, 6, xd, "NumberReturned", "out","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "TotalMatches", "out","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "UpdateID", "out", "A_ARG_TYPE_UpdateID");
				appendLine(buffer, 5, "</argumentList>", null, null);
				appendLine(buffer, 4, "</action>", null, null);

				appendLine(buffer, 4, "<action>", null, null);
				appendLine(buffer, 5, "<name>", "Search", "</name>");
				appendLine(buffer, 5, "<argumentList>", null, null);
				addArgument(buffer, 6, xd, "ContainerID", "in","A_ARG_TYPE_ObjectID");
				addArgument(buffer, 6, xd, "SearchCriteria", "in","A_ARG_TYPE_SearchCriteria");
				addArgument(buffer, 6, xd, "Filter", "in", "A_ARG_TYPE_Filter");
				addArgument(buffer, 6, xd, "StartingIndex", "in","A_ARG_TYPE_Index");
				addArgument(buffer, 6, xd, "RequestedCount", "in","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "SortCriteria", "in","A_ARG_TYPE_SortCriteria");
				addArgument(buffer, 6, xd, "Result", "out", "A_ARG_TYPE_Result");
				addArgument(buffer, 6, xd, "NumberReturned", "out","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "TotalMatches", "out","A_ARG_TYPE_Count");
				addArgument(buffer, 6, xd, "UpdateID", "out", "A_ARG_TYPE_UpdateID");
				appendLine(buffer, 5, "</argumentList>", null, null);
				appendLine(buffer, 4, "</action>", null, null);

				appendLine(buffer, 4, "<action>", null, null);
				appendLine(buffer, 5, "<name>", "CreateObject", "</name>");
				appendLine(buffer, 5, "<argumentList>", null, null);
				addArgument(buffer, 6, xd, "ContainerID", "in","A_ARG_TYPE_ObjectID");
				addArgument(buffer, 6, xd, "Elements", "in", "A_ARG_TYPE_Result");
				addArgument(buffer, 6, xd, "ObjectID", "out", "A_ARG_TYPE_ObjectID");
				addArgument(buffer, 6, xd, "Result", "out", "A_ARG_TYPE_Result");
				appendLine(buffer, 5, "</argumentList>", null, null);
				appendLine(buffer, 4, "</action>", null, null);

				appendLine(buffer, 4, "<action>", null, null);
				appendLine(buffer, 5, "<name>", "DestroyObject", "</name>");
				appendLine(buffer, 5, "<argumentList>", null, null);
				addArgument(buffer, 6, xd, "ObjectID", "in", "A_ARG_TYPE_ObjectID");
				appendLine(buffer, 5, "</argumentList>", null, null);
				appendLine(buffer, 4, "</action>", null, null);

				appendLine(buffer, 5, "<action>", null, null);
				appendLine(buffer, 6, "<name>", "UpdateObject", "</name>");
				appendLine(buffer, 6, "<argumentList>", null, null);
				// Level 7 is at or past MAX_INDENT_LEVEL, so these argument tags are written with
				// no padding.
				addArgument(buffer, 7, xd, "ObjectID", "in", "A_ARG_TYPE_ObjectID");
				addArgument(buffer, 7, xd, "CurrentTagValue", "in","A_ARG_TYPE_TagValueList");
				addArgument(buffer, 7, xd, "NewTagValue", "in","A_ARG_TYPE_TagValueList");
				appendLine(buffer, 6, "</argumentList>", null, null);
				appendLine(buffer, 5, "</action>", null, null);

				appendLine(buffer, 5, "<action>", null, null);
				appendLine(buffer, 6, "<name>", "ImportResource", "</name>");
				appendLine(buffer, 6, "<argumentList>", null, null);
				addArgument(buffer, 7, xd, "SourceURI", "in", "A_ARG_TYPE_URI");
				addArgument(buffer, 7, xd, "DestinationURI", "in","A_ARG_TYPE_URI");
				addArgument(buffer, 7, xd, "TransferID", "out","A_ARG_TYPE_TransferID");
				appendLine(buffer, 6, "</argumentList>", null, null);
				appendLine(buffer, 5, "</action>", null, null);

				appendLine(buffer, 5, "<action>", null, null);
				appendLine(buffer, 6, "<name>", "GetTransferProgress", "</name>");
				appendLine(buffer, 6, "<argumentList>", null, null);
				addArgument(buffer, 7, xd, "TransferID", "in","A_ARG_TYPE_TransferID");
				addArgument(buffer, 7, xd, "TransferStatus", "out","A_ARG_TYPE_TransferStatus");
				addArgument(buffer, 7, xd, "TransferLength", "out","A_ARG_TYPE_TransferLength");
				addArgument(buffer, 7, xd, "TransferTotal", "out","A_ARG_TYPE_TransferTotal");
				appendLine(buffer, 6, "</argumentList>", null, null);
				appendLine(buffer, 5, "</action>", null, null);

				appendLine(buffer, 5, "<action>", null, null);
				appendLine(buffer, 6, "<name>", "DeleteResource", "</name>");
				appendLine(buffer, 6, "<argumentList>", null, null);
				addArgument(buffer, 7, xd, "ResourceURI", "in", "A_ARG_TYPE_URI");
				appendLine(buffer, 6, "</argumentList>", null, null);
				appendLine(buffer, 5, "</action>", null, null);

				appendLine(buffer, 6, "<action>", null, null);
				appendLine(buffer, 7, "<name>", "CreateReference", "</name>");
				appendLine(buffer, 7, "<argumentList>", null, null);
				addArgument(buffer, 8, xd, "ContainerID", "in","A_ARG_TYPE_ObjectID");
				addArgument(buffer, 8, xd, "ObjectID", "in", "A_ARG_TYPE_ObjectID");
				addArgument(buffer, 8, xd, "NewID", "out", "A_ARG_TYPE_ObjectID");
				appendLine(buffer, 7, "</argumentList>", null, null);
				appendLine(buffer, 6, "</action>", null, null);
				appendLine(buffer, 5, "</actionList>", null, null);

				// These four strings become the allowedValue entries of A_ARG_TYPE_TransferStatus,
				// written in this order.
				String transferStatusValues[] = { "COMPLETED", "ERROR","IN_PROGRESS", "STOPPED" };

				appendLine(buffer, 5, "<serviceStateTable>", null, null);

				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_ObjectID", "string", null);
				addStateVar(buffer, 6, xd, "yes", "TransferIDs", "string",null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_Result", "string", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_SearchCriteria",	"string", null);
				// BrowseFlag is limited to the two values BrowseMetadata and BrowseDirectChildren.
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_BrowseFlag","string", new String[] { "BrowseMetadata","BrowseDirectChildren" });
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_Filter", "string",null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_SortCriteria","string", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_URI", "uri", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_Index", "ui4", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_Count", "ui4", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_TransferID", "ui4",null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_TransferStatus","string", transferStatusValues);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_TransferLength","string", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_TransferTotal","string", null);
				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_TagValueList","string", null);
	
				addStateVar(buffer, 6, xd, "no", "SearchCapabilities", "string", null);

				addStateVar(buffer, 6, xd, "no", "SortCapabilities", "string", null);

				// SystemUpdateID and ContainerUpdateIDs are marked to send events. Most other
				// variables here use "no", the exception being TransferIDs.
				addStateVar(buffer, 6, xd, "yes", "SystemUpdateID", "ui4", null);

				addStateVar(buffer, 6, xd, "yes", "ContainerUpdateIDs","string", null);

				addStateVar(buffer, 6, xd, "no", "A_ARG_TYPE_UpdateID", "ui4", null);

				appendLine(buffer, 5, "</serviceStateTable>", null, null);
				appendLine(buffer, 5, "</scpd>", null, null);
				// A trailing CRLF ends the document.
				buffer.append("\r\n");
				res = buffer.toString();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createXmlContentDirectory()" + e);
			res = "";
		}
		return res;
	}

	// --------------------------------------------------------------------------------------------
	public static String createXmlAVTransport(StringBuffer buffer, String request) {
		// a longer request is returned unchanged
		String res = request;
		XmlItem xd;
		try {
			// Only a request of two characters or fewer produces the description; anything longer
			// is returned unchanged, and null becomes "".
			if (request.length() <= 2) {
				buffer.delete(0, buffer.length());
				xd = new XmlItem();

				appendLine(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>", null, null);
				appendLine(buffer, 0, "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">", null, null);
				appendLine(buffer, 0, "<specVersion>", null, null);
				appendLine(buffer, 1, "<major>", "1", "</major>");
				appendLine(buffer, 1, "<minor>", "0", "</minor>");
				appendLine(buffer, 0, "</specVersion>", null, null);
				appendLine(buffer, 0, "<actionList>", null, null);
				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "SetAVTransportURI", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "InstanceID", "in", "A_ARG_TYPE_InstanceID");
				addArgument(buffer, 3, xd, "CurrentURI", "in","AVTransportURI");
				addArgument(buffer, 3, xd, "CurrentURIMetaData", "in","AVTransportURIMetaData");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "Play", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "InstanceID", "in", "A_ARG_TYPE_InstanceID");
				addArgument(buffer, 3, xd, "Speed", "in", "TransportPlaySpeed");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 1, "<action>", null, null);
				appendLine(buffer, 2, "<name>", "Stop", "</name>");
				appendLine(buffer, 2, "<argumentList>", null, null);
				addArgument(buffer, 3, xd, "InstanceID", "in", "A_ARG_TYPE_InstanceID");
				appendLine(buffer, 2, "</argumentList>", null, null);
				appendLine(buffer, 1, "</action>", null, null);

				appendLine(buffer, 2, "<action>", null, null);
				appendLine(buffer, 3, "<name>", "Pause", "</name>");
				appendLine(buffer, 3, "<argumentList>", null, null);
				addArgument(buffer, 4, xd, "InstanceID", "in", "A_ARG_TYPE_InstanceID");
				appendLine(buffer, 3, "</argumentList>", null, null);
				appendLine(buffer, 2, "</action>", null, null);

				appendLine(buffer, 3, "<action>", null, null);
				appendLine(buffer, 4, "<name>", "Seek", "</name>");
				appendLine(buffer, 4, "<argumentList>", null, null);
				addArgument(buffer, 5, xd, "InstanceID", "in", "A_ARG_TYPE_InstanceID");
				addArgument(buffer, 5, xd, "Unit", "in", "A_ARG_TYPE_SeekMode");
				addArgument(buffer, 5, xd, "Target", "in", "A_ARG_TYPE_SeekTarget");
				appendLine(buffer, 4, "</argumentList>", null, null);
				appendLine(buffer, 3, "</action>", null, null);

				appendLine(buffer, 2, "</actionList>", null, null);

				// These eight strings are the allowed values of A_ARG_TYPE_SeekMode, written in
				// this order.
				String seekmode[] = { "ABS_TIME", "REL_TIME", "ABS_COUNT","REL_COUNT", "TRACK_NR", "CHANNEL_FREQ", "TAPE-INDEX","FRAME" };
				String transportStatusValues[] = { "OK", "ERROR_OCCURRED" };
				String transportStateValues[] = { "STOPPED", "PAUSED_PLAYBACK","PAUSED_RECORDING", "PLAYING", "RECORDING","TRANSITIONING", "NO_MEDIA_PRESENT"	};
				// The play speed list holds the single value "1".
				String player_speed[] = { "1" };
				appendLine(buffer, 2, "<serviceStateTable>", null, null);

				addStateVar(buffer, 3, xd, "no", "A_ARG_TYPE_InstanceID", "ui4",null);
				addStateVar(buffer, 3, xd, "no", "AVTransportURI", "string",null);
				addStateVar(buffer, 3, xd, "no", "AVTransportURIMetaData","string", null);
				// The transport state is restricted to the seven listed states.
				addStateVar(buffer, 3, xd, "no", "TransportState", "string", transportStateValues);
				addStateVar(buffer, 3, xd, "no", "A_ARG_TYPE_SeekMode", "string",seekmode);
				addStateVar(buffer, 3, xd, "no", "A_ARG_TYPE_SeekTarget","string", null);
				addStateVar(buffer, 3, xd, "no", "TransportStatus", "string", transportStatusValues);
				addStateVar(buffer, 3, xd, "no", "TransportPlaySpeed", "string",player_speed);

				appendLine(buffer, 2, "</serviceStateTable>", null, null);
				appendLine(buffer, 2, "</scpd>", null, null);
				// A trailing CRLF ends the document after the closing scpd line.
				buffer.append("\r\n");
				res = buffer.toString();
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL",  "XmlResponse createXmlAVTransport()" + e);
			res = "";
		}
		return res;
	}


}
