/*
 * Static helpers that cut values out of reply text. extractValue finds the current zone's prefix
 * in a space-separated status line, getAfterLastColon returns what follows the last colon, and
 * parseSearchTarget reads the value of a line starting with ST in a CRLF-separated message. Each
 * catches and logs its own exceptions and then returns an empty or null result.
 */
package common;

import android.content.Context;
import android.util.Log;

import app.button.RemoteState;

public final class TextParser {

	static final byte CR_BYTE = 13;				//CR
	static final byte LF_BYTE = 10;			//LF
	static final byte ESC_BYTE = 27;
	
	private final Context context;
	
	private TextParser(final Context context){
		this.context = context;
	} 
	
	
	public static String extractValue(final String text) {	
		String result = "";
		try {
			if (text == null){
				return result;
			} else if(text.length() < 2){
				return result;
			}
			
			String targetString;
			if(RemoteState.currentZone == 0){
				
				targetString = "MV";
				
			} else {
				
				targetString = RemoteState.zoneLabels[RemoteState.currentZone];
				
			}
			
			
			int startIndex = 0;
			
			// Up to 30 matches are tried, each value starting two characters after its match, and
			// values starting with M are skipped. With zone 0 and text "MVMAX 98 MV55", the first
			// MV gives "MAX", searching resumes at index 5, and the second gives "55".
			for(int i = 0; i < 30; i++){
				// S0 ZM ML99 MPMAX MG33 MM50 RM0 ZM ON PSMOD STEREO PATT23 T66 Z55
				int found = text.indexOf(targetString, startIndex);
						
				if(found < 0){
					
					return "";
				}
				
				int valueStart = found+2;
				
				int space = text.indexOf(" ", valueStart);
				
				if(space < 0){
					
					space = text.length();
				
				}
								
				result = text.substring(valueStart, space);
				
				if(result == null){
					return "";
				} else if(!result.startsWith("M")){
					return result;
				}
				
				// continue searching after the skipped value
				startIndex = space;
			}
			
			return "";
			
		} catch(Exception e){
			Log.e("REMOTECONTROL", "THD001"+e);
			return "";
		}
	}
	
	
	public static String getAfterLastColon(final String text) {	
		String result = "";
		try {
			int colon = text.lastIndexOf(":");
			
			if(colon >= 0){
				result = text.substring(colon+1);
			}
			
		} catch(Exception e){
			Log.e("REMOTECONTROL", "THD002"+e);
		}
		
		return(result);	
	}
	
	
	public static String parseSearchTarget(final String text) {
		String target = null;
		try {
			
			int limit = text.length()-1;
			int textIndex = -1;
			int lineCounter = 0;
			// With "ST: upnp:rootdevice\r\n", S is the first character of its line, textIndex
			// skips "ST:", and trimming the text up to CRLF gives "upnp:rootdevice"; a missing ST
			// line or final CRLF gives null.
			for (int i = 0; i < limit; i++) {
				
				char current = text.charAt(i);
				char next = text.charAt(i+1);
				
			    lineCounter++;
			    
			    if(current == '\r' && next == '\n'){
					i++;
					lineCounter = 0;
			    	continue;
			    }
			    
				if(lineCounter == 1){
					if(current == 'S' || current == 's'){
						if(next == 'T' || next == 't'){
							
							textIndex = i + 3; 
							break;
						}
						
					}
				}
			}
			
			if(textIndex == -1){
				return null;
			}
			
			int crlf = text.indexOf(Constants.CRLF, textIndex);
				
			if(crlf < 0){
				return null;
			}
			
			final String search = text.substring(textIndex, crlf);
			
			target = search.trim();
		
		} catch(Exception e){
			Log.e("REMOTECONTROL", "THD003"+e);
		}
		
		return(target);
	}
	
	
}
