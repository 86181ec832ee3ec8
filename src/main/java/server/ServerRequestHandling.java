package server;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import common.AppState;
import common.TextParser;

import com.taldeno.basefunctions.BaseFunctions;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public final class ServerRequestHandling implements Runnable
{	public static final int NT_ROOT_DEVICE		=0;
	public static final int NT_UUID				=1;
	public static final int NT_MEDIA_SERVER		=2;
	public static final int NT_CONTENT_DIRECTORY=3;
	public static final int NT_CONNECTION_MANAGER=4;
	public static final int NTS_ALIVE			=0;
	public static final int NTS_BYEBYE			=1;
	
	private static final int DEFAULT_MX_SECONDS = 1;
	private static final int PACKET_BUFFER_SIZE	= 2500;		/* maxmimum size of incomming UPnP Packets*/
	private static final int SEND_DELAY_MS		= 40;		/* delay time in milliseconds between sending massages*/
	private static final int NOTIFY_INTERVAL_MS	= 30000;	/* notification interval in millisecs -> 30 sec*/

	private MulticastSocket socket		= null;
	private Thread thread				= null;
	private int socketTimeout			= 10000;
	private Handler handler				= null;
	private String deviceIp				= "";
	private String devicePort			= "";

	private int mxSeconds				= DEFAULT_MX_SECONDS;
	private String searchTarget			= "";
	private InetAddress multicastGroup	= null;
	private long lastNotifyTime			= 0;
	private StringBuffer messageBuffer	= null;
	private String[] notifyMessages		= new String[]{"","","","",""};

	private volatile boolean stopped		= false;
	private Context context				= null;
	private String deviceUuid			= "";
	
	
	/**
	 * Settings are loaded before the thread starts so run() sees them. If loading fails, deviceIp,
	 * devicePort and deviceUuid stay "". The thread is started from inside the constructor.
	 */
	public ServerRequestHandling(Context context,Handler handler)
	{	try
		{	this.handler	= handler;
			this.context	= context;
			loadSettings();  			/* load ip and port from settings*/
			startThread();				/* start receiving and sending discovery messages*/	
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling constructor() "+ex);
		}
	}

	private void loadSettings()
	{	try
		{	deviceIp	= BaseFunctions.getStringPreference("DEVICE_IP","0.0.0.0",context);
			devicePort	= BaseFunctions.getStringPreference("DEVICE_PORT","50555",context);
			deviceUuid	= BaseFunctions.getStringPreference("DEVICE_UUID","0",context);
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling initThread() "+ex);
		}
	}

	private void startThread()
	{	try
		{	AppState.log(1,"*********************  ServerRequestHandling: startThread()  ***************");
			thread = new Thread(this);
			thread.start();
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling startThread() "+ex);
		}
	}

	@Override
	public final void run()
	{	try
		{	messageBuffer = new StringBuffer(1000);
			createMulticastSocket();	/* create the multicst socket*/
			receiveLoop();  	 		/* loop for receiving requests */
			// Byebye needs the open socket, so it comes before finish. After an exception, run
			// only finishes and sends no byebye.
			sendNotifications(NTS_BYEBYE); /* send notify according to the UPNP standard when stopping the server*/
			finish();					/* finish the server*/
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling run()"+ex);
			finish();					/* finish the server*/
		}
	}

	private void finish()
	{	try
		{	AppState.log(1,"*********************  ServerRequestHandling: finish()  ********************");
			try
			{	cleanupSocket();							/* close and remove the multicast socket*/
			}
			catch (Exception ex)
			{	Log.e("REMOTECONTROL","ServerRequestHandling cleanup()"+ex);
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling finish()"+ex);
		}
	}

	private void cleanup()
	{	try
		{	cleanupSocket();							/* close and remove the multicast socket*/
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling cleanup()"+ex);
		}
	}

	public final void stopThread()
	{	try
		{	AppState.log(1,"*********************  ServerRequestHandling: stopThread()  ****************");
			stopped = true;
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling stopThread() "+ex);
		}
	}
	
	private void receiveLoop()
	{	try
		{	while ((!thread.isInterrupted()) && (!stopped))
			{	checkSocket();				/* check if the socket is open and create a new one*/
				receiveOnce();				/* receive a packet and send a response message if it is a valid discovery message*/
				sendPeriodicNotify();		/* send alive notification messages periodically*/
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling startReceiving()"+ex);
		}
	}

	private void receiveOnce()
	{	try
		{	if (!stopped)
			{	/* get data (sent by sender) and put its length into the packet*/
				// Datagrams longer than 2500 bytes are truncated to this size.
				byte[] packetData = new byte[PACKET_BUFFER_SIZE];
				DatagramPacket packet = new DatagramPacket(packetData,packetData.length);
				// Blocks at most socketTimeout. The timeout exception is caught below, so the loop
				// can recheck stopped and send periodic notifies while the network is quiet.
				socket.receive(packet);		// wait for an incoming packet
				/* check if it is not sent by the device itself*/
				String address=packet.getAddress().getHostAddress();
				// Multicast sent by this device comes back to its own socket. Packets from
				// deviceIp are dropped so it never answers itself.
				if (!address.equals(deviceIp))
				{	String packetMsg = new String(packetData,0,packet.getLength());
					AppState.log(1,"******************  INCOMMING DISCOVERY REQUEST  ***************************");
					AppState.log(1,packetMsg);
					if (BaseFunctions.contains(packetMsg,"M-SEARCH"))	/* is it a M-SEARCH message*/
					{	if (matchesSearchTarget(packetMsg))				/* get the ST value, if no value found just answer anyway*/
						{	/* get the MX Value -> wait time before sending response*/
							try
							{	String val = BaseFunctions.substringBetween(packetMsg,"MX:","\r\n");
								// Tries "MX:" and then "Mx:". A missing or non-numeric value falls
								// back to 1. mxSeconds is kept until the next M-SEARCH.
								if (val.length()<=0)
									val = BaseFunctions.substringBetween(packetMsg,"Mx:","\r\n");
								mxSeconds = Integer.parseInt(val.trim());
							}
							catch (Exception ex)
							{	Log.e("REMOTECONTROL","ServerRequestHandling getMX()"+ex);
								mxSeconds = DEFAULT_MX_SECONDS;
							}
							AppState.log(1,"ServerRequestHandling: PACKET DATA RECEIVED (M-SEARCH) sender: "+address+"  MX:"+mxSeconds);
							sendResponse(packet.getAddress().getHostAddress(),packet.getPort());	/* send response to the discovery message*/
						}
					}
				}
			}
		}
		catch (Exception ex)
		{	AppState.log(1,"ServerRequestHandling checkResponse()"+ex);
		}
	}

	private void sendPeriodicNotify()
	{	try
		{	if (!stopped)
			{	long ct = System.currentTimeMillis();
				// lastNotifyTime starts at 0, so the first pass sends alive at once. Later sends
				// can come up to a receive timeout past the 30 s mark, because this only runs
				// after receiveOnce returns.
				if ((ct-lastNotifyTime)>=NOTIFY_INTERVAL_MS)	// if last notify message is longer than 30 sec ago
					sendNotifications(NTS_ALIVE);							/* send notification */
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling sendNotify()"+ex);
		}
	}

	private void checkSocket()
	{	try
		{	if (socket==null)
				createMulticastSocket();
			else
				if (socket.isClosed())
					createMulticastSocket();
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling checkSocket()"+ex);
		}
	}

	private void createMulticastSocket()
	{	try
		{	AppState.log(1,"ServerRequestHandling createMulticastSocket()");
			// Releases a previous socket first so port 1900 can be bound again.
			cleanupSocket();											/*close and remove the multicast socket*/
			// Standard SSDP multicast group and port.
			multicastGroup = InetAddress.getByName("239.255.255.250");  /* create the multicast address*/
			socket = new MulticastSocket(1900);
			socket.setTimeToLive(2);		/* set to local network*/
			// joined on the interface of deviceIp, the address the answers announce
			socket.joinGroup(new InetSocketAddress(multicastGroup,0),NetworkInterface.getByInetAddress(InetAddress.getByName(deviceIp)));
			socket.setReceiveBufferSize(32*1024);
			socket.setSoTimeout(socketTimeout);
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling createMulticastSocket()"+ex);
		}
	}

	private void cleanupSocket()
	{	try
		{	if (socket!=null)
			{	try	{	socket.leaveGroup(multicastGroup);	}	catch (Exception ex)	{	}						/* leave multicast group*/
				if (!socket.isClosed()) socket.close();
				socket=null;
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling cleanupSocket()"+ex);
		}
	}

	private void sendResponse(String destAddress, int destPort)
	{	try
		{	AppState.log(1,"ServerRequestHandling: sendResponse to : "+destAddress+":"+destPort);
			String message = createResponseMessage();
			AppState.log(1,message);
			byte[] buf = message.getBytes();
			DatagramPacket packetSend = new DatagramPacket(buf, buf.length,InetAddress.getByName(destAddress), destPort);
			// Sleeps mxSeconds*100 ms, then 40 ms before each copy. With "MX: 3" that is 300 ms,
			// and the third copy leaves about 420 ms after the request arrived.
			Thread.sleep(mxSeconds*100);	// wait required time before sending the packet
			for (int i=0; i<3 ; i++)		// send the packets 3 times  in 40ms intervals
			{	Thread.sleep(SEND_DELAY_MS);
				socket.send(packetSend);
			}		
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling sendResponse()"+ex);
		}
	}
	
	private void sendNotifications(int NTS)
	{	try
		{	AppState.log(1,"ServerRequestHandling sendEventMsg() "+(NTS==NTS_ALIVE?"ALIVE":"BYEBYE"));
			// Set before sending, so a failed send still waits a full interval before the next
			// attempt.
			lastNotifyTime	= System.currentTimeMillis();

			/* create the notification messages*/			
			if ((notifyMessages[NT_ROOT_DEVICE].length()<2) || (NTS==NTS_BYEBYE))
				notifyMessages[NT_ROOT_DEVICE]		= buildNotifyMessage(NTS,NT_ROOT_DEVICE);
			if ((notifyMessages[NT_UUID].length()<2) || (NTS==NTS_BYEBYE))
				notifyMessages[NT_UUID]				= buildNotifyMessage(NTS,NT_UUID);
			if ((notifyMessages[NT_MEDIA_SERVER].length()<2) || (NTS==NTS_BYEBYE))
				notifyMessages[NT_MEDIA_SERVER]		= buildNotifyMessage(NTS,NT_MEDIA_SERVER);
			if ((notifyMessages[NT_CONTENT_DIRECTORY].length()<2) || (NTS==NTS_BYEBYE))
				notifyMessages[NT_CONTENT_DIRECTORY]	= buildNotifyMessage(NTS,NT_CONTENT_DIRECTORY);
			if ((notifyMessages[NT_CONNECTION_MANAGER].length()<2) || (NTS==NTS_BYEBYE))
				notifyMessages[NT_CONNECTION_MANAGER]	= buildNotifyMessage(NTS,NT_CONNECTION_MANAGER);

			// Each call sends 2 rounds of 5 messages with 40 ms after each, blocking about 400 ms.
			// No requests are received during that time. s<5 must match the five NT_* indexes 0..4
			// of notifyMessages.
			for (int t=0; t<2 ; t++)		// send all messages two times in a row - always with a delay time between messages
			{	for (int s=0; s<5 ; s++)
				{	/* send a notification message*/
					byte[] buf =notifyMessages[s].getBytes();
					DatagramPacket packetSend = new DatagramPacket(buf,buf.length,multicastGroup,1900);
					socket.send(packetSend);
					Thread.sleep(SEND_DELAY_MS);
				}
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling sendEventMsg()"+ex);
		}
	}
	
	private String createResponseMessage()	// SEARCH reponse messsage
	{	String ret="";
		try
		{	messageBuffer.delete(0, messageBuffer.length());
			String prefix = "::"+searchTarget;
			String usn;
			// a search for the uuid itself is answered with the bare uuid
			if (BaseFunctions.contains(searchTarget,deviceUuid))
				usn = "";
			else
				usn = prefix;
			// build the answer
			XmlResponse.appendLine(messageBuffer,0,"HTTP/1.1 200 OK",null,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"CACHE-CONTROL: max-age=","1800",null,"\r\n");		/*cache for 30 mins*/
			XmlResponse.appendLine(messageBuffer,0,"DATE: ",app.touch.NetworkFunctions.getRfc1123Date(),null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"LOCATION: http://"+deviceIp,":"+devicePort,"/description.xml","\r\n");
			XmlResponse.appendLine(messageBuffer,0,"SERVER: Android/"+android.os.Build.VERSION.RELEASE," UPnP/1.0 ","RemoteControl/2.0","\r\n");
			XmlResponse.appendLine(messageBuffer,0,"ST: ",searchTarget,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"EXT: ",null,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"USN: uuid:",deviceUuid,usn,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"Content-Length: 0",null,null,"\r\n");
			messageBuffer.append("\r\n");
			ret = messageBuffer.toString();
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling createResponseMessage()"+ex);
		}
		return ret;
	}
	
	/**
	 * Byebye messages carry no CACHE-CONTROL or LOCATION lines. An NT outside 0..4 leaves the NT
	 * and USN lines empty. Returns "" on failure.
	 */
	private String buildNotifyMessage(int NTS, int NT)	// NOTIFICATION reponse messsages
	{	try
		{	messageBuffer.delete(0, messageBuffer.length());
			String usn="";		// USN header line: "uuid:" plus UDN, plus "::" plus  UPnPDeviceType 
			String nt="";		// NT header line
			switch (NT)
			{	case NT_ROOT_DEVICE:
					usn = "USN: uuid:"+deviceUuid+"::"+"upnp:rootdevice";
					nt = "NT: upnp:rootdevice";
					break;
				case NT_UUID:
					usn = "USN: uuid:"+deviceUuid;
					nt = "NT: uuid:"+deviceUuid;
					break;
				case NT_MEDIA_SERVER:
					usn = "USN: uuid:"+deviceUuid+"::"+"urn:schemas-upnp-org:device:MediaServer:1";
					nt = "NT: urn:schemas-upnp-org:device:MediaServer:1";
					break;
				case NT_CONTENT_DIRECTORY:
					usn = "USN: uuid:"+deviceUuid+"::"+"urn:schemas-upnp-org:service:ContentDirectory:1";
					nt = "NT: urn:schemas-upnp-org:service:ContentDirectory:1";
					break;
				case NT_CONNECTION_MANAGER:
					usn = "USN: uuid:"+deviceUuid+"::"+"urn:schemas-upnp-org:service:ConnectionManager:1";
					nt = "NT: urn:schemas-upnp-org:service:ConnectionManager:1";
					break;
			}
			/* build the answer*/
			XmlResponse.appendLine(messageBuffer,0,"NOTIFY * HTTP/1.1",null,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"HOST: 239.255.255.250",":","1900","\r\n");
			if (NTS==NTS_ALIVE)
			{	XmlResponse.appendLine(messageBuffer,0,"CACHE-CONTROL: max-age=","1800",null,"\r\n");		/*cache for 30 mins*/
				XmlResponse.appendLine(messageBuffer,0,"LOCATION: http://"+deviceIp,":"+devicePort,"/description.xml","\r\n");
			}
			XmlResponse.appendLine(messageBuffer,0,nt,null,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,(NTS==NTS_ALIVE?"NTS: ssdp:alive":"NTS: ssdp:byebye"),null,null,"\r\n");
			XmlResponse.appendLine(messageBuffer,0,"SERVER: Android/"+android.os.Build.VERSION.RELEASE," UPnP/1.0 ","RemoteControl/2.0","\r\n");
			XmlResponse.appendLine(messageBuffer,0,usn,null,null,"\r\n");
			messageBuffer.append("\r\n");
			return messageBuffer.toString();
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling createNotifyMessage()"+ex);
		}
		return "";
	}

	/**
	 * Stores the ST value in searchTarget as a side effect. createResponseMessage reads it, so
	 * this must run before sendResponse. With no ST header it answers as "upnp:rootdevice" and
	 * returns true. A parse exception returns false, so no reply is sent.
	 */
	private boolean matchesSearchTarget(String packetMsg)
	{	boolean ret = true;
		try
		{	String st = TextParser.parseSearchTarget(packetMsg);
			if (st==null)
				searchTarget = "upnp:rootdevice";
			else
			{	searchTarget = st;
				// Once an ST is present, it must contain one of the listed targets or deviceUuid
				// to get an answer.
				ret = false;
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,"device:MediaServer:1"))		ret = true;}
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,"service:ContentDirectory:1"))	ret = true;}
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,"service:ConnectionManager:1"))	ret = true;}
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,"upnp:rootdevice"))			ret = true;}
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,"ssdp:all"))					ret = true;}
				if	(!ret)	{if (BaseFunctions.contains(searchTarget,deviceUuid))					ret = true;}
			}
		}
		catch (Exception ex)
		{	Log.e("REMOTECONTROL","ServerRequestHandling getST()"+ex);
			ret = false;
		}
		return ret;
	}
	
}
