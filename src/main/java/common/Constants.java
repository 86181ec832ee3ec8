/*
 * Holds fixed values shared across the program: file names, SSDP, HTTP and SOAP text used in UPnP
 * messages, numeric codes, limits and colors. Every member is a public static final constant, and
 * the class has no methods.
 */
package common;

public final class Constants {

	public static final String CONTENT_DIRECTORY_FILE = "contentdirectory.xml";
	public static final String CONNECTION_MANAGER_FILE = "connectionmanager.xml";
	public static final String SELECTED_SONG_PREFIX = "selected_mp3_song_";
	public static final String SELECTED_PLAYLIST_PREFIX = "selected_mp3_playlist_";
	
	
	// used for UPnP requests
	public static final int SSDP_PORT = 1900;
	/**
	 * String twin of SSDP_PORT; the two must stay equal.
	 */
	public static final String SSDP_PORT_STRING = "1900";
	/**
	 * The standard SSDP multicast group address, used together with port 1900.
	 */
	public static final String SSDP_MULTICAST_ADDRESS = "239.255.255.250";
	/**
	 * Each CONTENT_TYPE value is a whole header line, header name included, without its CRLF
	 * ending.
	 */
	public static final String CONTENT_TYPE_XML = "Content-Type: text/xml; charset=\"utf-8\"";
	public static final String CONTENT_TYPE_MPEG_AUDIO = "Content-Type: audio/mpeg";
	public static final String CONTENT_TYPE_JPEG = "Content-Type: image/jpeg";
	public static final String CONTENT_TYPE_M3U = "Content-Type: audio/mpegurl";
	public static final String CONTENT_TYPE_SMIL = "Content-Type: application/smil";
	public static final String CONTENT_TYPE_WPL = "Content-Type: application/vnd.ms-wpl";
	
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * The envelope pieces nest as XML_HEADER, SOAP_ENVELOPE_START, SOAP_BODY_START, body content,
	 * SOAP_BODY_END, SOAP_ENVELOPE_END; the start tag also declares the SOAP encoding style.
	 */
	public static final String SOAP_ENVELOPE_START = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">";
	public static final String SOAP_ENVELOPE_END = "</s:Envelope>";
	public static final String SOAP_BODY_START = "<s:Body>";
	public static final String SOAP_BODY_END = "</s:Body>";
	
	/**
	 * The status line plus an empty line ends the headers at once, so the reply has no body.
	 */
	public static final String HTTP_NOT_FOUND_RESPONSE = "HTTP/1.1 404 Not Found\r\n\r\n"; 
	
	// Action values
	public static final int ACTION_CODE_0 = 0;	
	public static final int ACTION_CODE_1 = 1;	
	public static final int ACTION_CODE_2 = 2;	
	public static final int ACTION_CODE_3 = 3;	
	public static final int ACTION_CODE_4 = 4;	
	public static final int ACTION_CODE_5 = 5;	
	public static final int ACTION_CODE_6 = 6;
	

	/**
	 * The Log.e calls in NotificationHandler, ResponseHandler and TextParser pass the literal
	 * "REMOTECONTROL" rather than this value.
	 */
	public static final String APP_TAG = "RemoteControl";


	// State values
	public static final int STATE_CODE_0 = 0;	
	public static final int STATE_CODE_1 = 1;	
	public static final int STATE_CODE_2 = 2;	
	public static final int STATE_CODE_3 = 3;	
	public static final int STATE_CODE_4 = 4;	
	public static final int STATE_CODE_5 = 5;	
	public static final int STATE_CODE_6 = 6;	
	public static final int STATE_CODE_7 = 7;	
	public static final int STATE_CODE_8 = 8;	

	
	
	// HTTP values
	public static final int HTTP_OK = 200;
	public static final int HTTP_CREATED = 201;
	public static final int HTTP_ACCEPTED = 202;


	// Message values
	public static final int MESSAGE_CODE_100 = 100;	
	public static final int MESSAGE_CODE_101 = 101;	
	public static final int MESSAGE_CODE_102 = 102;	
	public static final int MESSAGE_CODE_103 = 103;	
	public static final int MESSAGE_CODE_104 = 104;	
	public static final int MESSAGE_CODE_105 = 105;	
	public static final int MESSAGE_CODE_106 = 106;	
	public static final int MESSAGE_CODE_107 = 107;
	
	
	// Mode values
	public static final int MODE_0 = 0;	
	public static final int MODE_1 = 1;	
	public static final int MODE_2 = 2;	
	
	public static final int LIMIT_100 = 100;	
	public static final int LIMIT_200 = 200;	
	
	public static final float STEP_SIZE = 0.01f;	

	
	public static final String USER_AGENT = "RemoteControl/2.0";
	

	// Color values
	public static final int COLOR_CODE_1 = 1;	
	public static final int COLOR_CODE_2 = 2;	
	
	/**
	 * Android ARGB ints with alpha in the top byte: 0xFF makes these opaque, while the 0x88 of
	 * COLOR_TRANSPARENT_BLACK leaves it partly see-through.
	 */
	public static final int COLOR_TEAL = 0xFF8EF34C;
	public static final int COLOR_SLATE = 0xFF434343;
	public static final int COLOR_STEEL = 0xFF698EFF;
	public static final int COLOR_NAVY = 0xFF678181;
	public static final int COLOR_GREY = 0xFF808080;
	public static final int COLOR_TRANSPARENT_BLACK = 0x88000000;

		
	
	public static final String NOTIFY_TIMEOUT_STRING = "600000";
	public static final String LOCAL_PORT_STRING = "50555";
	
	/**
	 * The IPv4 wildcard address, meaning every local interface when bound.
	 */
	public static final String ANY_ADDRESS = "0.0.0.0";
	
	
	/**
	 * Line ending for HTTP and SSDP message text; TextParser.parseSearchTarget uses it to find
	 * where the ST value ends.
	 */
	public static final String CRLF = "\r\n";
	public static final String LF = "\n";
	
	
	public static final int LINE_LIMIT_10 = 10;
	public static final int LINE_LIMIT_20 = 20;
	
	
	
	/**
	 * Padded with a space on each side, so it can sit between two tokens when concatenated.
	 */
	public static final String UPNP_VERSION_SUFFIX = " UPnP/1.0 ";
	
	/**
	 * Standard UPnP device and service type strings; their exact spelling, including the trailing
	 * version number, must be kept.
	 */
	public static final String ST_ROOT_DEVICE = "upnp:rootdevice";
	public static final String ST_BASIC_DEVICE = "urn:schemas-upnp-org:device:Basic:1";            
	public static final String ST_MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
	public static final String ST_CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";
	public static final String ST_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager:1";
	/**
	 * The ContentDirectory service type followed by "#Browse", the service#action form UPnP uses
	 * to name a SOAP action.
	 */
	public static final String ACTION_BROWSE_URN = "urn:schemas-upnp-org:service:ContentDirectory:1#Browse";
	
	public static final String MAX_AGE_STRING = "1800";
	
	public static final String DESCRIPTION_FILE = "description.xml";
    
}
