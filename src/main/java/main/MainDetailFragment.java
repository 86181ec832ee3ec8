package main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.basefunctions.HeaderView;
import com.taldeno.remotecontrol.R;

import app.button.ButtonLookup;
import app.button.RemoteConstants;
import app.telnet.DeviceEntry;
import common.AppState;

public class MainDetailFragment extends Fragment {


	private int selectedIndex=-1;
	public DeviceEntry pageState=new DeviceEntry();
	private AppState settings;
	public MainActivity mainActivity=null;
	public ButtonView activeButton=null;

	public Handler handler =  new DetailHandler(this);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout=null;
		try	{
			mainActivity=(MainActivity) getActivity();
			settings=mainActivity.settings;

			layout=new RelativeLayout(mainActivity);
			RelativeLayout.LayoutParams parm	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(parm);

			LinearLayout col=new LinearLayout(mainActivity);
			col.setOrientation(LinearLayout.VERTICAL);	
			col.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams  colParam = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			colParam.setMargins(0, 0, 0, 0);
	        col.setLayoutParams(colParam);
			col.setBackgroundResource(R.drawable.tile_back);
			col.setKeepScreenOn(AppState.keepScreenOn);

			layout.addView(col);


			float button_width=0.98f;
			float button_height=0.18f;
			float header_width=0.98f;
			float header_height=HeaderView.relation;
			// Both heights scale with the display width, not its height. Headers are drawn at 90%
			// of their scaled factor.
			button_height=ButtonView.computeHeightRatio( BaseFunctionsData.display_width,button_height);
			header_height=ButtonView.computeHeightRatio( BaseFunctionsData.display_width,header_height)*0.9f;

			HeaderView header1=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_tuner));	
			// Headers use ids 100 to 400 and buttons 1000 to 4000. setHeaderColors,
			// setButtonColors and setButtonLabels look views up by these ids, so they must stay
			// unchanged.
			header1.setId(100);
			col.addView(header1);
				
			// In setButtonLabels, button1 gets two labels and the other buttons get three,
			// matching the last argument here.
			ButtonView button1=new ButtonView(mainActivity,button_width,button_height,"BB1_",handler,2);
			button1.backgroundColor=0xff808080;
			button1.setId(1000);
			col.addView(button1);

			HeaderView header2=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_stream));		
			header2.setId(200);
			col.addView(header2);
				
			ButtonView button2=new ButtonView(mainActivity,button_width,button_height,"BB2_",handler,3);
			button2.backgroundColor=0xff808080;
			button2.setId(2000);
			col.addView(button2);

			HeaderView header3=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_input));
			header3.setId(300);
			col.addView(header3);
				
			ButtonView button3=new ButtonView(mainActivity,button_width,button_height,"BB3_",handler,3);
			button3.backgroundColor=0xff808080;
			button3.setId(3000);
			col.addView(button3);
				
			HeaderView header4=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_setting));
			header4.setId(400);
			col.addView(header4);
				
			ButtonView button4=new ButtonView(mainActivity,button_width,button_height,"BB4_",handler,3);
			button4.backgroundColor=0xff808080;
			button4.setId(4000);
			col.addView(button4);

			// The views are passed in directly because getView() still returns null until
			// onCreateView has returned. Later callers pass null, and the methods then look the
			// views up by id.
			setHeaderColors(header1, header2, header3, header4, false);
			setButtonColors(button1, button2, button3, button4, false);
			setButtonLabels(button1, button2, button3, button4);

			
		} catch (Exception e) {
			Log.e("REMOTECONTROL","RDF002" + e);
			layout=null;
		}
		// Null is returned when building the view throws.
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try	{
			super.onSaveInstanceState(savedInstanceState);
			setUserVisibleHint(true);
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF007" + e);}
	}
	
	
	/**
	 * selected is an index into INPUT_TABLE, and the branch taken depends on that entry's code.
	 * This needs settings from onCreateView; a call before that only logs the failure.
	 */
	public final void onButtonPressed(int selected){
		try {
			boolean restart_activity=true;
			int t=RemoteConstants.INPUT_TABLE[selected].code;

			// This runs before any navigation, for every code.
			mainActivity.refreshService();

			if(t==41){
				if(settings.favoritesSetting.equals("FAVORITES5"))	{
					mainActivity.openPresetSelect();
				}	else	{					
					mainActivity.openValueSelect(101);
				}
			}	else if(t==40)	{
				mainActivity.openValueSelect(100);
			}	else if(t==30)	{
				mainActivity.openInputSelect(40);
			}	else	{

				// Channel and player keys go to the main page's handler, which sends them.
				if(t==22 || t==23) BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[selected].key, mainActivity.getMainFragment().handler, 0);
				// These codes stay on the current page instead of reloading the main page.
				if(t==27 || t==32) {
					BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[selected].key, mainActivity.getMainFragment().handler, 0);
					restart_activity=false;
				}
				if(t==24){
					mainActivity.openSettings();
				}	else if (t==29){
					mainActivity.openSoundSettings();	
				}	else  if (t==25){
					mainActivity.openSound();	
				}	else  if (t==31){
					mainActivity.openZoneSettings();	
				}	else {
					// Codes 22 and 23, and any code not handled above, reload the main page.
					if(restart_activity)mainActivity.selectMainPage(true);
				}
			}
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF005" + e);}
	}	
	
	/**
	 * Each entry's key is written into the shared INPUT_TABLE, so DetailHandler can map a button
	 * message back to a table index. The BBn_ prefix of each key matches the prefix given to that
	 * ButtonView. Any exception stops labelling at that point and leaves the later buttons
	 * unlabelled.
	 */
	private void setButtonLabels (ButtonView button1,ButtonView button2,ButtonView button3,ButtonView button4)	{
		try	{
			int index;
			if(button1==null) button1=(ButtonView)this.getView().findViewById(1000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 22);
			button1.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB1_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 23);
			button1.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB1_BUTTON_2";

			if(button2==null) button2=(ButtonView)this.getView().findViewById(2000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 25);
			button2.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 27);
			button2.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 32);
			button2.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 2);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_3";

			if(button3==null) button3=(ButtonView)this.getView().findViewById(3000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 41);
			button3.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 40);
			button3.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 30);
			button3.setButtonText(RemoteConstants.INPUT_TABLE[index].label,2);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_3";

			if(button4==null) button4=(ButtonView)this.getView().findViewById(4000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 29);
			button4.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 31);
			button4.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 1);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 24);
			button4.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 2);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_3";
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002B" + e);}
	}
	
	/**
	 * With a null argument the header is found by id, which needs the fragment view to exist. When
	 * colorHeaders is off, every header gets translucent black whatever the theme.
	 */
	public final void setHeaderColors(HeaderView headerview1,HeaderView headerview2,HeaderView headerview3,HeaderView headerview4,boolean active)	{
		try	{
			// pure primary colours are replaced by softer shades
			int bColor=AppState.themeColor;
			// Keep these replacements identical to setButtonColors so headers and buttons share
			// the same shade.
			if(bColor==Color.BLUE) bColor=0xff5959ff;
			if(bColor==Color.GREEN) bColor=0xff32bf32;
			if(bColor==Color.RED) bColor=0xffcf2c2c;
			if(!AppState.colorHeaders) bColor=0x88000000;
			
			if(headerview1==null) headerview1=(HeaderView)this.getView().findViewById(100);
			headerview1.setBackColor(bColor,active);	
			headerview1.colored=AppState.colorHeaders;

			if(headerview2==null) headerview2=(HeaderView)this.getView().findViewById(200);
			headerview2.setBackColor(bColor,active);	
			headerview2.colored=AppState.colorHeaders;

			if(headerview3==null) headerview3=(HeaderView)this.getView().findViewById(300);
			headerview3.setBackColor(bColor,active);	
			headerview3.colored=AppState.colorHeaders;
			
			if(headerview4==null) headerview4=(HeaderView)this.getView().findViewById(400);
			headerview4.setBackColor(bColor,active);	
			headerview4.colored=AppState.colorHeaders;
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002A" + e);}
	}

	/**
	 * Null arguments are resolved by id, as in setHeaderColors. Unlike headers, buttons always use
	 * the theme colour.
	 */
	public final void setButtonColors(ButtonView button1,ButtonView button2,ButtonView button3,ButtonView button4,boolean active)	{
		try	{
			// pure primary colours are replaced by softer shades
			int bColor=AppState.themeColor;
			if(bColor==Color.BLUE) bColor=0xff5959ff;
			if(bColor==Color.GREEN) bColor=0xff32bf32;
			if(bColor==Color.RED) bColor=0xffcf2c2c;
			
			if(button1==null) button1=(ButtonView)this.getView().findViewById(1000);
			button1.setActiveColor(bColor,active);	
			
			if(button2==null) button2=(ButtonView)this.getView().findViewById(2000);
			button2.setActiveColor(bColor,active);	
			
			if(button3==null) button3=(ButtonView)this.getView().findViewById(3000);
			button3.setActiveColor(bColor,active);	

			if(button4==null) button4=(ButtonView)this.getView().findViewById(4000);
			button4.setActiveColor(bColor,active);	

		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002B" + e);}
	}
}
