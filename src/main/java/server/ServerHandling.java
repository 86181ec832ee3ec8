/*
 * Runs a small HTTP server on its own thread that serves the selected MP3 or a list of tracks, M3U
 * and WPL playlists, an icon, device and service description XML, and UPnP ContentDirectory SOAP
 * replies. The constructor reads the IP, port and timeout preferences and starts the thread. run
 * creates the shared response buffer and the UPnP device, then loops over checkSocket,
 * acceptRequest and checkActivity until stop sets the flag. Each connection is read until a GET or
 * SOAPACTION line, and createResponse routes that line through a chain of handlers. Each handler
 * writes one reply and closes the client socket through cleanup. browseItem and playItems, set
 * from outside, decide which media is offered.
 */
package server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import browse.BrowseItem;
import browse.BrowseRequest;

import app.button.StringTriple;
import app.touch.XmlParser;
import app.upnp.UpnpDevice;
import app.upnp.UpnpFunctions;
import app.upnp.UpnpService;
import app.upnp.UpnpServiceAction;

import common.AppState;
import common.FileHandling;

import com.taldeno.basefunctions.BaseFunctions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import soap.SoapFunctions;

public final class ServerHandling implements Runnable {
	
	/**
	 * cleanup closes the listening socket only when given LEVEL_SERVER (1). Any other value closes
	 * only the per-connection socket and streams.
	 */
	public static final int
		LEVEL_NONE = 0,
		LEVEL_SERVER = 1;

	/**
	 * LEVEL_SERVER_SOCKET and LEVEL_LISTEN both equal 1, so cleanup treats them the same.
	 * LEVEL_CLIENT (2) leaves the listener open.
	 */
	private static final int
		LEVEL_SERVER_SOCKET = LEVEL_SERVER,
		LEVEL_LISTEN = LEVEL_SERVER,
		LEVEL_CLIENT = 2;
	
	/**
	 * checkSocket recreates this listener whenever it is null or closed.
	 */
	private ServerSocket serverSocket = null;
	private Socket clientSocket = null;
	private BufferedReader requestReader = null;
	private DataOutputStream responseStream = null;
	private FileInputStream mediaFileStream = null;
	private BufferedInputStream mediaInputStream = null;
	/**
	 * Created in run and reused by every playlist, XML and header builder. Each builder's result
	 * is taken out as a String before the next builder reuses the buffer.
	 */
	private StringBuffer responseBuffer = null;
	private Thread serverThread = null;
	private String descriptionXml = "";
	private String contentDirectoryXml = "";
	private String deviceXml ="";
	private String connectionManagerXml = "";
	private String deviceIp = "";
	private String devicePort = "";
	private UpnpDevice upnpDevice = null;
	/**
	 * volatile because stop is called from another thread than the one looping in receiveRequests.
	 */
	private volatile boolean stopped = false;
	private Context context = null;
	private BrowseItem browseItem = null;
	/**
	 * Refreshed on each song or playlist request and every 100 chunks of a transfer; checkActivity
	 * measures idle time from it.
	 */
	private long lastActivityTime = 0;
	private Handler handler = null;
	/**
	 * 600000 ms (ten minutes) until loadSettings replaces it.
	 */
	private int timeoutMillis = 1000 * 60 * 10;
	/**
	 * Fifteen slots, so acceptRequest reads at most 15 lines per connection before giving up with
	 * a 404.
	 */
	private String[] requestLines = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	/**
	 * lastMediaPath is cleared when a transfer ends, finished or broken, so a repeated request for
	 * the same file gets the whole file again; no request asks for a range.
	 */
	private int bytesSent = 0;
	private String lastMediaPath = "";
	/**
	 * When non-null, Browse requests are answered with the whole list. Each triple's first is the
	 * id used in URLs, and second is the file path.
	 */
	private ArrayList<StringTriple> playItems = null;
	
	
	/**
	 * The server thread starts before this returns, so setBrowseItem and setPlayItemList are
	 * called while it is already listening. Failures are only logged.
	 */
	public ServerHandling(Context context, Handler handler) {
		try {
			this.handler = handler;
			this.context = context;
			loadSettings();
			startThread();
		} catch(Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling constructor() " + e);
		}
	}
 	

