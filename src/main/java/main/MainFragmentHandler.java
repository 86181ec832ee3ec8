/*
 * Dispatches text messages posted to the main fragment's handler, tested in a fixed order.
 * INPUT_TABLE button keys come first, then any text containing LONGPRESS, then exact status
 * strings from the power dialogs, device discovery and telnet connection, and last the SOAP
 * replies, recognised by tags they contain. Most branches call back into MainFragment and share
 * its remoteState, its command object and its playerCommands slots; each outgoing player request
 * is stored in a slot so its reply can be checked here. Nothing is handled once the fragment is
 * marked destroyed, and failures are logged rather than thrown.
 */
package main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import com.taldeno.basefunctions.BaseFunctions;

import app.button.RadioReplyParser;
import app.button.RemoteConstants;
import app.remote.ResponseHandler;
import app.touch.NetworkFunctions;
import app.upnp.UpnpDevice;
import app.upnp.UpnpFunctions;
import common.AppState;
import soap.SoapData;

final class MainFragmentHandler extends Handler
{
	private final MainFragment fragment;
	
	MainFragmentHandler(MainFragment p_fragment){
		this.fragment	= p_fragment;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public final void handleMessage(final Message msg)
	{
		try	{
			int i;
			
			// Messages that arrive after the fragment is destroyed are dropped unread.
			if(!fragment.destroyed) {
				String message = (String)msg.obj;

				AppState.log(2,40,message,msg.what);
			
				// msg.what is read here for the request id, which only TELNET_COMMAND_FINISHED
				// uses.
				int request_id=msg.what;
				try {
					// Key matching runs first, so text equal to a key, such as one
					// MainDetailFragment forwards, is treated as a button press even if it also
					// contains a tag tested below.
					for(i=0;i<RemoteConstants.INPUT_TABLE.length;i++) {
						if(message.equals(RemoteConstants.INPUT_TABLE[i].key)) {
							fragment.handleButton(i);
							return;
						}
					}
					
					// This is a substring test: any text containing LONGPRESS that is not a key
					// goes to onLongPress.
					if(BaseFunctions.contains(message, "LONGPRESS"))	{
						fragment.onLongPress(message);
						return;
					}
					
					if(message.equals("SEND_NSE_QUERY"))	{
						fragment.sendNse();
						return;
					}
					
					if(message.equals("POWER_OFF_OK"))	{
						// The fragment's single command object is reused for each power request;
						// index 15 is the slot whose button state POWER_OFF_CANCEL sets back to
						// true.
						fragment.command.name="PWSTANDBY";
						fragment.command.active=false;
						fragment.command.index=15;
						RadioReplyParser.dispatchRequest(fragment.command,fragment.remoteState);
						return;
					}
					
					if(message.equals("POWER_OFF_CANCEL"))	{
						fragment.setButtonState(15, true);
						return;
					}
					
					if(message.equals("POWER_ON_OK"))	{
						fragment.command.name="PWON";
						fragment.command.active=false;
						fragment.command.index=15;
						RadioReplyParser.dispatchRequest(fragment.command,fragment.remoteState);
						fragment.loadAd();
						// once the receiver is up, its state is read again
						postDelayed(new SettingsInitializer(fragment), 2000);
						return;
					}
					
					if(message.equals("STATUS_CHANGED")) {
						fragment.refreshState();
						fragment.remoteState.playerState.statusChanged=true;
						// Brings lastPollCount level with pollCount, so the two counters match
						// right after a change.
						fragment.lastPollCount=fragment.pollCount;
						return;
					}
					
					if(message.equals("NEW_DEVICE_FOUND")) {
						NetworkFunctions.newDeviceFound(fragment.remoteState);
						fragment.discoverAvr();
						return;
					}

					if(message.equals("DESCRIPTION_DOWNLOADED"))	{
						fragment.onAvrFound(false);
						return;
					}
					
					// When the receive step ends, known devices are pruned from foundDevices under
					// the list lock and any that remain are reported. Discovery then proceeds, and
					// probeAddresses runs only while no device is selected.
					if(message.equals("RECEIVER_FINISHED")) {
						try {
							// The lists are touched, and the lock released, only when
							// acquireListLock returns something other than LOCK_ERROR.
							if(NetworkFunctions.acquireListLock(fragment.remoteState,"NetworkFunctions receiverFinished()")!=NetworkFunctions.LOCK_ERROR) {
								// drop devices that are already known from the found list
								boolean listScanned=true;
								try {
									// For each known device, at most one found entry with the same
									// baseUrl is removed. The break leaves the inner for-each
									// right after the removal, because iterating on over an
									// ArrayList just changed by remove would throw
									// ConcurrentModificationException.
									for(UpnpDevice candidate : (ArrayList<UpnpDevice>) AppState.upnpDevices) {
										for(UpnpDevice found:(ArrayList<UpnpDevice>)AppState.foundDevices) {
											if(found.baseUrl.equals(candidate.baseUrl)) {
												AppState.log("receiverFinished() removing <" + candidate.baseUrl + "> from found list");
												AppState.foundDevices.remove(found);
												break;
											}
										}
									}
								} catch (Exception e) {
									// A failed scan skips newDeviceFound, so a half-pruned list
									// is not reported. The lock is still released.
									listScanned=false;
								}
								NetworkFunctions.releaseListLock(fragment.remoteState);
								if(listScanned && AppState.foundDevices.size()>0)	{
									NetworkFunctions.newDeviceFound(fragment.remoteState);
								}
							}
						} catch (Exception e) {Log.e("REMOTECONTROL","NetworkFunctions receiverFinished()" + e);}
						// Runs whether or not the lock was obtained and whether or not the pruning
						// failed.
						fragment.discoverAvr();
						
						if(fragment.remoteState.selectedDevice==null)	{
							fragment.probeAddresses();
						}
						return;
					}
					
					if(message.equals("TELNET_CONNECTION_OK")
						|| message.equals("TELNET_CONNECTION_ERROR")) {
						if(message.equals("TELNET_CONNECTION_ERROR")) {
							fragment.checkAvrFound();
						}
						if(message.equals("TELNET_CONNECTION_OK")) {
							fragment.onAvrFound(true);
						}
						return;
					}
					
			
					if(message.equals("TELNET_COMMAND_FINISHED")) {
						fragment.setNseTimeoutFor(request_id);
						return;
					}
	
					// replies to the media player requests
					if(BaseFunctions.contains(message, "SOAP_DATA_RESPONSE")) {
						AppState.log(32,"*****************  " +message+ "  *****************");
	
						if(BaseFunctions.contains(message, "SetAVTransportURI_playMediaFile"))
						{
							// Once the media URI is set, play is pressed. If mode 5 is not already
							// active, the fragment switches to it, resets the jog shuttle and
							// queries again with sendNse.
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[0])) {
								fragment.sendPlayPressed();
								if(fragment.activeMode!=5) {
									fragment.switchMode(5);
									fragment.jogShuttle.reset();
									fragment.sendNse();
								}											
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "Stop_playMediaFile"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[1])) {
								fragment.playMedia(3);
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "Play_playPressed"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[2])) {
								// playState becomes 2 after a successful Play and 3 after a
								// successful Pause; a failed reply leaves it unchanged.
								fragment.remoteState.playerState.playState=2;
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "Pause_pausePressed"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[3])) {
								fragment.remoteState.playerState.playState=3;
							}
							return;			
						}
	
						
						if(BaseFunctions.contains(message, "Seek_seekPressed"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[6])) {
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "Next_seekPressed"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[7])) {
							}
							return;			
						}
													
						if(BaseFunctions.contains(message, "Previous_seekPressed"))
						{
							if(!ResponseHandler.checkAndClearError(fragment.playerCommands[8])) {
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "GetTransportInfo_playMediaFile"))
						{
							SoapData reply=fragment.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								
								// Playing, transitioning or paused playback leads to playMedia(2);
								// any other reported state leads to playMedia(3).
								if(transport_state.equals("PLAYING") || transport_state.equals("TRANSITIONING") || transport_state.equals("PAUSED_PLAYBACK")) {
									fragment.playMedia(2);
								}	else	{
									fragment.playMedia(3);
								}	
							}						
							return;			
						}
						
						if(BaseFunctions.contains(message, "GetTransportInfo_PlayPaused"))
						{
							SoapData reply=fragment.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								fragment.remoteState.transport.transportState=transport_state;
								
								// Only a paused transport is resumed with sendPlayPressed, and
								// only a playing one starts playback step 1; for other states the
								// value is stored and nothing more happens.
								if(transport_state.equals("PAUSED_PLAYBACK"))
									fragment.sendPlayPressed();
								if(transport_state.equals("PLAYING"))										
									fragment.startPlayback(1);
							}
							return;			
						}
	
						if(BaseFunctions.contains(message, "GetTransportInfo_PlayStop"))
						{
							SoapData reply=fragment.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								fragment.remoteState.transport.transportState=transport_state;
								// sendStop follows whatever state was reported.
								fragment.sendStop();
							}
							return;			
						}
						
						if(BaseFunctions.contains(message, "GetPositionInfo_pausePressed"))
						{
							SoapData reply=fragment.playerCommands[5];
							if(!ResponseHandler.checkAndClearError(reply))
							{
								String duration=UpnpFunctions.getServiceActionArg(reply.action,"TrackDuration");
								String reltime=UpnpFunctions.getServiceActionArg(reply.action,"RelTime");
								String abstime=UpnpFunctions.getServiceActionArg(reply.action,"AbsTime");
								String relcount=UpnpFunctions.getServiceActionArg(reply.action,"RelCount");
								String abscount=UpnpFunctions.getServiceActionArg(reply.action,"AbsCount");
						
								AppState.log(32,"duration <"+duration+">    reltime <"+reltime+">  abstime <"+abstime+">"
									+"       relcount <"+relcount+">  abscount <"+abscount+">");	
								// Only AbsTime and AbsCount are kept; the other values are just
								// logged, and startPlayback then continues with step 2.
								fragment.remoteState.transport.absTime=abstime;
								fragment.remoteState.transport.absCount=abscount;
								fragment.startPlayback(2);
							}	
							return;
						}
						
						if(BaseFunctions.contains(message, "GetPositionInfo_seekPressed"))
						{
							SoapData reply=fragment.playerCommands[5];
							if(!ResponseHandler.checkAndClearError(reply))	{
								String duration=UpnpFunctions.getServiceActionArg(reply.action,"TrackDuration");
								String reltime=UpnpFunctions.getServiceActionArg(reply.action,"RelTime");
								String abstime=UpnpFunctions.getServiceActionArg(reply.action,"AbsTime");
								String relcount=UpnpFunctions.getServiceActionArg(reply.action,"RelCount");
								String abscount=UpnpFunctions.getServiceActionArg(reply.action,"AbsCount");
						
								AppState.log(32,"duration <"+duration+">    reltime <"+reltime+">  abstime <"+abstime+">"
									+"       relcount <"+relcount+">  abscount <"+abscount+">");	
								
								// seek by 15 seconds, or skip whole tracks
								if(!fragment.remoteState.playerState.skipTracks)	{
									String direction="";
									try {
										// REL_TIME is a position in the track: the reported RelTime
										// 15 seconds back or on, in H:MM:SS form. If the message
										// contains both RWD and FWD, FWD wins.
										String[] t=reltime.split(":");
										// For a RelTime of 0:01:07.5, sec = 0 + 60 + 7 = 67 after
										// the fraction is truncated. FWD gives 82, so the target
										// is 0:01:22, while RWD from 0:00:10 gives -5, clamped to
										// 0:00:00. A malformed RelTime throws, and no seek is
										// sent.
										int sec=Integer.parseInt(t[0])*3600+Integer.parseInt(t[1])*60+(int)Float.parseFloat(t[2]);
										sec=Math.max(0, sec+(BaseFunctions.contains(message, "FWD") ? 15 : -15));
										direction=String.format("%d:%02d:%02d", sec/3600, sec/60%60, sec%60);
										// Stored in slot 6, so the Seek_seekPressed branch checks
										// the reply to this command.
										fragment.playerCommands[6]=UpnpFunctions.seek(fragment.remoteState.selectedDevice, fragment.remoteState, fragment.textBuffer,fragment.handler, direction, "seekPressed");
									} catch (Exception e) {Log.e("REMOTECONTROL","RF036" + e);}
								}	else	{
									if(BaseFunctions.contains(message, "RWD")) {
										try {
											fragment.playerCommands[8]=UpnpFunctions.previous(fragment.remoteState.selectedDevice, fragment.remoteState, fragment.textBuffer, fragment.handler, "seekPressed");
										} catch (Exception e) {
											Log.e("REMOTECONTROL","RF041" + e);
										}
									}
									
									if(BaseFunctions.contains(message, "FWD")) {
										try {
											fragment.playerCommands[7]=UpnpFunctions.next(fragment.remoteState.selectedDevice, fragment.remoteState, fragment.textBuffer, fragment.handler, "seekPressed");
										} catch (Exception e) {
											Log.e("REMOTECONTROL","RF040" + e);
										}
									}								
								}
							}
							return;
						}
					}
				} catch (Exception e) {Log.e("REMOTECONTROL","RF001" + e);}
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL","RF001" + e);
		}
	}
}
