/*
 * Maps each string posted by the detail page's button rows to a button index: the first
 * INPUT_TABLE entry whose key equals the text goes to onButtonPressed.
 */
package main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.button.RemoteConstants;
import common.AppState;

final class DetailHandler extends Handler
{

	final MainDetailFragment fragment;

	DetailHandler(MainDetailFragment p_fragment){
		this.fragment	= p_fragment;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		try {
			MainDetailFragment a=fragment;
			int i;
		        String s = (String)msg.obj;
		        
			AppState.log(2,39,s,msg.what);

			// forward the pressed button to the fragment
			for(i=0;i<RemoteConstants.INPUT_TABLE.length;i++) {
				// A non-string or null obj throws, and the catch logs it; text matching no key
				// does nothing.
				if(s.equals(RemoteConstants.INPUT_TABLE[i].key)) {
					a.onButtonPressed(i);
					break;
				}
			}	
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF001" + e);}
	}
}