    /**
     * Each resource is closed in its own try, so one failing close does not skip the rest. Every
     * field is nulled so the next connection starts from a clean state.
     */
    private void cleanup(int level) {
    	try {
    		if (level==LEVEL_SERVER_SOCKET) {
    			if (serverSocket!=null) {
    				if (!serverSocket.isClosed()) serverSocket.close();
    				serverSocket = null;
    			}
    		}
    	} catch(Exception e) {
    		Log.e ("REMOTECONTROL", "ServerRequestHandling cleanupServerSocket()" + e);
    	}
    	try {
    		if (clientSocket!=null) {
    			if (!clientSocket.isClosed()) clientSocket.close();
    			clientSocket = null;
    		}
    	} catch(Exception e) {
    		Log.e ("REMOTECONTROL", "ServerRequestHandling cleanupSocket()" + e);
    	}
    	try {
    		if (requestReader!=null) {
    			requestReader.close();
    			requestReader = null;
    		}
    	} catch (Exception e) { }
    	try {
    		if (responseStream!=null) {
    			responseStream.close();
    			responseStream = null;
    		}
    	} catch (Exception e) { }
    	try {
    		if (mediaFileStream!=null) {
    			mediaFileStream.close();
    			mediaFileStream = null;
    		}
    	} catch (Exception e) { }
    	try {
    		if (mediaInputStream!=null) {
    			mediaInputStream.close();
    			mediaInputStream = null;
    		}
    	} catch (Exception e) { }
    }

    
	/**
	 * Sends the whole reply encoded as UTF-8, then closes the connection, so every connection
	 * carries exactly one response.
	 */
	private void sendResponse(String response) {
		
		try {
			AppState.log(64, "******************** SENDING RESPONSE  ******************************");
			AppState.log(64, response);
			responseStream = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
			responseStream.write(response.getBytes("UTF-8"));
			responseStream.flush();
			
			cleanup(LEVEL_CLIENT);
			
		} catch(Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling sendResponse()" + e);
			cleanup(LEVEL_CLIENT);
		}
	}
	
	
	/**
	 * Writes an HTTP header whose length comes from createHttpHeader, then streams the file in
	 * 8192-byte reads. The connection is closed both at the end of the file and on any error.
	 */
	private void sendMediaFile(String mediaFilePath, String header) {

		int chunkCount = 0;
		
		try {
			AppState.log(64, "*********************  ServerHandling: sendMediaFile  **********************");	
			
			// Clears the 5000 or 200 ms read timeout that acceptRequest left on this socket.
			clientSocket.setSoTimeout(0);
			
			File f = new File(mediaFilePath);
			// Length in bytes, used for the Content-Length value and the progress log.
			int fileSize = (int) f.length();
			mediaFileStream = new FileInputStream(f);
			mediaInputStream = new BufferedInputStream(mediaFileStream);
			responseStream = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));
			
			String responseHeader = "";

			// A newly selected item forces the path comparison below to fail, so bytesSent
			// restarts at 0.
			if (browseItem != null && browseItem.newSelection) {
				lastMediaPath = "";
				browseItem.newSelection = false;
			}
			
			// lastMediaPath is "" here, as every transfer clears it when it ends
			if (!mediaFilePath.equals(lastMediaPath)) {
				bytesSent = 0;
			}
			
			try {
				// If the skip throws, the count restarts at 0 so the header below advertises the
				// full file length.
				mediaInputStream.skip(bytesSent);
			} catch (Exception e) { 
				bytesSent = 0;
			}
			
			lastMediaPath = mediaFilePath;
			
			AppState.log(64, "********* sumcount: " + bytesSent + "  browseitem.posCount: " + (browseItem != null ? browseItem.posCount : 0));
			
			// Content length is what remains after the skip, the whole file.
			responseHeader = XmlResponse.createHttpHeader(responseBuffer, header, fileSize - bytesSent, 1); 
			AppState.log(64, responseHeader);
			responseStream.writeBytes(responseHeader);
			
