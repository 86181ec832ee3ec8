/*
 * Builds a full-screen column of choice buttons from one of the static label arrays and records
 * the tapped position in the shared session. onCreate reads the MODE extra, picks the array, then
 * calls buildLayout. For up to six items buildLayout gives each item its own row, and for more it
 * puts two items per row. Each button stores its item index in buttonValues and posts presses to
 * messageHandler. ValueSelectHandler turns a press into onItemChosen, which writes the state and
 * index to the session and finishes.
 */
package select;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;

import common.AppState;
import common.PocketApp;

/**
 * Full-screen chooser that shows up to MAX_BUTTONS items as buttons. The MODE extra picks the item
 * list. The chosen position is written to session.selectedValue before the activity finishes.
 */
public class ValueSelectActivity extends FragmentActivity {
	/**
	 * Fetched in onCreate. If that lookup fails it stays null, and onItemChosen then throws and
	 * only logs.
	 */
	public AppState session = null;
	/**
	 * The named mode codes 100 to 104 sit apart from the plain codes 0 to 5 that onCreate's switch
	 * also accepts.
	 */
	public final static int MODE_SOUND_PRESET = 100;
	public final static int MODE_FAVORITE = 101;
	public final static int MODE_ZONE = 102;
	public final static int MODE_SLEEP_TIMER = 103;
	public final static int MODE_PRESET_GROUP = 104;

	public final Handler messageHandler = new ValueSelectHandler(this);

	/**
	 * Stays 3, the dynamic volume list, when the intent has no extras. A bundle without MODE gives
	 * 0 instead, because Bundle.getInt defaults to 0.
	 */
	private int mode = 3;
	/**
	 * Caps the number of items shown. Only the single-column layout fills buttons, and the
	 * two-per-row layout keeps its views in a local array.
	 */
	public final static int MAX_BUTTONS = 13;
	public ButtonView buttons[] = new ButtonView[MAX_BUTTONS];
	/**
	 * Starts as the dynamic volume labels, so a mode code matching no case keeps this list.
	 */
	private String items[] = DEFAULT_DYNAMIC_VOLUME_LEVELS;

	public static final String SOUND_MODES[] = { "Movie", "Music", "Game", "Direct", "Pure Direct", "Stereo",
			"DOLBY Digital", "DTS Surround", "Rock Arena", "Jazz Club", "Matrix", "Virtual" };

	public static final String EQ_MODES[] = { "Audyssey", "Bypass", "Flat", "Manual" };
	/**
	 * Parallel to EQ_MODES by index: position i gives the command and the reply code for label i.
	 */
	public static final String EQ_MODE_COMMANDS[] = { "PSMULTEQ:AUDYSSEY", "PSMULTEQ:BYP.LR", "PSMULTEQ:FLAT", "PSMULTEQ:MANUAL" };
	public static final String EQ_MODE_CODES[] = { "AUDYSSEY", "BYP.LR", "FLAT", "MANUAL" };

	public static final String DYNAMIC_VOLUME_LEVELS[] = { "Heavy", "Medium", "Light" };
	/**
	 * Index-aligned with DYNAMIC_VOLUME_LEVELS and DYNAMIC_VOLUME_CODES, so "Medium" pairs with
	 * "PSDYNVOL MED" and "MED".
	 */
	public static final String DYNAMIC_VOLUME_COMMANDS[] = { "PSDYNVOL HEV", "PSDYNVOL MED", "PSDYNVOL LIT" };
	public static final String DYNAMIC_VOLUME_CODES[] = { "HEV", "MED", "LIT" };

	public static final String TIME_OF_DAY_LABELS[] = { "Midnight", "Evening", "Day" };
	public static final String TIME_OF_DAY_COMMANDS[] = { "PSDYNVOL NGT", "PSDYNVOL EVE", "PSDYNVOL DAY", };
	public static final String TIME_OF_DAY_CODES[] = { "NGT", "EVE", "DAY" };

