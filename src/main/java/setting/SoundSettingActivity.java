/*
 * Shows and changes six sound settings of a connected device. onCreate registers m_Handler for
 * listening, dispatches the sound status query through the shared m_Command, then builds a
 * one-column or two-column layout from addSettingRow rows. Status text lives in
 * m_AppData.remoteState: queryAllOnce paints every row once and refreshAllStatus repaints only
 * flagged keys, both through setButtonState for on/off switches and applyStatus for values. User
 * actions arrive through toggleSetting, adjustDelay and openSelectorGuarded; the selector returns
 * its choice in m_AppData.selectedValue, which onActivityResult turns into a device command or, in
 * demo mode, a label change.
 */
package setting;

import static com.taldeno.basefunctions.BaseFunctions.contains;
import static com.taldeno.basefunctions.BaseFunctions.substringBetween;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.basefunctions.DividerView;
import com.taldeno.basefunctions.HeaderView;
import com.taldeno.basefunctions.SetButtonView;
import com.taldeno.remotecontrol.R;

import common.AppState;
import common.PocketApp;

import app.button.RadioReplyParser;
import app.button.RemoteConstants;

import app.telnet.DeviceEntry;
import app.telnet.RemoteControl;

import select.ValueSelectActivity;

import views.ValButtonView;

/**
 * Screen for six sound settings of the connected device. Button states are read from
 * m_AppData.remoteState using numeric keys: 100 to 103 hold on/off states and 104 to 107 hold the
 * selected values.
 */
public class SoundSettingActivity extends FragmentActivity
{
	/**
	 * Indices 0 to 5 address m_SetButtons, m_Buttons, m_ValueButtons and SETTING_NAMES alike, so
	 * SETTING_NAMES must keep this order; SETTING_COUNT sizes the three view arrays.
	 */
	public static final int RESTORER	= 0;
	public static final int SUBWOOFER	= 1;

	public static final int DYNEQ		= 2;
	public static final int DYN_VOLUME	= 3;
	public static final int SURROUND	= 4;
	public static final int DELAY		= 5;
	public static final int SETTING_COUNT		= 6;
	
	/**
	 * Each name plus an underscore is handed to that row's views together with m_Handler.
	 */
	public static final String[] SETTING_NAMES	={ "RESTORER","SUBWOOFER", "DYNEQ", "DYNVOLUME", "SURROUND", "DELAY"};

	
	/**
	 * Request code for the value selector; onActivityResult ignores a choice under any other code
	 * but still clears m_sel_is_open.
	 */
	private static final int REQUEST_SELECT		= 10;

	public AppState m_AppData							= null;
	/**
	 * Only rows with an on/off switch fill this, so the SURROUND and DELAY entries stay null.
	 * Status 0 means on and 1 means off.
	 */
	public SetButtonView[] m_SetButtons					= new SetButtonView[SETTING_COUNT];
	
	/**
	 * Value buttons for every row except DELAY; m_Buttons[DELAY] stays null.
	 */
	public ButtonView[] m_Buttons						= new ButtonView[SETTING_COUNT];
	/**
	 * Only the DELAY entry is filled; it shows its number in label slot 2, followed by the ms
	 * suffix.
	 */
	public ValButtonView[] m_ValueButtons				= new ValButtonView[SETTING_COUNT];
	/**
	 * Row index the open selector edits, stored by openValueSelect and read back in
	 * onActivityResult.
	 */
	private int selected_setting						= 0;

	/**
	 * One request object reused for every query and command; sendCommand and sendQuery overwrite
	 * its fields before each dispatch.
	 */
	public DeviceEntry m_Command						= new DeviceEntry("");

	/**
	 * Cleared by the first queryAllOnce or by any refreshAllStatus, after which queryAllOnce does
	 * nothing.
	 */
	private boolean m_do_init_all						= true;
	/**
	 * Set when the selector opens and cleared in onActivityResult, so repeated taps open only one
	 * selector.
	 */
	private boolean m_sel_is_open						= false;
	