			byte[] buffer = new byte[8192];
			int read = 0;
			// bytesSent grows after every 8192-byte chunk, for the log.
			while ((read = mediaInputStream.read(buffer)) > 0) {
				responseStream.write(buffer, 0, read);
				responseStream.flush();
				
				bytesSent += read;
				
				chunkCount++;				
				// Progress is logged at chunks 10 and 50 and then every 100th chunk; with full
				// reads, chunk 100 means 819200 bytes sent.
				if (chunkCount==10 || chunkCount==50) {
					AppState.log(64, ("--------  " + chunkCount + " send :" + bytesSent + " Bytes of " + fileSize));
				}
				if ((chunkCount%100)==0) {
					AppState.log(64, ("--------  " + chunkCount + " send :" + bytesSent + " Bytes of " + fileSize));
					// Refreshing the activity time during a long transfer means the idle timer
					// counts from the last hundredth chunk, not from the request.
					lastActivityTime = System.currentTimeMillis();
				}
			}
			
			AppState.log(64, "*********************  ServerHandling: sendMediaFile  FINISHED **********************");
			// a file sent to its end starts over on the next request
			lastMediaPath = "";
			
			cleanup(LEVEL_CLIENT);
			
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling sendMediaFile()" + e + "   sumcount: " + bytesSent);
			// a broken transfer starts over too: a new request asks for the whole file
			lastMediaPath = "";
			cleanup(LEVEL_CLIENT);
		}
	}
	
	
    /**
     * Closes any old listener first, so a rebind does not collide with it. wait adds a 2 s pause,
     * which checkSocket uses when rebinding. The listener binds to the configured IP and port with
     * backlog 0, which lets ServerSocket pick its default.
     */
    private void createServerSocket(boolean wait) {
    	try {
    		if (!stopped) {
    			AppState.log(1, "ServerHandling: creating socket on " +	deviceIp + ":" + devicePort);
    			cleanup(LEVEL_SERVER_SOCKET);
    			
    			if (wait) Thread.sleep(2000);
    			
    		   	InetAddress destinationIpObject = InetAddress.getByName(deviceIp);
        		
    		   	serverSocket = new ServerSocket(Integer.parseInt(devicePort), 0, destinationIpObject);
    		   	serverSocket.setReuseAddress(true);
    		   	
    		   	// accept gives up after 60 s, so the loop in receiveRequests gets back control
    		   	// each minute to test stopped and the idle timeout.
    		   	serverSocket.setSoTimeout(1000 * 60);
    		}
    	} catch (Exception e) {
    		Log.e ("REMOTECONTROL", "ServerRequestHandling createServerSocket()" + e);
    	}
    }
    
    
	/**
	 * Type 0 yields an M3U-style list with one URL per line; type 1 yields WPL/SMIL XML; any other
	 * type yields an empty string. An item whose first is 7 becomes the base URL plus
	 * selected_mp3_song_7.mp3. If playItems is null, the exception is logged and "" is returned.
	 */
	private String createPlaylist(int type) {
		
		String playlist = "";
		StringTriple media;
		
		try {
			// The shared buffer may still hold the previous reply, so it is emptied before
			// building.
			responseBuffer.delete(0, responseBuffer.length());
			
			String baseurl = "http://" + deviceIp + ":" + devicePort + "/";
			String mediafilename = "";
			
			int listitem = 0;
			int listsize = playItems.size();
			
			if (type == 0) {
				while (listitem < listsize) {
					media = playItems.get(listitem);
					mediafilename = baseurl + "selected_mp3_song_" + media.first + ".mp3";
							
					responseBuffer.append(mediafilename);
					responseBuffer.append("\r\n");
					
					listitem++;
				}
			}
			
			if (type == 1) {
				XmlResponse.appendLine (responseBuffer, 0, "<?wpl version=\"1.0\"?>", null, null);
				XmlResponse.appendLine (responseBuffer, 0, "<smil>", null, null);
				XmlResponse.appendLine (responseBuffer, 1, "<head>", null, null);
				XmlResponse.appendLine (responseBuffer, 2, "<meta name=\"Generator\" content=\"", "RemoteControl", "\"/>");
				XmlResponse.appendLine (responseBuffer, 2, "<meta name=\"ItemCount\" content=\"", String.valueOf(listsize), "\"/>");
				XmlResponse.appendLine (responseBuffer, 2, "<title>", "My Play List" , "</title>");
				XmlResponse.appendLine (responseBuffer, 1, "</head>", null, null);
				XmlResponse.appendLine (responseBuffer, 1, "<body>", null, null);	
				XmlResponse.appendLine (responseBuffer, 2, "<seq>", null, null);	
	
				while (listitem < listsize) {
					media = playItems.get(listitem);
					mediafilename = baseurl + "selected_mp3_song_" + media.first + ".mp3";
							
					XmlResponse.appendLine (responseBuffer, 3, "<media src=\"", mediafilename, "\"/>");
					
					listitem++;
				}		
				
				XmlResponse.appendLine (responseBuffer, 2, "</seq>", null, null);
				XmlResponse.appendLine (responseBuffer, 1, "</body>", null, null);
				XmlResponse.appendLine (responseBuffer, 0, "</smil>", null, null);
			}
			
			playlist = responseBuffer.toString();
			
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerRequestHandling createPlaylist()" + e);					
		}
		
		return playlist;
	}

	
    private void loadSettings() {
		try {
			deviceIp = BaseFunctions.getStringPreference("DEVICE_IP", "0.0.0.0", context);
			devicePort = BaseFunctions.getStringPreference("DEVICE_PORT", "50555", context);
			timeoutMillis = Integer.parseInt(BaseFunctions.getStringPreference("servertimeout", "600000", context));
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling initThread() " + e);
		}
    }	

	
	/**
	 * request is only the matching line, not the whole request. The order matters: an exact match
	 * on browseItem.id is served first, then other song URLs from the play list, then playlist
	 * files. Browse calls are next; their SOAP body is still unread in requestReader. Then come
	 * the icon, the three description documents, and finally the remaining ContentDirectory
	 * actions.
	 */
	private void createResponse(String request) {
		
		try {
			AppState.log(64, request);
			
			if (!serveSingleSong(request)) {
				if (!serveSongFromPlaylist(request)) {
					if (!servePlaylistRequest(request)) {
						// This usually matches the SOAPACTION header line, which carries the
						// service URN and action name.
						if (BaseFunctions.contains(request, "urn:schemas-upnp-org:service:ContentDirectory:1#Browse", false)) {
							String responseData = null;
							if (playItems != null) {
								responseData = createMultiBrowseResponse();
							} else {
								responseData = createSingleBrowseResponse();
							}
							// The builders return null on any exception, and the single-item
							// builder also does so when browseItem is null; either way the client
							// gets a 404.
							if (responseData==null) {
								responseData = "HTTP/1.1 404 Not Found\r\n\r\n";
							}
							sendResponse(responseData);
						} else {
							if (BaseFunctions.contains(request, "GET /icon", false)) {
								sendMediaFile(FileHandling.getFilesDirectory() + "/icon.jpg", "Content-Type: image/jpeg");
							} else {
								UpnpService service = null;
								UpnpServiceAction action = null;
								String response = null;
								
								if (BaseFunctions.contains(request, "GET /description.xml", false)) {
									response = XmlResponse.createXmlDescription(responseBuffer, descriptionXml, context);
									sendResponse(XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", response.length()) + response);
								} else {
									if (BaseFunctions.contains(request, "GET /contentdirectory.xml", false)) {
										response = XmlResponse.createXmlContentDirectory(responseBuffer, contentDirectoryXml); 
										sendResponse(XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", response.length()) + response);
									} else {
										if (BaseFunctions.contains(request, "GET /connectionmanager.xml", false)) {
											response = XmlResponse.createXmlConnectionManager(responseBuffer, connectionManagerXml);
	        								sendResponse(XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", response.length()) + response);
										} else {
											if (BaseFunctions.contains(request, "ContentDirectory:1", false)) {
												// The service is looked up on upnpDevice using the
												// content directory XML, so run must have created
												// the device first.
												service = UpnpFunctions.getService(upnpDevice, "ContentDirectory", XmlResponse.createXmlContentDirectory(responseBuffer, contentDirectoryXml));
												if (BaseFunctions.contains(request, "GetSearchCapabilities", false)) {
													action = UpnpFunctions.getServiceAction(upnpDevice, service, "GetSearchCapabilities");
													UpnpFunctions.setServiceActionArg(action, "SearchCaps", "dc:title");
												}
												if (BaseFunctions.contains(request, "GetSortCapabilities", false))	{
													action = UpnpFunctions.getServiceAction(upnpDevice, service, "GetSortCapabilities");
													UpnpFunctions.setServiceActionArg(action, "SortCaps", "dc:title");
												}
											}

											// Only GetSearchCapabilities and GetSortCapabilities
											// produce a SOAP answer here; anything else gets a 404.
											if (service!=null && action!=null) {
	        									String responseBody = SoapFunctions.createSoapActionXml(responseBuffer, upnpDevice, service, action, 20, "").body;
	        									String responseHeader = XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", responseBody.length());
	        	        						sendResponse(responseHeader + responseBody);
											} else {
												sendResponse("HTTP/1.1 404 Not Found\r\n\r\n");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling createResponse()" + e);
		}
	}
	

    /**
     * run then executes on the new thread while the caller continues.
     */
    private void startThread() {

    	try {
    		AppState.log(1, "*********************  ServerHandling: startThread()  **********************");	
 			serverThread = new Thread(this);
			serverThread.start();
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling startThread() " + e);
		}
    }
    
    
    /**
     * Type 0 is sent as audio/mpegurl and anything else as WPL. The playlist and its header are
     * written separately, then the connection is closed.
     */
    private void sendPlayListFile(int type) {

		try {
			AppState.log(64, "*********************  ServerHandling: sendPlayListFile  **********************");	
			
			responseStream = new DataOutputStream(new BufferedOutputStream(clientSocket.getOutputStream()));

			// The playlist is built before the header because both use responseBuffer; the
			// playlist text is already copied out as a String.
			String playlist = createPlaylist(type);
			String header = ("Content-Type: audio/mpegurl");
			if (type != 0) header = ("Content-Type: application/vnd.ms-wpl");
			header = XmlResponse.createHttpHeader(responseBuffer, header, playlist.length());
			
			AppState.log(header);
			AppState.log(playlist);
			
			responseStream.writeBytes(header);
			responseStream.writeBytes(playlist);
			responseStream.flush();
			
			cleanup(LEVEL_CLIENT);
			
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling sendPlayListFile()" + e);
			cleanup(LEVEL_CLIENT);
		}
	}
    
    
	/**
	 * The first item whose "_" + first + ".mp3" occurs in the request wins. Setting newSelection makes
	 * sendMediaFile start that file from byte 0.
	 */
	private boolean selectPlayItem(String request) {
		
		// browseItem is changed in place, so the object passed to setBrowseItem sees the new
		// filename and id. A null playItems throws, is logged, and gives false.
		try {
			int listitem = 0;
			int listsize = playItems.size();
			
			StringTriple media;
			while (listitem < listsize) {
				media = playItems.get(listitem);
				
				// The leading underscore anchors the match: id 2 does not match a request for
				// ..._12.mp3, because "_2.mp3" does not occur in "_12.mp3".
				if (BaseFunctions.contains(request, ("_" + media.first + ".mp3"))) {
					browseItem.filename = media.second;
					browseItem.id = media.first;
					browseItem.newSelection = true;
					
					try {
						if (AppState.debugEnabled) {
							AppState.log("BrowseItem  filename : " + browseItem.filename);
							AppState.log("BrowseItem  id : " + browseItem.id);
							AppState.log("BrowseItem  title : " + browseItem.title);
						}
					} catch (Exception e) {
						Log.e("REMOTECONTROL", "LogFunctions logBrowseItem()" + e);
					}
					return true;
				}
				
				listitem++;
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerRequestHandling getMediafileId()" + e);
		}
		return false;
	}
	
	
	/**
	 * Called when run ends, whether normally or after an exception, so the listener is closed on
	 * both paths.
	 */
	private void finish() {
		
		try {
			AppState.log(1, "*********************  ServerHandling: finish()  ***************************");	
			cleanup(LEVEL_SERVER_SOCKET);			
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling finish()" + e);
		}
	}
	

	/**
	 * Matches only the exact URL built from browseItem.id, which is the URL that
	 * createSingleBrowseResponse advertises.
	 */
	private boolean serveSingleSong(String request) {

		try {
			if (browseItem != null) {
				if (BaseFunctions.contains(request, ("GET /selected_mp3_song_" + browseItem.id + ".mp3"), false)) {
					lastActivityTime = System.currentTimeMillis();
					sendMediaFile(browseItem.filename, "Content-Type: audio/mpeg");
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "ServerRequestHandling checkResponse_MP3song()" + e);
		}
		
		return false;
	}

	
	/**
	 * stop only sets a flag, so the loop exits after the current accept returns, which can take up
	 * to 60 s, or after the current transfer ends.
	 */
	private void receiveRequests() {
		
		try {
			lastActivityTime = System.currentTimeMillis();
			
			createServerSocket(false);
			
			while (!serverThread.isInterrupted() && !stopped) {
				checkSocket();
				acceptRequest();
				checkActivity();
			}
		} catch (Exception e) {
			AppState.log(1, "ServerHandling startReceiving()" + e);
		}
	}


	/**
	 * Handles song URLs whose id differs from browseItem.id. If no list item matches, it returns
	 * false and the request falls through to the later handlers.
	 */
	private boolean serveSongFromPlaylist(String request) {
		
		try {
			if (browseItem != null) {
				if (BaseFunctions.contains(request, "GET /selected_mp3_song_", false)) {
					lastActivityTime = System.currentTimeMillis();
					if (selectPlayItem(request)) {
						sendMediaFile(browseItem.filename, "Content-Type: audio/mpeg");
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling checkResponse_MP3playlist()" + e);
		}
		return false;
	}



	/**
	 * Only posts SERVER_ACTIVITY_TIMEOUT to the handler; it does not end the loop. With a 600000
	 * ms timeout and 660000 ms elapsed, the message is sent on this and every later pass until
	 * stop is called.
	 */
	private void checkActivity() {

    	try {
    		if (!stopped) {
				long millis = System.currentTimeMillis();
				long elapsedMillis = millis - lastActivityTime;
				AppState.log(1, "ServerHandling checkActivity()  elapsed: " + elapsedMillis + " (" + timeoutMillis + ")");	
				if (elapsedMillis > timeoutMillis) {
					BaseFunctions.sendMessage("SERVER_ACTIVITY_TIMEOUT", handler, 0);
					AppState.log(1, "Server for " + (timeoutMillis/1000/60) + " seconds inactive - exiting .... ");	
				}
    		}
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling checkActivity()" + e);
		}
	}


	/**
	 * Any request containing ".m3u" gets type 0; every other playlist request gets WPL.
	 */
	private boolean servePlaylistRequest(String request) {

		try {
			if (BaseFunctions.contains(request, "GET /selected_mp3_playlist_", false)) {
				lastActivityTime = System.currentTimeMillis();
				int type = 0;
				if (BaseFunctions.contains(request, ".m3u")) type = 0; else type = 1;
				
				sendPlayListFile(type);
				return true;
			}
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling checkResponse_Playlist()" + e);
		}
		
		return false;
	}
	
	
	/**
	 * Covers a listener that failed to bind or was closed; each retry waits 2 s first, which
	 * spaces out rebind attempts.
	 */
	private void checkSocket() {
    	try {
    		if (!stopped) {
	    		if (serverSocket==null) {
	    			createServerSocket(true);
	    		} else if (serverSocket.isClosed()) {
	    			createServerSocket(true); 
	    		} 
    		}	
    	} catch(Exception e) {
    			Log.e ("REMOTECONTROL", "ServerHandling checkSocket()" + e);
    	}
	}
	
	
    /**
     * Closes and nulls the listener, the same steps cleanup takes at LEVEL_SERVER_SOCKET.
     */
    private void cleanupServerSocket() {
    	try {
    		if (serverSocket!=null) {
    			if (!serverSocket.isClosed()) serverSocket.close();
    			serverSocket = null;
    		}
    	} catch(Exception e) {
    		Log.e ("REMOTECONTROL", "ServerRequestHandling cleanupServerSocket()" + e);
    	}
    }
    
    
    /**
     * Closes and nulls the client socket, the same steps cleanup takes for every level.
     */
    private void cleanupSocket() {
    	try {
    		if (clientSocket!=null) {
    			if (!clientSocket.isClosed()) clientSocket.close();
    			clientSocket = null;
    		}
    	} catch(Exception e) {
    		Log.e ("REMOTECONTROL", "ServerRequestHandling cleanupSocket()" + e);
    	}
    }
    
    
	/**
	 * Only the first GET or SOAPACTION line is passed on. The lines after it stay unread in
	 * requestReader so that getSoapXml can read the SOAP body.
	 */
	private void acceptRequest() {
		
		try {
			if (!stopped) {
				clientSocket = serverSocket.accept();
	
				AppState.log(64, "******************** HTTP REQUEST FROM " + clientSocket.getInetAddress() + "  ******************************");

				requestReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				
				int i = 0;
				int maxlines = requestLines.length;
				String line = "";
				
				for (i=0; i<maxlines; i++) {
					requestLines[i] = "";
				}
				
				// read up to maxlines lines until a GET or SOAPACTION line is found
				i = 0;
				try {
					while (i<maxlines) {
						if (i==0) {
							// The first line may take up to 5 s to arrive. Later lines get only
							// 200 ms, so a request with no matching line ends quickly.
							clientSocket.setSoTimeout(5000);
							line = requestReader.readLine();
							if (line!=null) {
								requestLines[i] = line;
							} else {
								break;
							}
						} else {
							clientSocket.setSoTimeout(200);
							line = requestReader.readLine();
							if (line!=null) {
								requestLines[i] = line;
							} else {
								break;
							}
						}
						
						if (BaseFunctions.contains(line, "GET /", false)) {
							createResponse(line);
							return;							
						} else {
							if (BaseFunctions.contains(line, "SOAPACTION", false)) {
								createResponse(line);
								return;							
							}
						}
						
						i++;
					}
				} catch (Exception e) { }
								
				for (i=0; i<maxlines; i++) {
					// Lines shorter than two characters, such as the blank line after the headers,
					// are not logged.
					if (requestLines[i].length()>=2) {
						AppState.log(64, requestLines[i]);
					}
				}

				sendResponse("HTTP/1.1 404 Not Found\r\n\r\n");
			}
		} catch (Exception e) {
			// Also reached when accept times out each minute. cleanup then clears any leftover
			// client state while the listener stays open.
			Log.e ("REMOTECONTROL", "ServerHandling checkResponse()" + e);
			cleanup(LEVEL_CLIENT);
		}
	}
	
	
	/**
	 * Needs browseItem. It reads and parses the SOAP Browse body, then describes the selected file
	 * as one music track. That track's URL name is selected_mp3_song_ plus the id, matching what
	 * serveSingleSong accepts.
	 */
	private String createSingleBrowseResponse() {

		String headerData = null;
		String bodyData = null;
		BrowseRequest browseRequest = null;

		try {
			if (browseItem != null) {
				String soapXml = SoapFunctions.getSoapXml(clientSocket, requestReader, 64);
				browseRequest = XmlParser.parseBrowseRequest(soapXml);
	
				browseRequest.item = new BrowseItem();
				browseRequest.item.id = browseItem.id;
				browseRequest.item.parentId = "0";
				browseRequest.item.restricted = "0";
				browseRequest.item.title = BaseFunctions.getFileName(browseItem.filename);
				browseRequest.item.baseUrl = ("http://" + deviceIp + ":" + devicePort + "/");
				browseRequest.item.filename = "selected_mp3_song_" + browseItem.id;
				browseRequest.item.fileSuffix = "";
				browseRequest.item.protocolInfo = "http-get:*:audio/mpeg:*";
				browseRequest.item.upnpClass = "object.item.audioItem.musicTrack";
				
				bodyData = XmlResponse.createXmlBrowseData(responseBuffer, browseRequest);
	
				// Content-Length counts bytes, so a title with an accented letter (one char, two
				// UTF-8 bytes) needs the encoded length, not the string length.
				headerData = XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", bodyData.getBytes("UTF-8").length);
				
				AppState.log(64, "****************  createBrowseResponse_Single **************************");
				AppState.log(64, headerData);
				AppState.log(64, bodyData);
	
				return headerData + bodyData;
			}
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling createBrowseResponse_Single()" + e);
		}
		
		return null;
	}
    

	/**
	 * Fills only the fields that all entries share. The parsed request, this template and
	 * playItems then go to createXmlBrowseDataList to build the list answer.
	 */
	private String createMultiBrowseResponse() {

		String soapXml = null;
		String headerData = null;
		String bodyData = null;
		BrowseRequest browseRequest = null;
		
		try {
			soapXml = SoapFunctions.getSoapXml(clientSocket, requestReader, 64);
			browseRequest = XmlParser.parseBrowseRequest(soapXml);
						
			browseRequest.item = new BrowseItem();
			browseRequest.item.parentId = "0";
			browseRequest.item.baseUrl = ("http://" + deviceIp + ":" + devicePort + "/");
			browseRequest.item.protocolInfo = "http-get:*:audio/mpeg:*";
			browseRequest.item.upnpClass = "object.item.audioItem.musicTrack";
			
			bodyData = XmlResponse.createXmlBrowseDataList(responseBuffer, browseRequest, playItems);
	
			headerData = XmlResponse.createHttpHeader(responseBuffer, "Content-Type: text/xml; charset=\"utf-8\"", bodyData.getBytes("UTF-8").length);
			
			AppState.log(64, "**************** createBrowseResponse_Multi  **************************");
			AppState.log(64, headerData);
			AppState.log(64, bodyData);
	
			return headerData + bodyData;
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling createBrowseResponse_Multi()" + e);
		}

		return null;
	}
    
    
	/**
	 * Only sets the flag. The listener is closed by finish once the loop in receiveRequests
	 * notices it.
	 */
	public final void stop() {

		try {
			AppState.log(1, "*********************  ServerHandling: stopThread()  ***********************");			
			
			stopped = true;
			
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling stopThread() " + e);
		}
	}
    

	/**
	 * The reference is kept, not copied. selectPlayItem and sendMediaFile later change its
	 * filename, id and newSelection fields.
	 */
	public final void setBrowseItem(BrowseItem item) {
		try {
			AppState.log(1, "ServerRequestHandling setBrowseItem()");	
			browseItem = item;
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling setBrowseItem()" + e);
		}
	}
	

	/**
	 * A non-null list switches Browse answers to the multi-item form and enables the
	 * song-from-list and playlist URLs.
	 */
	public final void setPlayItemList(ArrayList<StringTriple> plist) {
		try {
			AppState.log(1, "ServerRequestHandling setPlayItemList()");	
			playItems = plist;
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerRequestHandling setPlayItemList()" + e);
		}
	}
	

    @Override
    public final void run() {
    	
        // The buffer and device are created here, before any request is accepted, because the
        // response builders and ContentDirectory lookups use them.
        try {
			responseBuffer = new StringBuffer(3000);
        	upnpDevice  = UpnpFunctions.createDevice(context);
    		receiveRequests();
			finish();
		} catch (Exception e) {
			Log.e ("REMOTECONTROL", "ServerHandling run()" + e);
			finish();
		}
    }
	
}
