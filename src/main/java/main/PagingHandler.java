/*
 * Switches page swiping on or off on MainActivity's view pager when the exact text ENABLE_PAGER or
 * DISABLE_PAGER arrives; other text is ignored and exceptions are logged.
 */
package main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PagingHandler extends Handler
{

	final MainActivity activity;

	PagingHandler(MainActivity p_activity){
		this.activity	= p_activity;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		try {
			MainActivity a=activity;
			String s = (String)msg.obj;
			
			if(s.equals("ENABLE_PAGER")){
				a.getViewPager().setPagingEnabled(true);
			}

			if(s.equals("DISABLE_PAGER")){
				a.getViewPager().setPagingEnabled(false);
			}
					
		} catch (Exception e) {Log.e("REMOTECONTROL","MA001" + e);}
	}
}
