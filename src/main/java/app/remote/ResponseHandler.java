/*
 * Turns status strings from network, telnet and UPnP work into actions on a MainFragment, and
 * starts the UPnP player requests whose replies come back as such strings. handleEvent picks one
 * branch per command; the SOAP_DATA_RESPONSE branches read the SoapData kept in a fixed
 * playerCommands slot, clear any error with checkAndClearError and often chain the next request.
 * The assign methods fill those slots: 0 play-media URI, 1 stop, 2 play, 3 pause, 4 transport
 * info, 5 position info, 6 seek, 7 next, 8 previous. A new request overwrites its slot, so a reply
 * branch reads the SoapData of the latest request of that kind.
 */
package app.remote;

import android.util.Log;

import app.button.RadioReplyParser;
import app.button.RemoteConstants;
import app.touch.NetworkFunctions;
import app.upnp.UpnpDevice;
import app.upnp.UpnpFunctions;
import common.AppState;
import com.taldeno.basefunctions.BaseFunctions;
import main.MainFragment;
import soap.SoapData;

public final class ResponseHandler {

	
	/**
	 * Checks in order: an exact INPUT_TABLE key, then the named commands, where LONGPRESS and
	 * SOAP_DATA_RESPONSE are substring tests and the rest exact matches; the first match wins and
	 * a command matching none does nothing. Any exception is logged as RF001 and ends handling of
	 * that command.
	 */
	private static void handleEvent(MainFragment context, String command, int requestId) {
		
		try {
			
			for(int i = 0; i < RemoteConstants.INPUT_TABLE.length; i++){
				
				if(command.equals(RemoteConstants.INPUT_TABLE[i].key)){
					
					// The table position doubles as the button index, so reordering INPUT_TABLE
					// renumbers buttons; returning keeps a table key from reaching the branches
					// below.
					context.handleButton(i);
					return;
				}
			}
			
			
			// Handle long-presses now:
			if(BaseFunctions.contains(command, "LONGPRESS")){
				
				context.onLongPress(command);
				
				
			} else if(command.equals("SEND_NSE_QUERY")){
				
				context.sendNse();
				
				
			// Remote actions
			} else if(command.equals("POWER_OFF_OK")){			
				
				// The shared context.command object is filled in before it is passed to
				// dispatchRequest; index 15 is the same one POWER_OFF_CANCEL re-enables with
				// setButtonState.
				context.command.name = "PWSTANDBY";
				context.command.active = false;
				context.command.index = 15;
				
				RadioReplyParser.dispatchRequest(context.command, context.remoteState);
				
			} else if(command.equals("POWER_OFF_CANCEL")){
				
				context.setButtonState(15, true);
				
				
			} else if(command.equals("POWER_ON_OK")){
				
				 context.command.name = "PWON";
				 context.command.active = false;
				 context.command.index = 15;
				 RadioReplyParser.dispatchRequest(context.command, context.remoteState);
				 
				 context.loadAd();
				
			} else if(command.equals("STATUS_CHANGED")){
				
				
				context.refreshState();
				
				// Set after refreshState; lastPollCount is matched to pollCount so the two
				// counters are equal right after a status change.
				context.remoteState.playerState.statusChanged = true;
				context.lastPollCount = context.pollCount;
				
				
			} else if(command.equals("NEW_DEVICE_FOUND")){
				
				NetworkFunctions.newDeviceFound(context.remoteState);
				
				context.discoverAvr();

				
			} else if(command.equals("DESCRIPTION_DOWNLOADED")){
            	            	
				context.onAvrFound(false);
				

			} else if(command.equals("RECEIVER_FINISHED")){
				
					
				try {
					
						
					// The list comparison and releaseListLock run only when acquireListLock does
					// not return LOCK_ERROR.
					if(NetworkFunctions.acquireListLock(context.remoteState, "NetworkFunctions receiverFinished()") != NetworkFunctions.LOCK_ERROR){
						
						// Stays true unless the comparison throws; a half-done comparison then
						// skips newDeviceFound below.
						boolean listsCompared = true;
						
						try {
							
							for (UpnpDevice found: AppState.upnpDevices) {
								
								for (UpnpDevice finished: AppState.foundDevices) {
					
									if(finished.baseUrl.equals(found.baseUrl)){
										
										AppState.log("receiverFinished() removing <" + found.baseUrl + "> from found list");
										
										// Drops the first foundDevices entry sharing this baseUrl;
										// the break stops the inner for-each from moving on over a
										// list it just changed, and the outer loop then starts a
										// fresh pass.
										AppState.foundDevices.remove(finished);
										
										break;
									}

								}

							}

						} catch (Exception e) {
							listsCompared = false;
						}


						// Reached even when the comparison threw, because that exception is caught
						// just above, so the lock is not left held.
						NetworkFunctions.releaseListLock(context.remoteState);



						// What remains in foundDevices has no baseUrl match in upnpDevices: found
						// {A, B} against known {A} leaves {B}, so newDeviceFound runs again.
						if(listsCompared && AppState.foundDevices.size() > 0){

							NetworkFunctions.newDeviceFound(context.remoteState);

						}


					}


				} catch (Exception e) {
					
					Log.e("REMOTECONTROL", "NetworkFunctions receiverFinished()"+e);
				}
				
				
				
				
				// Runs whatever the lock outcome; address probing follows only while no device is
				// selected.
				context.discoverAvr();
				
				
				if(context.remoteState.selectedDevice == null){

					context.probeAddresses();

				}


				
			} else if(command.equals("TELNET_CONNECTION_OK") || command.equals("TELNET_CONNECTION_ERROR")){
            	            	
				
				// ERROR only rechecks with checkAvrFound; OK calls onAvrFound(true), unlike
				// DESCRIPTION_DOWNLOADED, which passes false.
				if(command.equals("TELNET_CONNECTION_ERROR")){
				    context.checkAvrFound();				
				}
				
				
				if(command.equals("TELNET_CONNECTION_OK")){
					context.onAvrFound(true);
				}
				
				
				
			} else if(command.equals("TELNET_COMMAND_FINISHED")){
            	
				
				// The only branch that uses requestId.
				context.setNseTimeoutFor(requestId);

								
			} else if(BaseFunctions.contains(command, "SOAP_DATA_RESPONSE")){

				
				AppState.log(32, "*****************  "+ command + "  *****************");
				
				// value stays empty unless a GetTransportInfo branch reads CurrentTransportState.
				SoapData data = null;
				String value = "";

				// #################################################
				// ###########           PlayMedia          ###########
				// #################################################
				if(BaseFunctions.contains(command, "SetAVTransportURI_playMediaFile")){
					
					
					
					
					data = context.playerCommands[0];
					
					// Clearing the error means a later read of the same slot will not report it
					// again; only an error-free reply goes on to play.
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						context.sendPlayPressed();
						
						// The mode switch, jog shuttle reset and sendNse happen only when the
						// fragment is not already in mode 5.
						if(context.activeMode != 5){

							context.switchMode(5);
							
							context.jogShuttle.reset();
							
							context.sendNse();
							
						}
					}
					
					
					
				} else if(BaseFunctions.contains(command, "Stop_playMediaFile")){

					data = context.playerCommands[1];					
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						// After a clean stop reply playMedia(3) is called, the same value the
						// GetTransportInfo_playMediaFile branch uses for a non-active state.
						context.playMedia(3);
						
					}
					
					
					
				} else if(BaseFunctions.contains(command, "Play_playPressed")){

					data = context.playerCommands[2];					
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						
						// playState changes only on an error-free reply: 2 after play here, 3
						// after pause below.
						context.remoteState.playerState.playState = 2;
						

						
					}
					
					
				} else if(BaseFunctions.contains(command, "Pause_pausePressed")){
					
					
					data = context.playerCommands[3];					
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){


						context.remoteState.playerState.playState = 3;


					}
					
				} else if(BaseFunctions.contains(command, "Seek_seekPressed")){

					
					
					data = context.playerCommands[6];					
					
					// Seek, next and previous replies only have their errors logged and cleared;
					// nothing else follows.
					checkAndClearError(data);
					
					
				} else if(BaseFunctions.contains(command, "Next_seekPressed")){

					
					
					data = context.playerCommands[7];					
					
					checkAndClearError(data);
					
					
				} else if(BaseFunctions.contains(command, "Previous_seekPressed")){

					
					
					data = context.playerCommands[8];					
					
					checkAndClearError(data);
					
					

				} else if(BaseFunctions.contains(command, "GetTransportInfo_playMediaFile")){
							
					
					data = context.playerCommands[4];

					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						value = UpnpFunctions.getServiceActionArg(data.action, "CurrentTransportState");
						
						AppState.log(32, "CurrentTransportState:  <"+ value + ">");
						
						// These three states lead to playMedia(2); any other value, including an
						// empty one, leads to playMedia(3).
						if(value.equals("PLAYING") || value.equals("TRANSITIONING") || value.equals("PAUSED_PLAYBACK")){

							context.playMedia(2);
							
						} else {
							
							context.playMedia(3);
							
						}
					}
					
					
				} else if(BaseFunctions.contains(command, "GetTransportInfo_PlayPaused")){
					
					
					data = context.playerCommands[4];
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						value = UpnpFunctions.getServiceActionArg(data.action, "CurrentTransportState");
						
						AppState.log(32, "CurrentTransportState:  <"+ value + ">");
						
						
						// The state is stored in every case, but only PAUSED_PLAYBACK resends play
						// and only PLAYING calls startPlayback(1); other states are just recorded.
						context.remoteState.transport.transportState = value;
						
						
						if(value.equals("PAUSED_PLAYBACK")){
							
							context.sendPlayPressed();
							
						}
						
						
						if(value.equals("PLAYING")){
										
							context.startPlayback(1);
							
						}

					}

					
				} else if(BaseFunctions.contains(command, "GetTransportInfo_PlayStop")){
					
					
					data = context.playerCommands[4];
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						value = UpnpFunctions.getServiceActionArg(data.action, "CurrentTransportState");
						
						AppState.log(32, "CurrentTransportState:  <"+ value + ">");
						
						
						context.remoteState.transport.transportState = value;
						
						
						// sendStop follows whatever state was reported.
						context.sendStop();
						
					}
				
					
				} else if(BaseFunctions.contains(command, "GetPositionInfo_pausePressed")){
					
					
					data = context.playerCommands[5];
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						String duration = UpnpFunctions.getServiceActionArg(data.action, "TrackDuration");
						String relTime = UpnpFunctions.getServiceActionArg(data.action, "RelTime");
						String absTime = UpnpFunctions.getServiceActionArg(data.action, "AbsTime");
						String relCount = UpnpFunctions.getServiceActionArg(data.action, "RelCount");
						String absCount = UpnpFunctions.getServiceActionArg(data.action, "AbsCount");
						
						
						AppState.log(32, "duration <"+ duration + ">    "  + "reltime <"+ relTime + ">  " + "abstime <"+ absTime + ">" + 
								   "       " + "relcount <"+ relCount + ">  " + "abscount <"+ absCount + ">");
						
						
						// Only absTime and absCount are kept; duration, relTime and relCount are
						// read for the log alone.
						context.remoteState.transport.absTime = absTime;
						context.remoteState.transport.absCount = absCount;


						
							
						context.startPlayback(2);
						
					}
					
					
				} else if(BaseFunctions.contains(command, "GetPositionInfo_seekPressed")){
					
					
					data = context.playerCommands[5];
					
					boolean isError = checkAndClearError(data);
					
					if(isError == false){
						
						String duration = UpnpFunctions.getServiceActionArg(data.action, "TrackDuration");
						String relTime = UpnpFunctions.getServiceActionArg(data.action, "RelTime");
						String absTime = UpnpFunctions.getServiceActionArg(data.action, "AbsTime");
						String relCount = UpnpFunctions.getServiceActionArg(data.action, "RelCount");
						String absCount = UpnpFunctions.getServiceActionArg(data.action, "AbsCount");
						
						
						AppState.log(32, "duration <"+ duration + ">    "  + "reltime <"+ relTime + ">  " + "abstime <"+ absTime + ">" + 
								   "       " + "relcount <"+ relCount + ">  " + "abscount <"+ absCount + ">");
						
					
						
						
						// skipTracks chooses the action: a 15-second seek when false, previous or
						// next track when true.
						if(!context.remoteState.playerState.skipTracks){

							String increment = "";
							String decrement = "";


							// seek offsets are given as h:mm:ss
							if(BaseFunctions.contains(command, "RWD")){

								decrement = "-0:00:15";
							}

							if(BaseFunctions.contains(command, "FWD")){

								increment = "0:00:15";
							}

							
							// Only the sign of seek matters. FWD gives 2 and "0:00:15"; RWD alone
							// gives -2 and "-0:00:15"; with neither, seek stays 0, the else branch
							// picks the empty decrement, and seek is sent with an empty string.
							int seek = 0;


							// forward wins when both are requested
							if(increment.length() > 0){
								seek = 2;


							} else if(decrement.length() > 0){
								seek = -2;
							}

							 
							String seekString = "";

							if(seek > 0){
								seekString = increment;
							} else {
								seekString = decrement;
							}


							try {
								// The new SoapData replaces slot 6, which the Seek_seekPressed
								// reply branch reads.
								context.playerCommands[6] = UpnpFunctions.seek(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, seekString, "seekPressed");

							} catch (Exception e) {

								Log.e("REMOTECONTROL", "RF036"+e);
							}

							
						} else {
							
							// Unlike the seek path, where forward wins, a command holding both RWD
							// and FWD sends previous and then next here.
							if(BaseFunctions.contains(command, "RWD")){
								

								try {
									context.playerCommands[8] = UpnpFunctions.previous(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, "seekPressed");

								} catch (Exception e) {

									Log.e("REMOTECONTROL", "RF041"+e);
								}
								

							} 

							if(BaseFunctions.contains(command, "FWD")){
								

								try {
									context.playerCommands[7] = UpnpFunctions.next(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, "seekPressed");

								} catch (Exception e) {

									Log.e("REMOTECONTROL", "RF040"+e);
								}
								
							} 

						}
						
						
					}
					
				
				}
				// #################################################
				// #################################################
				// #################################################

			} // SOAP_DATA_RESPONSE
			
        
		} catch(Exception e){
			Log.e("REMOTECONTROL", "RF001"+e);
		}

		
	}
	
	
	/**
	 * An errorCode longer than 2 characters marks an error response. Returns true once, then
	 * clears errorCode and errorDescription. A null data or errorCode is logged and returns false.
	 */
	public static boolean checkAndClearError(SoapData data) {

		boolean error = false;
		
		try {

			// Only the length is tested: a 3-character code counts as an error, while an empty or
			// 2-character one does not.
			if(data.errorCode.length() > 2){

				AppState.log(32, "Error Code: " + data.errorCode + "  " + data.errorDescription);

				data.errorCode = "";
				data.errorDescription = "";

				error = true;

			}

		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF045"+e);
		}

		return error;
	}


	/**
	 * Stores the new SetAVTransportURI SoapData in slot 0 for the SetAVTransportURI_playMediaFile
	 * reply branch; if the call throws, the slot keeps its previous request.
	 */
	public static void assignPlayMediaRequest(String tag, String url, MainFragment context) {
		
		try {
		
			context.playerCommands[0] = UpnpFunctions.setAVTransportUri(context.remoteState.selectedDevice, url, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF044"+e);
		}

	}


	/**
	 * Slot 4 is read by all three GetTransportInfo reply branches; each new request replaces the
	 * last one there.
	 */
	public static void assignTransportInfoRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[4] = UpnpFunctions.getTransportInfo(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

	
		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF042"+e);
		}

	}
	

	/**
	 * Fills slot 2, read by the Play_playPressed reply branch.
	 */
	public static void assignPlayPressedRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[2] = UpnpFunctions.play(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF038"+e);
		}

	}
	
	
	/**
	 * Fills slot 3, read by the Pause_pausePressed reply branch.
	 */
	public static void assignPauseRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[3] = UpnpFunctions.pause(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF039"+e);
		}

	}
	
	
	/**
	 * Fills slot 7, the same slot handleEvent fills inline on a skip-mode FWD.
	 */
	private static void assignNextRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[7] = UpnpFunctions.next(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF040"+e);
		}

	}
	
	
	/**
	 * Fills slot 8, the same slot handleEvent fills inline on a skip-mode RWD.
	 */
	private static void assignPreviousRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[8] = UpnpFunctions.previous(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {

			Log.e("REMOTECONTROL", "RF041"+e);
		}

	}

	
	
	/**
	 * Fills slot 1, read by the Stop_playMediaFile reply branch.
	 */
	public static void assignStopRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[1] = UpnpFunctions.stop(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF037"+e);
		}

	}
	
	
	/**
	 * increment is an offset such as "0:00:15" or "-0:00:15"; the result fills slot 6.
	 */
	private static void assignSeekRequest(String tag, String increment, MainFragment context) {
		
		try {
			context.playerCommands[6] = UpnpFunctions.seek(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, increment, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF036"+e);
		}

	}


	/**
	 * Fills slot 5, read by both GetPositionInfo reply branches.
	 */
	public static void assignPositionInfoRequest(String tag, MainFragment context) {
		
		try {
			context.playerCommands[5] = UpnpFunctions.getPositionInfo(context.remoteState.selectedDevice, context.remoteState, context.textBuffer, context.handler, tag);

		
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "RF043"+e);
		}

	}

	
}
