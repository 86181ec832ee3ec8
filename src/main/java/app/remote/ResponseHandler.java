package app.remote;

import android.util.Log;

import app.upnp.UpnpFunctions;
import common.AppState;
import main.MainFragment;
import soap.SoapData;

/**
 * Each player command uses a fixed playerCommands slot: 0 SetAVTransportURI, 1 Stop, 2 Play, 3
 * Pause, 4 GetTransportInfo, 5 GetPositionInfo, 6 Seek, 7 Next, 8 Previous. A response branch must
 * read the same slot its request was stored in.
 */
public final class ResponseHandler {

	/**
	 * A deviceName longer than 2 characters marks an error response; the log shows these fields
	 * hold the error code and text. Returns true once, then clears them. A null data or deviceName
	 * is logged and returns false.
	 */
	public static boolean checkAndClearError(SoapData data) {

		boolean error = false;
		
		try {

			if(data.deviceName.length() > 2){

				AppState.log(32, "Error Code: " + data.deviceName + "  " + data.deviceUuid);

				data.deviceName = "";
				data.deviceUuid = "";

				error = true;

			}

		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF045"+e);
		}

		return error;
	}


	/**
	 * If building the request throws, slot 0 keeps its previous SoapData.
	 */
	public static void assignPlayMediaRequest(String tag, String url, MainFragment context) {
		
		try {
		
			context.playerCommands[0] = UpnpFunctions.setAVTransportUri2(context.remoteState.selectedDevice, url, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF044"+e);
		}

	}


	/**
	 * Both GetTransportInfo branches read slot 4, so the tag alone decides which branch handles
	 * the reply.
	 */
	public static void assignTransportInfoRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[4] = UpnpFunctions.getTransportInfo2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

	
		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF042"+e);
		}

	}
	

	public static void assignPlayPressedRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[2] = UpnpFunctions.play2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF038"+e);
		}

	}
	
	
	public static void assignPauseRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[3] = UpnpFunctions.pause2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF039"+e);
		}

	}
	
	
	private static void assignNextRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[7] = UpnpFunctions.next2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF040"+e);
		}

	}
	
	
	private static void assignPreviousRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[8] = UpnpFunctions.previous2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF041"+e);
		}

	}

	
	
	public static void assignStopRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[1] = UpnpFunctions.stop2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF037"+e);
		}

	}
	
	
	/**
	 * increment is passed as the seek target string, as in "0:00:15" or "-0:00:15".
	 */
	private static void assignSeekState(String tag, String increment, MainFragment context) {
		
		try {
			context.playerCommands[6] = UpnpFunctions.seek2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, increment, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF036"+e);
		}

	}


	public static void assignPositionInfoRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[5] = UpnpFunctions.getPositionInfo2(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF043"+e);
		}

	}

	
}
