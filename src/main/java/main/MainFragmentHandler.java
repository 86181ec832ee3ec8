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
			MainFragment a = this.fragment;
			int i;
			
			// Messages that arrive after the fragment is destroyed are dropped.
			if(!a.destroyed) {
				String s = (String)msg.obj;

				AppState.log(2,40,s,msg.what);
			
				int request_id=msg.what;
				try {
					// Button keys are checked first, so a key containing LONGPRESS or another
					// command name is handled as a button. Each branch returns, so at most one
					// handler runs per message.
					for(i=0;i<RemoteConstants.INPUT_TABLE.length;i++) {
						if(s.equals(RemoteConstants.INPUT_TABLE[i].key)) {
							a.handleButton(i);
							return;
						}
					}
					
					if(BaseFunctions.contains(s, "LONGPRESS"))	{
						a.onLongPress(s);
						return;
					}
					
					if(s.equals("SEND_NSE_QUERY"))	{
						a.sendNse();
						return;
					}
					
					if(s.equals("POWER_OFF_OK"))	{
						// The shared command object is overwritten before dispatch. Button 15 is
						// the same button that POWER_OFF_CANCEL restores.
						a.command.name="PWSTANDBY";
						a.command.active=false;
						a.command.index=15;
						RadioReplyParser.dispatchRequest(a.command,a.remoteState);
						return;
					}
					
					if(s.equals("POWER_OFF_CANCEL"))	{
						a.setButtonState(15, true);
						return;
					}
					
					if(s.equals("POWER_ON_OK"))	{
						a.command.name="PWON";
						a.command.active=false;
						a.command.index=15;
						RadioReplyParser.dispatchRequest(a.command,a.remoteState);
						a.loadAd();
						// once the receiver is up, its state is read again
						postDelayed(new SettingsInitializer(a), 2000);
						return;
					}
					
					if(s.equals("STATUS_CHANGED")) {
						a.refreshState();
						a.remoteState.playerState.statusChanged=true;
						a.lastPollCount=a.pollCount;
						return;
					}
					
					if(s.equals("NEW_DEVICE_FOUND")) {
						NetworkFunctions.newDeviceFound(a.remoteState);
						a.discoverAvr();
						return;
					}

					if(s.equals("DESCRIPTION_DOWNLOADED"))	{
						a.onAvrFound(false);
						return;
					}
					
					if(s.equals("RECEIVER_FINISHED")) {
						try {
							// The lists are touched, and the lock released, only when
							// acquireListLock returns something other than LOCK_ERROR.
							if(NetworkFunctions.acquireListLock(a.remoteState,"NetworkFunctions receiverFinished()")!=NetworkFunctions.LOCK_ERROR) {
								// drop devices that are already known from the found list
								boolean listScanned=true;
								try {
									// Removing from foundDevices while iterating it works only
									// because break leaves the inner loop at once. Continuing the
									// loop would throw ConcurrentModificationException.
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
								NetworkFunctions.releaseListLock(a.remoteState);
								if(listScanned && AppState.foundDevices.size()>0)	{
									NetworkFunctions.newDeviceFound(a.remoteState);
								}
							}
						} catch (Exception e) {Log.e("REMOTECONTROL","NetworkFunctions receiverFinished()" + e);}
						// This runs whether or not the lock was obtained.
						a.discoverAvr();
						
						if(a.remoteState.selectedDevice==null)	{
							a.probeAddresses();
						}
						return;
					}
					
					if(s.equals("TELNET_CONNECTION_OK")
						|| s.equals("TELNET_CONNECTION_ERROR")) {
						if(s.equals("TELNET_CONNECTION_ERROR")) {
							a.checkAvrFound();
						}
						if(s.equals("TELNET_CONNECTION_OK")) {
							a.onAvrFound(true);
						}
						return;
					}
					
			
					if(s.equals("TELNET_COMMAND_FINISHED")) {
						// msg.what carries the request id here.
						a.setNseTimeoutFor(request_id);
						return;
					}
	
					// replies to the media player requests
					if(BaseFunctions.contains(s, "SOAP_DATA_RESPONSE")) {
						AppState.log(32,"*****************  " +s+ "  *****************");
	
						if(BaseFunctions.contains(s, "SetAVTransportURI_playMediaFile"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[0])) {
								a.sendPlayPressed();
								if(a.activeMode!=5) {
									a.switchMode(5);
									a.jogShuttle.reset();
									a.sendNse();
								}											
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "Stop_playMediaFile"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[1])) {
								a.playMedia(3);
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "Play_playPressed"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[2])) {
								a.remoteState.playerState.playState=2;
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "Pause_pausePressed"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[3])) {
								a.remoteState.playerState.playState=3;
							}
							return;			
						}
	
						
						if(BaseFunctions.contains(s, "Seek_seekPressed"))
						{
							// The call is kept so the stored error is cleared, even though nothing
							// follows.
							if(!ResponseHandler.checkAndClearError(a.playerCommands[6])) {
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "Next_seekPressed"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[7])) {
							}
							return;			
						}
													
						if(BaseFunctions.contains(s, "Previous_seekPressed"))
						{
							if(!ResponseHandler.checkAndClearError(a.playerCommands[8])) {
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "GetTransportInfo_playMediaFile"))
						{
							SoapData reply=a.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								
								// Any of these three states leads to playMedia(2). All other
								// states, including unknown ones, lead to playMedia(3).
								if(transport_state.equals("PLAYING") || transport_state.equals("TRANSITIONING") || transport_state.equals("PAUSED_PLAYBACK")) {
									a.playMedia(2);
								}	else	{
									a.playMedia(3);
								}	
							}						
							return;			
						}
						
						if(BaseFunctions.contains(s, "GetTransportInfo_PlayPaused"))
						{
							SoapData reply=a.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								a.remoteState.transport.transportState=transport_state;
								
								if(transport_state.equals("PAUSED_PLAYBACK"))
									a.sendPlayPressed();
								if(transport_state.equals("PLAYING"))										
									a.startPlayback(1);
							}
							return;			
						}
	
						if(BaseFunctions.contains(s, "GetTransportInfo_PlayStop"))
						{
							SoapData reply=a.playerCommands[4];
							if(!ResponseHandler.checkAndClearError(reply)) {
								String transport_state=UpnpFunctions.getServiceActionArg(reply.action, "CurrentTransportState");
								AppState.log(32,"CurrentTransportState:  <" + transport_state + ">");
								a.remoteState.transport.transportState=transport_state;
								a.sendStop();
							}
							return;			
						}
						
						if(BaseFunctions.contains(s, "GetPositionInfo_pausePressed"))
						{
							SoapData reply=a.playerCommands[5];
							if(!ResponseHandler.checkAndClearError(reply))
							{
								String duration=UpnpFunctions.getServiceActionArg(reply.action,"TrackDuration");
								String reltime=UpnpFunctions.getServiceActionArg(reply.action,"RelTime");
								String abstime=UpnpFunctions.getServiceActionArg(reply.action,"AbsTime");
								String relcount=UpnpFunctions.getServiceActionArg(reply.action,"RelCount");
								String abscount=UpnpFunctions.getServiceActionArg(reply.action,"AbsCount");
						
								AppState.log(32,"duration <"+duration+">    reltime <"+reltime+">  abstime <"+abstime+">"
									+"       relcount <"+relcount+">  abscount <"+abscount+">");	
								a.remoteState.transport.absTime=abstime;
								a.remoteState.transport.absCount=abscount;
								a.startPlayback(2);
							}	
							return;
						}
						
						if(BaseFunctions.contains(s, "GetPositionInfo_seekPressed"))
						{
							SoapData reply=a.playerCommands[5];
							if(!ResponseHandler.checkAndClearError(reply))	{
								String duration=UpnpFunctions.getServiceActionArg(reply.action,"TrackDuration");
								String reltime=UpnpFunctions.getServiceActionArg(reply.action,"RelTime");
								String abstime=UpnpFunctions.getServiceActionArg(reply.action,"AbsTime");
								String relcount=UpnpFunctions.getServiceActionArg(reply.action,"RelCount");
								String abscount=UpnpFunctions.getServiceActionArg(reply.action,"AbsCount");
						
								AppState.log(32,"duration <"+duration+">    reltime <"+reltime+">  abstime <"+abstime+">"
									+"       relcount <"+relcount+">  abscount <"+abscount+">");	
								
								// seek by 15 seconds, or skip whole tracks
								if(!a.remoteState.playerState.skipTracks)	{
									String direction="";
									try {
										// REL_TIME is a position in the track: the reported RelTime
										// 15 seconds back or on, in H:MM:SS form. If the message
										// contains both RWD and FWD, FWD wins.
										String[] t=reltime.split(":");
										int sec=Integer.parseInt(t[0])*3600+Integer.parseInt(t[1])*60+(int)Float.parseFloat(t[2]);
										sec=Math.max(0, sec+(BaseFunctions.contains(s, "FWD") ? 15 : -15));
										direction=String.format("%d:%02d:%02d", sec/3600, sec/60%60, sec%60);
										// The new request is stored back in slot 6 so that its
										// Seek_seekPressed reply finds it.
										a.playerCommands[6]=UpnpFunctions.seek(a.remoteState.selectedDevice, a.remoteState, a.textBuffer,a.handler, direction, "seekPressed");
									} catch (Exception e) {Log.e("REMOTECONTROL","RF036" + e);}
								}	else	{
									// In skip mode, a message containing both RWD and FWD sends
									// both previous and next.
									if(BaseFunctions.contains(s, "RWD")) {
										try {
											a.playerCommands[8]=UpnpFunctions.previous(a.remoteState.selectedDevice, a.remoteState, a.textBuffer, a.handler, "seekPressed");
										} catch (Exception e) {
											Log.e("REMOTECONTROL","RF041" + e);
										}
									}
									
									if(BaseFunctions.contains(s, "FWD")) {
										try {
											a.playerCommands[7]=UpnpFunctions.next(a.remoteState.selectedDevice, a.remoteState, a.textBuffer, a.handler, "seekPressed");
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
