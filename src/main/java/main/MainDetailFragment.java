/*
 * Builds the detail page and routes its button presses. onCreateView stacks four header and
 * button-row pairs in a vertical column, gives them fixed view ids, then colours and labels them.
 * setButtonLabels writes a key into each INPUT_TABLE entry it labels, so the shared table links
 * the rows' keys to entries. DetailHandler, given to the rows through the handler field, matches
 * incoming text against those keys and calls onButtonPressed with the entry's index.
 * onButtonPressed either opens another screen through MainActivity or forwards the key to the main
 * fragment's handler, which matches it against the same table.
 */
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
import select.ValueSelectActivity;

public class MainDetailFragment extends Fragment {


	private int selectedIndex=-1;
	public DeviceEntry pageState=new DeviceEntry();
	private AppState settings;
	public MainActivity mainActivity=null;
	public ButtonView activeButton=null;

	/**
	 * Passed to all four ButtonView rows built in onCreateView; as a DetailHandler bound to this
	 * fragment, text posted to it ends in onButtonPressed.
	 */
	public Handler handler =  new DetailHandler(this);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returned as null if any step below throws; the error is logged as RDF002.
		RelativeLayout layout=null;
		try	{
			// The host must be a MainActivity: its settings are kept for onButtonPressed, and a
			// host of another type fails the cast, so no view is built.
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


			// Widths are fractions. The height fractions are converted by
			// ButtonView.computeHeightRatio against the display width, and the header height is
			// then cut to 90 percent.
			float button_width=0.98f;
			float button_height=0.18f;
			float header_width=0.98f;
			float header_height=HeaderView.relation;
			button_height=ButtonView.computeHeightRatio( BaseFunctionsData.display_width,button_height);
			header_height=ButtonView.computeHeightRatio( BaseFunctionsData.display_width,header_height)*0.9f;

			HeaderView tunerHeader=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_tuner));	
			// The ids 100 to 400 for headers and 1000 to 4000 for button rows are how
			// setHeaderColors, setButtonColors and setButtonLabels find the views when passed
			// null, so they must stay unique and unchanged.
			tunerHeader.setId(100);
			col.addView(tunerHeader);
				
			// In setButtonLabels, tunerButtons gets two labels and the other buttons get three,
			// matching the last argument here.
			ButtonView tunerButtons=new ButtonView(mainActivity,button_width,button_height,"BB1_",handler,2);
			tunerButtons.backgroundColor=0xff808080;
			tunerButtons.setId(1000);
			col.addView(tunerButtons);

			HeaderView streamHeader=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_stream));		
			streamHeader.setId(200);
			col.addView(streamHeader);
				
			ButtonView streamButtons=new ButtonView(mainActivity,button_width,button_height,"BB2_",handler,3);
			streamButtons.backgroundColor=0xff808080;
			streamButtons.setId(2000);
			col.addView(streamButtons);

			HeaderView inputHeader=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_input));
			inputHeader.setId(300);
			col.addView(inputHeader);
				
			ButtonView inputButtons=new ButtonView(mainActivity,button_width,button_height,"BB3_",handler,3);
			inputButtons.backgroundColor=0xff808080;
			inputButtons.setId(3000);
			col.addView(inputButtons);
				
			HeaderView settingHeader=new HeaderView(mainActivity,header_width,header_height,mainActivity.getString(R.string.header_setting));
			settingHeader.setId(400);
			col.addView(settingHeader);
				
			ButtonView settingButtons=new ButtonView(mainActivity,button_width,button_height,"BB4_",handler,3);
			settingButtons.backgroundColor=0xff808080;
			settingButtons.setId(4000);
			col.addView(settingButtons);

			// The views are passed directly here because getView() still returns null until
			// onCreateView has returned.
			setHeaderColors(tunerHeader, streamHeader, inputHeader, settingHeader, false);
			setButtonColors(tunerButtons, streamButtons, inputButtons, settingButtons, false);
			setButtonLabels(tunerButtons, streamButtons, inputButtons, settingButtons);

			
		} catch (Exception e) {
			Log.e("REMOTECONTROL","RDF002" + e);
			layout=null;
		}
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try	{
			super.onSaveInstanceState(savedInstanceState);
			// Marks the fragment as visible to the user whenever its state is saved; an exception
			// here is logged rather than propagated.
			setUserVisibleHint(true);
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF007" + e);}
	}
	
	
	/**
	 * selected is an INPUT_TABLE index from DetailHandler, and the entry's code picks the action
	 * after the dimming is reset. For example, code 25 calls openSound and leaves the page as it
	 * is. Code 22 forwards the key to the main fragment and then calls selectMainPage(true). Any
	 * code not listed only returns to the main page.
	 */
	public final void onButtonPressed(int selected){
		try {
			boolean showMainPage=true;
			int code=RemoteConstants.INPUT_TABLE[selected].code;

			mainActivity.resetDimming();

			if(code==41){
				// Only the exact setting FAVORITES5 opens the preset picker; any other value uses
				// the value picker in favourite mode.
				if(settings.favoritesSetting.equals("FAVORITES5"))	{
					mainActivity.openPresetSelect();
				}	else	{					
					mainActivity.openValueSelect(ValueSelectActivity.MODE_FAVORITE);
				}
			}	else if(code==40)	{
				mainActivity.openValueSelect(ValueSelectActivity.MODE_SOUND_PRESET);
			}	else if(code==30)	{
				mainActivity.openInputSelect(MainActivity.REQUEST_INPUT_SELECT);
			}	else	{

				// Channel and player keys go to the main page's handler, which sends them.
				if(code==22 || code==23) BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[selected].key, mainActivity.getMainFragment().handler, 0);
				// These codes stay on the current page instead of reloading the main page.
				if(code==27 || code==32) {
					BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[selected].key, mainActivity.getMainFragment().handler, 0);
					showMainPage=false;
				}
				if(code==24){
					mainActivity.openSettings();
				}	else if (code==29){
					mainActivity.openSoundSettings();	
				}	else  if (code==25){
					mainActivity.openSound();	
				}	else  if (code==31){
					mainActivity.openZoneSettings();	
				}	else {
					if(showMainPage)mainActivity.selectMainPage(true);
				}
			}
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF005" + e);}
	}	
	
	/**
	 * Labels each row from the INPUT_TABLE entries found by ButtonLookup.indexOfId. Each entry it
	 * labels gets a key made of the row's prefix and a 1-based slot number; for example, the entry
	 * found for 23 is shown in slot 1 of the first row and keyed BB1_BUTTON_2. The table is
	 * shared, so these keys overwrite the entries' keys for every reader, MainFragmentHandler
	 * included. A null row argument is looked up by id in the fragment's view. If any step throws,
	 * labelling stops at that point and the error is logged.
	 */
	private void setButtonLabels (ButtonView tunerButtons,ButtonView streamButtons,ButtonView inputButtons,ButtonView settingButtons)	{
		try	{
			int index;
			if(tunerButtons==null) tunerButtons=(ButtonView)this.getView().findViewById(1000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 22);
			tunerButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB1_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 23);
			tunerButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB1_BUTTON_2";

			if(streamButtons==null) streamButtons=(ButtonView)this.getView().findViewById(2000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 25);
			streamButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 27);
			streamButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 32);
			streamButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 2);
			RemoteConstants.INPUT_TABLE[index].key="BB2_BUTTON_3";

			if(inputButtons==null) inputButtons=(ButtonView)this.getView().findViewById(3000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 41);
			inputButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 40);
			inputButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label,1);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 30);
			inputButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label,2);
			RemoteConstants.INPUT_TABLE[index].key="BB3_BUTTON_3";

			if(settingButtons==null) settingButtons=(ButtonView)this.getView().findViewById(4000);
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 29);
			settingButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 0);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_1";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 31);
			settingButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 1);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_2";
			index=ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 24);
			settingButtons.setButtonText(RemoteConstants.INPUT_TABLE[index].label, 2);
			RemoteConstants.INPUT_TABLE[index].key="BB4_BUTTON_3";
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002B" + e);}
	}
	
	/**
	 * The header colour is the theme colour, with pure blue, green and red swapped for the shades
	 * below. When colorHeaders is off, every header gets the fixed 0x88000000 instead. A null
	 * header is looked up by its id, 100 to 400, in the fragment's view. If that view is missing,
	 * the exception is logged as RDF002A and the headers after it keep their colours.
	 */
	public final void setHeaderColors(HeaderView tunerHeader,HeaderView streamHeader,HeaderView inputHeader,HeaderView settingHeader,boolean active)	{
		try	{
			// pure primary colours are replaced by softer shades
			int bColor=AppState.themeColor;
			if(bColor==Color.BLUE) bColor=0xff5959ff;
			if(bColor==Color.GREEN) bColor=0xff32bf32;
			if(bColor==Color.RED) bColor=0xffcf2c2c;
			if(!AppState.colorHeaders) bColor=0x88000000;
			
			if(tunerHeader==null) tunerHeader=(HeaderView)this.getView().findViewById(100);
			tunerHeader.setBackColor(bColor,active);	
			tunerHeader.colored=AppState.colorHeaders;

			if(streamHeader==null) streamHeader=(HeaderView)this.getView().findViewById(200);
			streamHeader.setBackColor(bColor,active);	
			streamHeader.colored=AppState.colorHeaders;

			if(inputHeader==null) inputHeader=(HeaderView)this.getView().findViewById(300);
			inputHeader.setBackColor(bColor,active);	
			inputHeader.colored=AppState.colorHeaders;
			
			if(settingHeader==null) settingHeader=(HeaderView)this.getView().findViewById(400);
			settingHeader.setBackColor(bColor,active);	
			settingHeader.colored=AppState.colorHeaders;
		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002A" + e);}
	}

	/**
	 * Uses the same shade mapping as setHeaderColors but without the colorHeaders override,
	 * applied as each row's active colour. Null rows are looked up by ids 1000 to 4000, and
	 * failures are logged under the same tag as setButtonLabels.
	 */
	public final void setButtonColors(ButtonView tunerButtons,ButtonView streamButtons,ButtonView inputButtons,ButtonView settingButtons,boolean active)	{
		try	{
			// pure primary colours are replaced by softer shades
			int bColor=AppState.themeColor;
			if(bColor==Color.BLUE) bColor=0xff5959ff;
			if(bColor==Color.GREEN) bColor=0xff32bf32;
			if(bColor==Color.RED) bColor=0xffcf2c2c;
			
			if(tunerButtons==null) tunerButtons=(ButtonView)this.getView().findViewById(1000);
			tunerButtons.setActiveColor(bColor,active);	
			
			if(streamButtons==null) streamButtons=(ButtonView)this.getView().findViewById(2000);
			streamButtons.setActiveColor(bColor,active);	
			
			if(inputButtons==null) inputButtons=(ButtonView)this.getView().findViewById(3000);
			inputButtons.setActiveColor(bColor,active);	

			if(settingButtons==null) settingButtons=(ButtonView)this.getView().findViewById(4000);
			settingButtons.setActiveColor(bColor,active);	

		} catch (Exception e) {Log.e("REMOTECONTROL","RDF002B" + e);}
	}
}