	/**
	 * Non-final aliases that refer to the same arrays as the final dynamic volume fields. Case 3
	 * and the items initializer read the levels alias.
	 */
	public static String DEFAULT_DYNAMIC_VOLUME_LEVELS[] = DYNAMIC_VOLUME_LEVELS;
	public static String DEFAULT_DYNAMIC_VOLUME_CODES[] = DYNAMIC_VOLUME_CODES;
	public static String DEFAULT_DYNAMIC_VOLUME_COMMANDS[] = DYNAMIC_VOLUME_COMMANDS;

	public static final String MODE_NAMES[] = { "Mode 1", "Mode 2", "Mode 3" };
	/**
	 * Both tone lists have 13 entries, equal to MAX_BUTTONS, so each shows all its values in seven
	 * rows of two.
	 */
	public static final String TONE_LEVELS_HALF_STEP[] = { "+6", "+5", "+4", "+3", "+2", "+1", "0", "-1", "-2", "-3", "-4", "-5", "-6" };
	public static final String TONE_LEVELS_EVEN_STEP[] = { "+12", "+10", "+8", "+6", "+4", "+2", "0", "-2", "-4", "-6", "-8", "-10", "-12" };
	public static final String DELAY_MS_VALUES[] = { "0", "10", "20", "30", "40", "50", "70", "90", "110", "130", "200", "250", "300" };
	public static final String SOUND_MODE_SHORT_NAMES[] = { "MOVIE", "MUSIC", "GAME", "PURE" };
	public static final String FAVORITE_NAMES[] = { "Favorite 1", "Favorite 2", "Favorite 3" };
	public static final String ZONE_NAMES[] = { "Main Zone", "Zone 2", "Zone 3" };
	public static final String ZONE_CODES[] = { "ZONE 1", "ZONE 2", "ZONE 3" };
	public static final String SLEEP_TIMER_LABELS[] = { "15 min", "30 min", "45 min", "60 min", "120 min", "off" };
	public static final String PRESET_CHANNEL_RANGES[] = { "A1 - A8", "B1 - B8", "C1 - C8", "D1 - D8", "E1 - E8", "F1 - F8", "G1 - G8" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			session = ((PocketApp) getApplication()).getRemoteController();
			setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			Bundle b = getIntent().getExtras();
			if (b != null) {
				mode = b.getInt("MODE");
			}
			// Plain codes 0 to 5 and the named MODE_ constants share this switch. An unknown code
			// falls through with items unchanged.
			switch (mode) {
				case 0 :
					items = MODE_NAMES;
					break;

				case 1 :
					items = TONE_LEVELS_EVEN_STEP;
					break;

				case 2 :
					items = EQ_MODES;
					break;

				case 3 :
					items = DEFAULT_DYNAMIC_VOLUME_LEVELS;
					break;

				case 4 :
					items = SOUND_MODES;
					break;

				case 5 :
					items = DELAY_MS_VALUES;
					break;

				case MODE_SOUND_PRESET :
					items = SOUND_MODE_SHORT_NAMES;
					break;

				case MODE_FAVORITE :
					items = FAVORITE_NAMES;
					break;

				case MODE_ZONE :
					items = ZONE_NAMES;
					break;

				case MODE_SLEEP_TIMER :
					items = SLEEP_TIMER_LABELS;
					break;

				case MODE_PRESET_GROUP :
					items = PRESET_CHANNEL_RANGES;
					break;
			}

			// Must run before the zone block, since buildLayout creates the buttons it touches.
			buildLayout();

			// The zone list has three items, so the single-column layout has filled buttons[0] to
			// [2]. A shorter zoneOnFlags array throws and is only logged.
			if (mode == MODE_ZONE) {
				buttons[0].setActive(session.remoteState.zoneOnFlags[0]);
				buttons[1].setActive(session.remoteState.zoneOnFlags[1]);
				buttons[2].setActive(session.remoteState.zoneOnFlags[2]);
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA003" + e);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Button height as a fraction of the button width, capped at the standard height
	public static float computeButtonHeight(int numberOfButtons, int spacer) {
		// Returned unchanged if reading the display data throws.
		float buttonHeight = 0.18f;
		try {
			float buttonWidth = 0.98f * BaseFunctionsData.display_width;
			// Splits 98% of the screen height, minus the gaps between buttons, evenly. Example:
			// height 1000, spacer 5, four buttons gives (980 - 15) / 4 = 241.25.
			float h = ((0.98f * BaseFunctionsData.display_height) - (spacer * (numberOfButtons - 1))) / numberOfButtons;
			float heightMax = ButtonView.computeHeightRatio(BaseFunctionsData.display_width, 0.18f);
			// Expresses the height as a fraction of the button width. Continuing the example with
			// width 600: 241.25 / 588 ≈ 0.41, which is then capped at heightMax.
			buttonHeight = h / buttonWidth;
			if (buttonHeight > heightMax){
				buttonHeight = heightMax;
			}
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA005" + e);
		}
		return buttonHeight;
	}

	private void buildLayout() {
		try {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(0, 0, 0, 0);
			ll.setBackgroundColor(0x90000000);
			ll.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams llp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll.setLayoutParams(llp0);

			// n is the smaller of the item count and MAX_BUTTONS. Any items past 13 are not shown.
			int n = MAX_BUTTONS;
			if (items.length < n)
				n = items.length;
			int spacer = BaseFunctions.scaleToInt(5);
			// Six or fewer items get one full-width button each, and the index goes into slot 0 of
			// buttonValues.
			if (n <= 6) {
				float buttonHeight = computeButtonHeight(n, spacer);
				for (int i = 0; i < n; i++) {
					buttons[i] = new ButtonView(this, 0.98f, buttonHeight, "", messageHandler, 1);
					buttons[i].backgroundColor = 0xdd808080;
					buttons[i].setButtonText(items[i]);
					buttons[i].buttonValues[0] = i;
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.setMargins(0, 0, 0, spacer);
					buttons[i].setLayoutParams(llp);
					ll.addView(buttons[i]);
				}
			} else {
				// two buttons per row
				int rows = (int) ((n / 2.0f) + 0.8f);
				// rows rounds n / 2 up: n = 7 gives 3.5 + 0.8 = 4.3, cast to 4, and n = 8 gives
				// 4.8, also 4. The height is then computed per row rather than per item.
				float buttonHeight = computeButtonHeight(rows, spacer);
				ButtonView buttonRow[] = new ButtonView[rows];
				for (int i = 0; i < rows; i++) {
					buttonRow[i] = new ButtonView(this, 0.98f, buttonHeight, "", messageHandler, 2);
					buttonRow[i].backgroundColor = 0xdd808080;
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Here the spacer goes above each row, while the single-column layout puts it
					// below each button.
					llp.setMargins(0, spacer, 0, 0);
					buttonRow[i].setLayoutParams(llp);
					ll.addView(buttonRow[i]);

				}
				// k is the row and subIndex the left (0) or right (1) slot. For n = 7, items 0 to
				// 5 fill rows 0 to 2 and item 6 takes row 3's left slot, so that row's right slot
				// keeps its empty text.
				int k = 0;
				int subIndex = 0;
				for (int i = 0; i < n; i++) {
					buttonRow[k].setButtonText(items[i], subIndex);
					buttonRow[k].buttonValues[subIndex] = i;
					subIndex++;
					if (subIndex > 1) {
						subIndex = 0;
						k++;
					}

				}
			}
			setContentView(ll);
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA004" + e);
		}
	}

	/**
	 * Closes without touching the session state or selectedValue.
	 */
	private void cancel() {

		finish();
	}

	public final void onItemChosen(int selectedIndex) {
		try {
			// Both writes happen before finish(). If session is null the first call throws, finish
			// is skipped, the activity stays open and the error is only logged.
			session.setState(1);
			session.selectedValue = selectedIndex;

			finish();
		} catch (Exception e) {
			Log.e("REMOTECONTROL", "SSLA002" + e);
		}

	}

}