	public final Handler m_Handler = new SoundSettingHandler(this);
	
	
	/**
	 * Reads the reply text stored at key setting and sets the switch at index to 1 when it
	 * contains OFF, else 0. The on branch enables the value button and, for DYN_VOLUME and
	 * RESTORER, fills its label; the off branch disables it and shows OFF. Callers pass only the
	 * four switch rows, because m_SetButtons is null for SURROUND and DELAY and the resulting
	 * exception would only be logged.
	 */
	private void setButtonState(int setting, int index)
	{								
		int state	= 0;
		
		try
		{		
			String status			= m_AppData.remoteState.getName(setting);			
			state					= contains(status, "OFF") ? 1 : 0;
			m_SetButtons[index].setStatus(state);
					
			if (m_SetButtons[index].status == 0)
			{
				// DYNEQ and SUBWOOFER keep their previous label here; their text comes from
				// applyStatus(104) and applyStatus(105).
				m_Buttons[index].setActive(true);
				
				if (index == DYN_VOLUME)
				{
					// The first code found in the text picks the level name; the code and level
					// tables share indices, and with no match the label is left unchanged.
					for (int step=0;step < ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS.length;step++)
					{
						if (contains(status, ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES[step]))
						{
							m_Buttons[index].setButtonText(ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS[step]);
							break;
						}
					}
				}
				
				if (index == RESTORER)
				{
					// These checks are not exclusive, so if several mode words occur the last one
					// checked sets the label.
					if (contains(status, "MODE1"))
						m_Buttons[index].setButtonText(ValueSelectActivity.MODE_NAMES[0]);
					if (contains(status, "MODE2"))
						m_Buttons[index].setButtonText(ValueSelectActivity.MODE_NAMES[1]);
					if (contains(status, "MODE3"))
						m_Buttons[index].setButtonText(ValueSelectActivity.MODE_NAMES[2]);
				}
			}
			else
			{
				m_Buttons[index].setActive(false);
				m_Buttons[index].setButtonText("OFF");
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA005"+e);
		}
	}
	
	
	

	
	
	/**
	 * Appends a bold label, a divider and a control panel to parent for one setting and stores the
	 * created views in the matching array slots. For a width of 1000 px, a switch row gets a 400
	 * px switch slot on the left and a 600 px value slot on the right, while SURROUND and DELAY
	 * get a single centred 1000 px button. Any exception is logged and can leave the row partly
	 * built.
	 */
	private void addSettingRow(int setting, String label,LinearLayout parent, int width)
	{
		try
		{
			boolean large_element		= false;
			
			// surround mode and delay use the full row width without an on/off switch
			if (setting == SURROUND)
				large_element			= true;
			if (setting == DELAY)
				large_element			= true;
			
			int switch_width			= (int)(width * 0.4f);
			int value_width				= (int)(width * 0.6f);
			int el_width				= large_element ? width : value_width;
			
			float scale_fact			= ButtonView.computeHeightRatio(width,0.18f);			
			// Row height is 90% of width*scale_fact, and 110% with the landscape setting.
			int el_height				= (int)(width*scale_fact*0.90f);								
										if (BaseFunctionsData.landscape)
											el_height			=(int)(width*scale_fact*1.1f);
			
			TextView label_view			= new TextView(this);
			label_view.setText(label);
			label_view.setTypeface(Typeface.DEFAULT_BOLD);
			label_view.setTextColor(0xddFFFFFF);
			label_view.setPadding(BaseFunctions.scaleToInt(10), 0, 0, 0);						
			
			float sz					= label_view.getTextSize();
			// Label text is enlarged from its default size: 1.8 times on large screens, 1.4 times
			// otherwise.
			float largefont				= BaseFunctions.isLargeScreen() ? 1.8f : 1.4f;
			label_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sz*largefont);
			
			
			LinearLayout.LayoutParams lp_label	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);									
			lp_label.setMargins(0, 0, 0, 0);
			label_view.setLayoutParams(lp_label);
			
			parent.addView(label_view);
			
			DividerView sep		= new DividerView(this, width, width*0.02f,width*0.002f);
			parent.addView(sep);
			
			
			RelativeLayout panel			= new RelativeLayout(this);
			panel.setGravity(Gravity.CENTER);	
			panel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
	
			if (large_element == false)
			{
				// The switch is drawn at 95% of its slot width, e.g. 380 px in a 400 px slot,
				// leaving a small gap.
				m_SetButtons[setting] = new SetButtonView(this, (int)(switch_width*0.95f), el_height, SETTING_NAMES[setting]+"_",m_Handler);																	
				m_SetButtons[setting].backgroundColor = 0xff808080;
				m_SetButtons[setting].setButtonText(R.string.set_btn_on, R.string.set_btn_off);								
															
				RelativeLayout.LayoutParams lp_btn = new RelativeLayout.LayoutParams(switch_width, LayoutParams.WRAP_CONTENT);									
									
				lp_btn.setMargins(0, 0, BaseFunctions.scaleToInt(30), 0);
				lp_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp_btn.addRule(RelativeLayout.CENTER_VERTICAL);
				m_SetButtons[setting].setLayoutParams(lp_btn);									
				panel.addView(m_SetButtons[setting]);										
			}								
			
			
			
			if (setting == DELAY)
			{				
				// large_element is always true for DELAY, so this button takes the full row width
				// and is centred.
				m_ValueButtons[setting] = new ValButtonView(this, large_element ? (float)el_width : (int)(value_width*0.95f), el_height, SETTING_NAMES[setting]+"_",m_Handler);																	
				m_ValueButtons[setting].backgroundColor = 0xff808080;
				m_ValueButtons[setting].valueText=" ms";
				m_ValueButtons[setting].enable();
				
				
				RelativeLayout.LayoutParams lp_btn = new RelativeLayout.LayoutParams(el_width, LayoutParams.WRAP_CONTENT);									
									
				lp_btn.setMargins(large_element ? 0 : BaseFunctions.scaleToInt(30), 0, 0, 0);
				lp_btn.addRule(large_element ?RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_RIGHT);
				lp_btn.addRule(RelativeLayout.CENTER_VERTICAL);
				m_ValueButtons[setting].setLayoutParams(lp_btn);									
				panel.addView(m_ValueButtons[setting]);									
			}			
			else
			{
				// Starts inactive; setButtonState or applyStatus enables it once status has been
				// read.
				m_Buttons[setting] = new ButtonView(this, large_element ? (float)el_width : (int)(value_width*0.95f), el_height, SETTING_NAMES[setting]+"_",m_Handler,1);																	
				m_Buttons[setting].backgroundColor = 0xff808080;
				m_Buttons[setting].setButtonText(R.string.setting_selection);
				m_Buttons[setting].setActive(false);
				
				
				RelativeLayout.LayoutParams lp_btn = new RelativeLayout.LayoutParams(el_width, LayoutParams.WRAP_CONTENT);									
									
				lp_btn.setMargins(large_element ? 0 : BaseFunctions.scaleToInt(30), 0, 0, 0);
				lp_btn.addRule(large_element ?RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_RIGHT);
				lp_btn.addRule(RelativeLayout.CENTER_VERTICAL);
				m_Buttons[setting].setLayoutParams(lp_btn);									
				panel.addView(m_Buttons[setting]);									
			}
		
			parent.addView(panel);
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA012"+e);
		}
	}
	
	
	/**
	 * Sends one command text through the shared m_Command with active set to false. Without a
	 * responseReader nothing is dispatched and no error is logged.
	 */
	private void sendCommand(String command)
	{
		try
		{
			if (m_AppData.responseReader != null)
			{
				m_Command.active		= false;
				m_Command.name			= command;
				RadioReplyParser.dispatchRequest(m_Command, m_AppData);							
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA010"+e);
		}
		
	}	
	
	
	
	/**
	 * Requests the whole sound status set by marking m_Command active and pointing it at
	 * DeviceEntry.soundCommands; onCreate performs the same steps inline.
	 */
	private void sendQuery()
	{
		try
		{
			if (m_AppData.responseReader != null)
			{			
				m_Command.active		= true;
				m_Command.commands		= DeviceEntry.soundCommands;
				RadioReplyParser.dispatchRequest(m_Command, m_AppData);
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA009"+e);
		}
	}
	
	
	/**
	 * Updates one value button from the reply text stored under keys 104 to 107. Other keys change
	 * nothing, and a subwoofer reply that cannot be parsed is only logged.
	 */
	private void applyStatus(int setting)
	{
		try
		{
			String data										= m_AppData.remoteState.getName(setting);
			
			if (setting == 107)
			{								
				// Delay text is cut from the reply with substringBetween and placed in label slot
				// 2, before the ms suffix.
				m_ValueButtons[DELAY].enable();
				m_ValueButtons[DELAY].setButtonText(substringBetween(data, "PSDELAY ", ""),2);									
			}
			else if (setting == 106)
			{
				// Surround has no switch, so any surround reply activates its button. Every
				// keyword check runs, so when several occur the last one in this list decides the
				// label.
				m_Buttons[SURROUND].setActive(true);
				
				if (contains(data, "CINEMA"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[0]);
				if (contains(data, "MUSIC"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[1]);
				if (contains(data, "GAME"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[2]);
				if (contains(data, "DIRECT"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[3]);
				if (contains(data, "PURE"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[4]);
				if (contains(data, "STEREO"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[5]);
				if (contains(data, "DOLBY"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[6]);
				if (contains(data, "DTS"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[7]);
				if (contains(data, "ROCK"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[8]);
				if (contains(data, "JAZZ"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[9]);
				if (contains(data, "MATRIX"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[10]);
				if (contains(data, "VIRTUAL"))
					m_Buttons[SURROUND].setButtonText(ValueSelectActivity.SOUND_MODES[11]);								
			}
			else if (setting == 104)
			{
				// The first equalizer code found picks the label; EQ_MODE_CODES and EQ_MODES share
				// indices.
				for (int step=0;step < ValueSelectActivity.EQ_MODES.length;step++)
				{
					if (contains(data, ValueSelectActivity.EQ_MODE_CODES[step]))
					{
						m_Buttons[DYNEQ].setButtonText(ValueSelectActivity.EQ_MODES[step]);
						break;
					}
				}
			}
			else if (setting == 105)
			{
				// subwoofer level is reported with an offset of 50
				float vol=Float.parseFloat(data)-50.f;
								
				// Levels map to TONE_LEVELS_EVEN_STEP in 2-unit bands. A reply of 56 gives 6, not
				// above 6 but above 4, so index 3; 50 gives index 6; 45 gives -5, index 9; 38
				// gives -12, index 12. These indices match the CVSW values onActivityResult sends,
				// 62 minus twice the index.
				if (vol > 10.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[0]);
				else if (vol > 8.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[1]);
				else if (vol > 6.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[2]);
				else if (vol > 4.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[3]);
				else if (vol > 2.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[4]);
				else if (vol > 0.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[5]);
				else if (vol == 0.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[6]);		
				
				else if (vol < -10.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[12]);
				else if (vol < -8.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[11]);
				else if (vol < -6.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[10]);
				else if (vol < -4.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[9]);
				else if (vol < -2.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[8]);
				else if (vol < 0.0f)
					m_Buttons[SUBWOOFER].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[7]);										
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA004"+e);
		}
	}
	
	
		
	/**
	 * Builds the portrait screen: one scrolling column holding the header and all six rows at full
	 * display width. With a 1080 px display the side padding is 21 px on each side. The content
	 * view is set only after every row has been added.
	 */
	private void buildPhoneLayout()
	{
		try
		{
			int width				= BaseFunctionsData.display_width;
			float margin_rel		= 0.02f;
			
			int h_i_margin			= (int)(width*margin_rel);
			
			RelativeLayout mainPanel = new RelativeLayout(this);
			mainPanel.setGravity(Gravity.CENTER);
			mainPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mainPanel.setBackgroundResource(R.drawable.tile_back);
			
			ScrollView scrollView	= new ScrollView(this);		
			LinearLayout.LayoutParams lp_main	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);									
			lp_main.setMargins(0, 0, 0, 0);
			scrollView.setLayoutParams(lp_main);
			mainPanel.addView(scrollView);
						
			
			LinearLayout linLayout	= new LinearLayout(this);
			linLayout.setOrientation(LinearLayout.VERTICAL);
			linLayout.setPadding(h_i_margin, 0, h_i_margin, 0);
			linLayout.setGravity(Gravity.CENTER);
			// Keep-screen-on is set only in this layout, not in the two-column one.
			linLayout.setKeepScreenOn(true);
			linLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));			
			scrollView.addView(linLayout);		
			

			float btn_rel			= 0.98f;								
			float header_height	= ButtonView.computeHeightRatio(BaseFunctionsData.display_width, HeaderView.relation) *0.9f;
			
			HeaderView header		= new HeaderView(this, btn_rel, header_height,getString(R.string.audio_setting));
			// 0x88 << 24 is 0x88000000: black with alpha 0x88, roughly half transparent.
			header.backgroundColor			= 0x88 << 24; 
			linLayout.addView(header);
			
			addSettingRow(SURROUND,"Surround Mode",linLayout,width);
			addSettingRow(DYNEQ,"Dynamic Equalizer",linLayout,width);
			addSettingRow(DYN_VOLUME,"Dynamic Volume",linLayout,width);
			addSettingRow(SUBWOOFER,"Subwoofer",linLayout,width);
			addSettingRow(RESTORER,"Restorer",linLayout,width);
			addSettingRow(DELAY,"Delay",linLayout,width);

			setContentView(mainPanel);			
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA011"+e);
		}
	}

	
	
	/**
	 * Stores which setting is being edited, for onActivityResult. selectedValue is reset to -1 so
	 * that a selector closed without a choice sends nothing. The choice comes back through
	 * m_AppData, not the result Intent.
	 */
	private void openValueSelect(int setting)
	{
		try
		{
			selected_setting				= setting;
			m_AppData.selectedValue			= -1;
			Intent intent 					= new Intent(SoundSettingActivity.this, ValueSelectActivity.class);
			intent.putExtra("MODE", selected_setting);
			startActivityForResult(intent,REQUEST_SELECT);		
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA013"+e);
		}
	}

	
/**
 * Builds the landscape screen: the header stays fixed above a scroll view holding three rows per
 * column, each column 47% of the display width, e.g. 601 px on a 1280 px display. Surround,
 * equalizer and dynamic volume go left; subwoofer, restorer and delay go right.
 */
private void buildTabletLayout()
{
	try
	{
		float margin_rel		= 0.015f;
		int width				= BaseFunctionsData.display_width;
		
		// 1.5% of the width, e.g. 19 px on 1280 px, used as top padding of the panel and of both
		// columns.
		int h_i_margin			= (int)(width*margin_rel);
		
		LinearLayout mainPanel	= new LinearLayout(this);
		mainPanel.setOrientation(LinearLayout.VERTICAL);
		mainPanel.setGravity(Gravity.CENTER);
		mainPanel.setPadding(0, h_i_margin, 0, 0);
		LinearLayout.LayoutParams lp_main	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);									
		lp_main.setMargins(0, 0, 0, 0);
		mainPanel.setLayoutParams(lp_main);

		mainPanel.setBackgroundResource(R.drawable.tile_back);


		float btn_rel			= 0.98f;
		float header_height	= ButtonView.computeHeightRatio(BaseFunctionsData.display_width, HeaderView.relation) *0.9f;

		HeaderView header		= new HeaderView(this, btn_rel, header_height,getString(R.string.audio_setting));
		header.backgroundColor			= 0x88 << 24; 
		mainPanel.addView(header);
		
		
		ScrollView scrollView	= new ScrollView(this);		
		LinearLayout.LayoutParams lp_scroll	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);									
		lp_scroll.setMargins(0, 0, 0, 0);
		scrollView.setLayoutParams(lp_scroll);
		mainPanel.addView(scrollView);


		LinearLayout linLayout	= new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.setPadding(0, 0, 0, 0);
		linLayout.setGravity(Gravity.CENTER);
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));			
		scrollView.addView(linLayout);		

		
		// two columns side by side
		int column_width			= (int)(BaseFunctionsData.display_width*0.47f);
		
		LinearLayout leftColumn	= new LinearLayout(this);
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		leftColumn.setPadding(0, h_i_margin, 0, 0);
		LinearLayout.LayoutParams lp_left	= new LinearLayout.LayoutParams(column_width, LayoutParams.MATCH_PARENT);									
		lp_left.setMargins(0, 0, 0, 0);
		leftColumn.setLayoutParams(lp_left);
		linLayout.addView(leftColumn);
		
		LinearLayout rightColumn	= new LinearLayout(this);
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		rightColumn.setPadding(0, h_i_margin, 0, 0);
		LinearLayout.LayoutParams lp_right	= new LinearLayout.LayoutParams(column_width, LayoutParams.MATCH_PARENT);									
		lp_right.setMargins(0, 0, 0, 0);
		rightColumn.setLayoutParams(lp_right);
		linLayout.addView(rightColumn);		
						    
		
		addSettingRow(SURROUND,"Surround Mode",leftColumn,column_width);
		addSettingRow(DYNEQ,"Dynamic Equalizer",leftColumn,column_width);
		addSettingRow(DYN_VOLUME,"Dynamic Volume",leftColumn,column_width);
		
		addSettingRow(SUBWOOFER,"Subwoofer",rightColumn,column_width);
		addSettingRow(RESTORER,"Restorer",rightColumn,column_width);
		addSettingRow(DELAY,"Delay",rightColumn,column_width);
		
		
		setContentView(mainPanel);			
	}
	catch (Exception e)
	{
		Log.e("REMOTECONTROL","SSA011"+e);
	}
}

/**
 * Ends the screen; onDestroy then switches listening off.
 */
private void closeScreen()
{
	finish();

}

/**
 * Paints every row from remoteState once: the first call reads the four switch states, then the
 * delay, surround, equalizer and subwoofer values. Later calls, and any call after
 * refreshAllStatus, do nothing. The values are applied after the switches, so applyStatus(104) and
 * applyStatus(105) write their labels last and can replace an OFF label set by setButtonState.
 */
public final void queryAllOnce()
{	
	try
	{
		if (m_do_init_all)
		{
			m_do_init_all		= false;
			
			
			setButtonState(100, DYNEQ);				
			setButtonState(101, DYN_VOLUME);
			setButtonState(102, RESTORER);				
			setButtonState(103, SUBWOOFER);			
			
			applyStatus(107);				
			applyStatus(106);			
			applyStatus(104);
			applyStatus(105);
		}

	}
	catch (Exception e)
	{
		Log.e("REMOTECONTROL","SSA002"+e);
	}	
	
}


	/**
	 * Flips the on/off switch of row idx. Status 0 (on) plays feedback 4 and turns the setting
	 * off; status 1 plays feedback 3 and turns it on. Outside demo mode the switch is not changed
	 * here and only the command is sent, with RESTORER switched on as MODE1 and DYN_VOLUME as the
	 * third entry of its command table. An idx of SURROUND or DELAY hits a null switch and is only
	 * logged.
	 */
	public final void toggleSetting(int idx)
	{
		try
		{	
			m_AppData.playFeedback(m_SetButtons[idx].status == 0 ? 4 : 3);
			
			boolean on	=(m_SetButtons[idx].status == 0);
							
			// in demo mode only the display is switched
			if (m_AppData.demoMode)
			{
				m_SetButtons[idx].setStatus(on ? 1 : 0);
				m_Buttons[idx].setActive(m_SetButtons[idx].status == 0);
			}
			else
			{			
				if (idx == DYNEQ)
					sendCommand(on ? "PSDYNEQ OFF" : "PSDYNEQ ON");		
				else if (idx == RESTORER)
					sendCommand(on ? "PSRSTR OFF" : "PSRSTR MODE1");
				else if (idx == SUBWOOFER)
					sendCommand(on ? "PSSWR OFF" : "PSSWR ON");
				else if (idx == DYN_VOLUME)
					sendCommand(on ? "PSDYNVOL OFF" : ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS[2]);
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA006"+e);
		}		
	}
	

	/**
	 * Steps the delay by one. In demo mode the number shown in label slot 2 is parsed and changed
	 * locally, e.g. 45 becomes 46, and a non-numeric label is only logged. Otherwise an UP or DOWN
	 * command is sent and the label is left unchanged.
	 */
	public final void adjustDelay(boolean increase)
	{
		try
		{
			m_AppData.playFeedback(2);
			
			
			if (m_AppData.demoMode)
			{
				int value=Integer.parseInt(m_ValueButtons[DELAY].labels[2]);
				
				if (increase)
					value++;
				else
					value--;
				
				m_ValueButtons[DELAY].setButtonText(""+value, 2);
			}
			else
			{
				sendCommand(increase ? "PSDELAY UP" : "PSDELAY DOWN");
			}

		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA006A"+e);
		}
	}
	
	
	/**
	 * Repaints only the keys for which takeFlag reports true, and stops queryAllOnce from running
	 * afterwards. Switch key 100 also reapplies the equalizer value, and key 103 the subwoofer
	 * value, so those labels are written after setButtonState. Dynamic volume and restorer need no
	 * value call because setButtonState fills their labels itself.
	 */
	public final void refreshAllStatus()
	{
		try
		{			
			m_do_init_all		= false;							
			
			if (m_AppData.remoteState.takeFlag(107))
				applyStatus(107);
			if (m_AppData.remoteState.takeFlag(100))
			{
				setButtonState(100, DYNEQ);				
				applyStatus(104);				
			}
			if (m_AppData.remoteState.takeFlag(101))
				setButtonState(101, DYN_VOLUME);
			
			if (m_AppData.remoteState.takeFlag(102))
				setButtonState(102, RESTORER);
			
			if (m_AppData.remoteState.takeFlag(103))
			{
				setButtonState(103, SUBWOOFER);
				applyStatus(105);
			}	
			
			if (m_AppData.remoteState.takeFlag(106))			
				applyStatus(106);						

			if (m_AppData.remoteState.takeFlag(104))
				applyStatus(104);			
			
			if (m_AppData.remoteState.takeFlag(105))
				applyStatus(105);
			
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA003"+e);
		}		
	}
	
	
	

/**
 * Opens the value selector for row idx with feedback 2 unless one is already open;
 * onActivityResult opens the gate again.
 */
public final void openSelectorGuarded(int idx)
{
	try
	{
		if (!m_sel_is_open)
		{
			m_sel_is_open				= true;
			m_AppData.playFeedback(2);
			
			openValueSelect(idx);
		}
	}
	catch (Exception e)
	{
		Log.e("REMOTECONTROL","SSA007"+e);
	}
	
}
	



	/**
	 * Applies the selector's choice for selected_setting. m_sel_is_open is cleared first, for any
	 * request code and even when nothing was chosen. selected indexes the value tables directly,
	 * so it must lie within the list shown for that row.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		try
		{
			m_sel_is_open		= false;
						
			if (reqCode == REQUEST_SELECT)
			{
				int selected	= m_AppData.selectedValue;
				
				if (selected != -1)
				{
					// Demo mode relabels the button from the same tables and sends nothing.
					if (m_AppData.demoMode)
					{
						switch(selected_setting)
						{
							case SURROUND:		m_Buttons[selected_setting].setButtonText(ValueSelectActivity.SOUND_MODES[selected]);				break;
							case DELAY:			m_ValueButtons[selected_setting].setButtonText(ValueSelectActivity.DELAY_MS_VALUES[selected],2);				break;
							case RESTORER:		m_Buttons[selected_setting].setButtonText(ValueSelectActivity.MODE_NAMES[selected]);				break;
							case DYNEQ:			m_Buttons[selected_setting].setButtonText(ValueSelectActivity.EQ_MODES[selected]);					break;
							case DYN_VOLUME:	m_Buttons[selected_setting].setButtonText(ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_LEVELS[selected]);		break;	
							case SUBWOOFER:		m_Buttons[selected_setting].setButtonText(ValueSelectActivity.TONE_LEVELS_EVEN_STEP[selected]);		break;	
						}
					}
					// nothing is sent while the setting is switched off
					else if (m_SetButtons[selected_setting] != null && m_SetButtons[selected_setting].status == 1)
						return;
					
					else if (selected_setting == SURROUND)
					{
						// Each surround choice is sent only when the current reply lacks its
						// keyword, so picking the running mode sends nothing. SURROUND has a null
						// switch, so the off check above never blocks it.
						String status			= m_AppData.remoteState.getName(106);
							
						if (selected == 0)
						{
							if (!contains(status, "CINEMA"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[0]);
						}
						else if (selected == 1)
						{
							if (!contains(status, "MUSIC"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[1]);
						}
						else if (selected == 2)
						{
							if (!contains(status, "GAME"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[2]);
						}
						else if (selected == 3)
						{
							if (!contains(status, "DIRECT"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[3]);
						}
						else if (selected == 4)
						{
							if (!contains(status, "PURE"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[4]);
						}
						else if (selected == 5)
						{
							if (!contains(status, "STEREO"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[5]);
						}
						else if (selected == 6)
						{
							if (!contains(status, "DOLBY"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[6]);
						}
						else if (selected == 7)
						{
							if (!contains(status, "DTS"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[7]);
						}
						else if (selected == 8)
						{
							if (!contains(status, "ROCK"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[8]);
						}
						else if (selected == 9)
						{
							if (!contains(status, "JAZZ"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[9]);
						}
						else if (selected == 10)
						{
							if (!contains(status, "MATRIX"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[10]);
						}
						else if (selected == 11)
						{
							if (!contains(status, "VIRTUAL"))
								sendCommand(RemoteConstants.SOUND_MODE_NAMES[11]);
						}										
					}
					else if (selected_setting == DYNEQ)
					{						
						// Equalizer and dynamic volume use parallel code and command tables: the
						// command at index selected is sent unless its code already appears in the
						// reply.
						String status	= m_AppData.remoteState.getName(104);
						
						if (!contains(status,ValueSelectActivity.EQ_MODE_CODES[selected]))
							sendCommand(ValueSelectActivity.EQ_MODE_COMMANDS[selected]);
					}
					else if (selected_setting == DYN_VOLUME)
					{						
						String status	= m_AppData.remoteState.getName(101);
						
						if (!contains(status, ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_CODES[selected]))
							sendCommand(ValueSelectActivity.DEFAULT_DYNAMIC_VOLUME_COMMANDS[selected]);
					}	
					else if (selected_setting == SUBWOOFER)
					{
						// Index i sends CVSW with 62 minus 2i, e.g. 0 gives 62 and 12 gives 38,
						// matching the bands applyStatus uses to display the level.
						String status			= m_AppData.remoteState.getName(105);					
						
						if (selected == 0)
						{
							if (!contains(status, "62"))
								sendCommand("CVSW 62");
						}
						else if (selected == 1)
						{
							if (!contains(status, "60"))
								sendCommand("CVSW 60");
						}
						else if (selected == 2)
						{
							if (!contains(status, "58"))
								sendCommand("CVSW 58");
						}
						else if (selected == 3)
						{
							if (!contains(status, "56"))
								sendCommand("CVSW 56");
						}
						else if (selected == 4)
						{
							if (!contains(status, "54"))
								sendCommand("CVSW 54");
						}
						else if (selected == 5)
						{
							if (!contains(status, "52"))
								sendCommand("CVSW 52");
						}
						else if (selected == 6)
						{
							if (!contains(status, "50"))
								sendCommand("CVSW 50");
						}
						else if (selected == 7)
						{
							if (!contains(status, "48"))
								sendCommand("CVSW 48");
						}
						else if (selected == 8)
						{
							if (!contains(status, "46"))
								sendCommand("CVSW 46");
						}
						else if (selected == 9)
						{
							if (!contains(status, "44"))
								sendCommand("CVSW 44");
						}
						else if (selected == 10)
						{
							if (!contains(status, "42"))
								sendCommand("CVSW 42");
						}							
						else if (selected == 11)
						{
							if (!contains(status, "40"))
								sendCommand("CVSW 40");
						}							
						else if (selected == 12)
						{
							if (!contains(status, "38"))
								sendCommand("CVSW 38");
						}	
						
					}	
					else if (selected_setting == DELAY)
					{
						m_AppData.remoteState.getName(107);							
						// The delay is sent even when unchanged, padded to three digits: 45 would
						// go out as PSDELAY 045.
						sendCommand(String.format("PSDELAY %03d",Integer.parseInt(ValueSelectActivity.DELAY_MS_VALUES[selected])));
					}
					else if (selected_setting == RESTORER)
					{
						// Restorer indices 0 to 2 map to MODE1 to MODE3, each sent only if that
						// mode is not already in the reply.
						String status			= m_AppData.remoteState.getName(102);
							
						if (selected == 0)
						{
							if (!contains(status, "MODE1"))
								sendCommand("PSRSTR MODE1");
						}
						else if (selected == 1)
						{
							if (!contains(status, "MODE2"))
								sendCommand("PSRSTR MODE2");
						}
						else if (selected == 2)
						{
							if (!contains(status, "MODE3"))
								sendCommand("PSRSTR MODE3");
						}							
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA014"+e);
		}
	}	
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Orientation follows the landscape setting.
			m_AppData	= ((PocketApp)getApplication()).getRemoteController();
					
			setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
        	// Listening is switched on with m_Handler before the query is dispatched; onDestroy
        	// switches it off again.
        	RemoteControl.setListening(m_AppData, true,m_Handler);
    		
        	// This inner try block lets the layout still be built when the query fails.
        	try
        	{
        		if (m_AppData.responseReader != null)
        		{
            		m_Command.active		= true;
            		m_Command.commands		= DeviceEntry.soundCommands;
            		RadioReplyParser.dispatchRequest(m_Command, m_AppData);
        		}
        	}
        	catch (Exception e)
    		{
    			Log.e("REMOTECONTROL","SSA009"+e);
    		}
    		
    		
    		// The landscape flag, not the screen size, chooses the two-column layout.
    		if (BaseFunctionsData.landscape)
    			buildTabletLayout();
    		else
    			buildPhoneLayout();
			
		}
		catch (Exception e)
		{
			Log.e("REMOTECONTROL","SSA008"+e);
		}
	}
	
	/**
	 * Turns listening off and drops the handler before the activity is torn down, undoing the
	 * registration made in onCreate.
	 */
	@Override
	protected void onDestroy()
	{		
		RemoteControl.setListening(m_AppData, false,null);		
				
		super.onDestroy();
		
	}	
	
	/**
	 * Only defers to the platform; listening stays on until onDestroy.
	 */
	@Override
	 protected void onPause()
	 {
	  super.onPause();
	 }
	 
	 @Override
	 protected void onStop()
	 {
	  super.onStop();
	 }
}
