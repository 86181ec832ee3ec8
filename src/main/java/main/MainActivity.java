/*
 * Hosts the remote's two-page main screen, launches the child screens, and turns what they return
 * into commands. onCreate loads the shared AppState from the application, sets orientation and
 * offsets, inflates the layout, and builds a pager holding the main and detail fragments. Each
 * open method sets its own flag, stores a -1 selection in the shared state, and starts a child for
 * a result. onActivityResult clears every flag, reads the child's selection back from that shared
 * state, and sends the matching INPUT_TABLE key through the main fragment's handler. onDestroy
 * stops the network listeners before the activity goes away.
 */
package main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.button.ButtonLookup;
import app.button.RemoteConstants;
import app.touch.NetworkFunctions;
import app.telnet.RemoteControl;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.basefunctions.HeaderView;
import com.taldeno.remotecontrol.R;

import common.AppState;
import common.PocketApp;

import java.util.ArrayList;

import select.InputSelectActivity;
import select.PresetSelectActivity;
import select.ValueSelectActivity;

import setting.SettingActivity;
import setting.SoundActivity;
import setting.SoundSettingActivity;
import setting.ZoneSettingActivity;

import views.CustomViewPager;
import views.FragmentListPagerAdapter;

/**
 * Registers itself with the pager as its page-change listener, so pager scrolls reset dimming and
 * returning to page 0 refreshes the main fragment.
 */
public class MainActivity extends FragmentActivity implements OnPageChangeListener {

	/**
	 * Shared state obtained from PocketApp in onCreate. Children report their choice through its
	 * selected fields, which this class sets to -1 before launch and reads after return.
	 */
	public AppState settings;

	// SUBACTIVITIES
	public static final int REQUEST_SETTINGS = 10;
	public static final int REQUEST_SOUND = 20;
	public static final int REQUEST_SOUND_SETTINGS = 21;
	/**
	 * openInputSelect uses its mode as the request code, so callers pass one of these two values
	 * to get the matching branch in onActivityResult.
	 */
	public static final int REQUEST_INPUT_SELECT = 40;
	public static final int REQUEST_BUTTON_SWAP = 41;
	public static final int REQUEST_ZONE_SETTINGS = 50;

	/**
	 * Request codes for ValueSelectActivity, chosen in openValueSelect from the value type.
	 */
	public static final int REQUEST_SOUND_MODE = 60;
	public static final int REQUEST_FAVORITE = 61;
	public static final int REQUEST_ZONE = 62;
	public static final int REQUEST_SLEEP_TIMER = 63;
	public static final int REQUEST_PRESET = 64;

	/**
	 * Page indexes. They must match the order in which setupPager adds the fragments.
	 */
	public static final int PAGE_MAIN = 0;
	public static final int PAGE_DETAIL = 1;

	/**
	 * Each flag stops a second copy of its child from launching while one is open.
	 * onActivityResult clears all of them, whatever the request code.
	 */
	private boolean inputSelectOpen = false;
	private boolean soundSettingOpen = false;
	private boolean soundOpen = false;
	private boolean settingOpen = false;
	private boolean valueSelectOpen = false;
	private boolean zoneSettingOpen = false;
	private boolean presetOpen = false;

	/**
	 * Assigned in onCreate. Until then it is null, and calls through it throw inside the callers'
	 * try blocks.
	 */
	private ScreenDimmer dimmer = null;

	@Override
	protected void onCreate(Bundle savedBundle) {

		super.onCreate(savedBundle);

		try {

			settings = ((PocketApp) getApplication()).getRemoteController();
			// Runs first because the orientation, offset and pager steps below read flags after
			// this load.
			settings.loadSettings(true);

			setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			BaseFunctions.setDisplayMode(MainActivity.this, BaseFunctionsData.landscape ? Configuration.ORIENTATION_LANDSCAPE
					: Configuration.ORIENTATION_PORTRAIT);

			BaseFunctions.setOffset(BaseFunctionsData.OFFSET);
			// A full offset gives an extra offset of -1. Otherwise the extra offset is 0.
			if (AppState.fullOffset) {
				BaseFunctions.setExtraOffset(-1);
			} else {
				BaseFunctions.setExtraOffset(0);
			}

			// The layout must exist before setupPager, which finds the pager by id.
			setContentView(R.layout.main_activity);

			settings.setMainActivity(this);

			setupPager();

			dimmer = ScreenDimmer.getInstance();
			dimmer.start(this);

		} catch (Exception ex) {
			// Any failure here leaves setup partial. For example, dimmer may stay null, and later
			// calls on it throw and are logged by their own handlers.
			Log.e("REMOTECONTROL", "MA002" + ex);
		}
	}

	/**
	 * commitAllowingStateLoss does not throw if the activity state is already saved. In that case
	 * the replacement can be lost when the state is restored.
	 */
	private void replaceFragment(Fragment fragment, int containerId, String tag) {

		try {

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.replace(containerId, fragment, tag);
			transaction.commitAllowingStateLoss();

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA006" + ex);
		}
	}

	private void setupPager() {

		try {

			ArrayList<Fragment> fragments = new ArrayList<Fragment>();
			// Add order sets the page index: MainFragment is page 0 (PAGE_MAIN) and
			// MainDetailFragment is page 1 (PAGE_DETAIL).
			fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));
			fragments.add(Fragment.instantiate(this, MainDetailFragment.class.getName()));

			FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
			CustomViewPager pager = getViewPager();

			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(this);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA005" + ex);
		}
	}

	/**
	 * The flag goes straight to setCurrentItem as its second argument. Every call in this class
	 * passes false.
	 */
	public final void selectMainPage(boolean now) {

		try {

			CustomViewPager pager = getViewPager();
			pager.setCurrentItem(PAGE_MAIN, now);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA014" + ex);
		}
	}

	// Gets the view pager
	public final CustomViewPager getViewPager() {

		// Stays null if the lookup or the cast fails, so callers must handle a null pager.
		CustomViewPager customPager = null;

		try {
			customPager = (CustomViewPager) findViewById(R.id.viewpager);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA010C" + ex);
		}

		return customPager;
	}

	// Gets the fragment of the main page
	public final MainFragment getMainFragment() {

		MainFragment customFragment = null;

		// Asks the pager's adapter for the item at PAGE_MAIN. On any failure it logs and returns
		// null, so the caller's next access throws inside the caller's own try block.
		try {
			CustomViewPager customPager = (CustomViewPager) findViewById(R.id.viewpager);

			FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) customPager.getAdapter();
			customFragment = (MainFragment) adapter.instantiateItem(customPager, PAGE_MAIN);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA010A" + ex);
		}

		return customFragment;
	}

	// Gets the fragment of the detail page
	private MainDetailFragment getDetailFragment() {

		MainDetailFragment customFragment = null;

		try {
			CustomViewPager customPager = getViewPager();

			FragmentListPagerAdapter adapter = (FragmentListPagerAdapter) customPager.getAdapter();
			customFragment = (MainDetailFragment) adapter.instantiateItem(customPager, PAGE_DETAIL);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA010B" + ex);
		}

		return customFragment;
	}

	// Opens the settings
	public final void openSettings() {

		try {

			// The flag blocks repeat launches until onActivityResult clears it.
			if (!settingOpen) {
				settingOpen = true;

				// Dimming stays off while a child activity is open.
				dimmer.setEnabled(false);

				// Puts this activity into the shared state before SettingActivity starts.
				settings.settingsCaller = MainActivity.this;
				settings.setState(5);

				Intent openSettings = new Intent(MainActivity.this, SettingActivity.class);
				startActivityForResult(openSettings, REQUEST_SETTINGS);
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA007" + ex);
		}

	}

	// Opens the embedded sound activity
	private void openSoundActivity() {

		try {
			if (!soundOpen) {
				soundOpen = true;

				dimmer.setEnabled(false);

				settings.setState(5);

				Intent openSoundActivity = new Intent(MainActivity.this, SoundActivity.class);
				startActivityForResult(openSoundActivity, REQUEST_SOUND);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA008" + ex);
		}
	}

	public final void openSound() {

		try {

			if (!soundOpen) {
				// Because the soundOpen check comes first, a repeated call starts neither the
				// media server nor a second sound screen.
				NetworkFunctions.startMediaServer(this, settings);

				openSoundActivity();
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA017" + ex);
		}

	}

	public final void openZoneSettings() {

		try {
			// Unlike the settings, sound and input screens, this launch leaves dimming on.
			// onActivityResult still re-enables it on return.
			if (!zoneSettingOpen) {
				zoneSettingOpen = true;

				settings.setState(5);

				Intent openZoneSettings = new Intent(MainActivity.this, ZoneSettingActivity.class);
				startActivityForResult(openZoneSettings, REQUEST_ZONE_SETTINGS);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA019" + ex);
		}
	}

	public final void openPresetSelect() {

		try {
			if (!presetOpen) {
				presetOpen = true;

				// A child that returns without choosing leaves -1 here, and the REQUEST_PRESET
				// branch then sends nothing.
				settings.selectedPreset = -1;
				Intent openPresetSelect = new Intent(MainActivity.this, PresetSelectActivity.class);
				startActivityForResult(openPresetSelect, REQUEST_PRESET);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA017A" + ex);
		}
	}

	public final void openValueSelect(int valueType) {

		try {
			if (!valueSelectOpen) {
				valueSelectOpen = true;

				// A value of -1 means nothing was chosen. The result branches skip sending in that
				// case.
				settings.selectedValue = -1;
				Intent openValueSelect = new Intent(MainActivity.this, ValueSelectActivity.class);

				openValueSelect.putExtra("MODE", valueType);

				int requestCode = REQUEST_SOUND_MODE;
				// Value types 101-103 each get their own request code so onActivityResult can tell
				// them apart. Every other type returns as REQUEST_SOUND_MODE.
				if (valueType == ValueSelectActivity.MODE_FAVORITE)
					requestCode = REQUEST_FAVORITE;
				if (valueType == ValueSelectActivity.MODE_ZONE)
					requestCode = REQUEST_ZONE;
				if (valueType == ValueSelectActivity.MODE_SLEEP_TIMER)
					requestCode = REQUEST_SLEEP_TIMER;

				startActivityForResult(openValueSelect, requestCode);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA017A" + ex);
		}
	}

	public final void openInputSelect(int mode) {

		try {
			if (!inputSelectOpen) {
				inputSelectOpen = true;

				dimmer.setEnabled(false);

				settings.setState(5);
				settings.selectedInput = -1;
				Intent openInputSelect = new Intent(MainActivity.this, InputSelectActivity.class);
				openInputSelect.putExtra("mode", mode);
				// The mode doubles as the request code. REQUEST_INPUT_SELECT sends the chosen
				// input and REQUEST_BUTTON_SWAP rearranges buttons. Any other mode only clears the
				// flags on return.
				startActivityForResult(openInputSelect, mode);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA018" + ex);
		}
	}

	public final void openSoundSettings() {

		try {
			if (!soundSettingOpen) {
				soundSettingOpen = true;

				dimmer.setEnabled(false);

				settings.setState(5);

				Intent openSoundSettings = new Intent(MainActivity.this, SoundSettingActivity.class);
				startActivityForResult(openSoundSettings, REQUEST_SOUND_SETTINGS);
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA009" + ex);
		}

	}

	// Handles callbacks from children
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			MainFragment mainFragment;
			MainDetailFragment detailFragment;

			// Re-enabled before any branch runs. If a branch throws later, dimming is already back
			// on and every flag is already cleared.
			dimmer.setEnabled(true);

			soundOpen = false;
			inputSelectOpen = false;
			soundSettingOpen = false;
			settingOpen = false;
			valueSelectOpen = false;
			zoneSettingOpen = false;
			presetOpen = false;

			if (requestCode == REQUEST_SETTINGS) {
				// The returned value is treated as bit flags. Only bit 0 is checked, and it
				// re-applies orientation: a return of 3 gives 3 & 1 = 1, so orientation is set
				// again, while a return of 2 gives 0 and orientation is left alone.
				int styleUpdated = settings.loadSettings(false);
				if ((styleUpdated & 1) == 1) {
					setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				// After a settings change, both fragments redraw their colors. The null arguments
				// together with true are passed to the fragments' own refresh methods.
				mainFragment = getMainFragment();

				if (settings.demoMode) {
					mainFragment.setStatusText("DEMO Mode");
				}

				mainFragment.displayView.setColor(true);

				mainFragment.refreshViews(null, null, null, null, true);

				mainFragment.jogShuttle.invalidate();

				detailFragment = getDetailFragment();
				detailFragment.setButtonColors((ButtonView) null, (ButtonView) null, (ButtonView) null,
						(ButtonView) null, true);
				detailFragment.setHeaderColors((HeaderView) null, (HeaderView) null,
						(HeaderView) null, (HeaderView) null, true);

			} else if (requestCode == REQUEST_SOUND) {
				// The main page is selected before playback starts through the main fragment.
				if (settings.playOnReturn) {
					selectMainPage(false);

					mainFragment = getMainFragment();

					mainFragment.startServerAndPlay();
				}

			} else if (requestCode == REQUEST_SOUND_SETTINGS) {
				// No Action

			} else if (requestCode == REQUEST_SLEEP_TIMER) {
				// The chosen value is passed to the fragment unchanged. Only -1 is skipped.
				int selected = settings.selectedValue;
				if (selected != -1) {
					mainFragment = getMainFragment();
					mainFragment.sendSleepTimer(selected);

				}
			} else if (requestCode == REQUEST_FAVORITE) {
				int selected = settings.selectedValue;
				if (selected != -1) {
					int pos = -1;

					// Indexes 0 to 2 each map to a fixed table id. Any other index leaves pos at
					// -1, so nothing is sent, but the main page is still selected.
					if (selected == 0)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 34);
					if (selected == 1)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 35);
					if (selected == 2)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 36);

					if (pos != -1) {
						BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[pos].key, getMainFragment().handler, 0);
					}

					selectMainPage(false);
				}

			} else if (requestCode == REQUEST_SOUND_MODE) {
				int selected = settings.selectedValue;
				if (selected != -1) {
					int pos = -1;

					// The index-to-id mapping is not in numeric order: index 2 maps to id 20 and
					// index 3 to id 19.
					if (selected == 0)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 17);
					if (selected == 1)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 18);
					if (selected == 2)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 20);
					if (selected == 3)
						pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 19);

					if (pos != -1) {
						BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[pos].key, getMainFragment().handler, 0);
					}

					selectMainPage(false);
				}

			} else if (requestCode == REQUEST_PRESET) {
				int selected = settings.selectedPreset;
				if (selected != -1) {
					// Rewrites the shared table entry's command before sending its key, so the new
					// command persists for later sends. For example, preset 5 gives "NSB05" and
					// preset 12 gives "NSB12".
					int pos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, 43);

					RemoteConstants.INPUT_TABLE[pos].command = "NSB" + String.format("%02d", selected);
					BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[pos].key, getMainFragment().handler, 0);

					selectMainPage(false);
				}
			} else if (requestCode == REQUEST_INPUT_SELECT) {
				int selected = settings.selectedInput;
				if (selected != -1) {

					// The selected input is a table id, not a table index, so it is looked up
					// first.
					int nowPos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, selected);

					BaseFunctions.sendMessage(RemoteConstants.INPUT_TABLE[nowPos].key, getMainFragment().handler, 0);

					selectMainPage(false);
				}

			} else if (requestCode == REQUEST_ZONE_SETTINGS) {
				mainFragment = getMainFragment();
				mainFragment.requestInputList();

				selectMainPage(false);

			} else if (requestCode == REQUEST_BUTTON_SWAP) {
				int selected = settings.selectedInput;
				// Swaps the button chosen in the child (an id) with the button held in
				// AppState.swapButton (a key).
				if (selected >= 0) {
					try {
						int savePos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, selected);
						int nowPos = ButtonLookup.indexOfKey(RemoteConstants.INPUT_TABLE, AppState.swapButton);

						int nowNo = RemoteConstants.INPUT_TABLE[nowPos].position;
						int oldNo = RemoteConstants.INPUT_TABLE[savePos].position;
						String nowName = RemoteConstants.INPUT_TABLE[nowPos].key;
						String oldName = RemoteConstants.INPUT_TABLE[savePos].key;

						View mainView = getMainFragment().getView();
						int resId = 0;
						int nowBtn = 0;

						// Slot numbers 1-3, 4-6 and 7-9 map to button rows 1000, 2000 and 3000,
						// and nowBtn is the offset within that row. For example, nowNo 5 gives row
						// 2000 and button 1.
						if (mainView != null) {
							if (nowNo < 4) {
								resId = 1000;
								nowBtn = nowNo - 1;
							}
							if ((nowNo > 3) && (nowNo < 7)) {
								resId = 2000;
								nowBtn = nowNo - 4;
							}
							if ((nowNo > 6) && (nowNo < 10)) {
								resId = 3000;
								nowBtn = nowNo - 7;
							}

							ButtonView slotRow = (ButtonView) mainView.findViewById(resId);

							// Both operands of | are evaluated, and the result equals ||. When it
							// is true, the displaced entry is parked at position 0 with the key
							// "Btn" plus its index. When it is false, the two entries exchange
							// positions and keys.
							boolean swapDown = BaseFunctionsData.landscape | oldNo <= 6;

							// The chosen entry takes over the swapped slot's position and key.
							RemoteConstants.INPUT_TABLE[savePos].position = nowNo;
							RemoteConstants.INPUT_TABLE[savePos].key = nowName;

							if (swapDown) {
								RemoteConstants.INPUT_TABLE[nowPos].position = 0;
								RemoteConstants.INPUT_TABLE[nowPos].key = "Btn" + nowPos;
							} else {
								RemoteConstants.INPUT_TABLE[nowPos].position = oldNo;
								RemoteConstants.INPUT_TABLE[nowPos].key = oldName;
							}

							// The chosen entry's label is shown on the slot's button, and the
							// whole table is then stored as a string preference.
							slotRow.setButtonText(RemoteConstants.INPUT_TABLE[savePos].label, nowBtn);

							// Save position table
							BaseFunctions.putStringPreference("pos_str", ButtonLookup.serialize(RemoteConstants.INPUT_TABLE), this);

						}
					} catch (Exception ex) {
						Log.e("REMOTECONTROL", "MA0101" + ex);
					}
				}
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA010" + ex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Only delegates. An exception from the superclass is logged, not rethrown.
			super.onConfigurationChanged(newConfig);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA003" + ex);
		}
	}

	@Override
	public void finish() {

		try {
			super.finish();

			// Called after super.finish so no exit animation plays.
			overridePendingTransition(0, 0);

			// Stops dimming when the activity finishes, as opposed to resetDimming(), which
			// schedules it again.
			resetDimming(true);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA022" + ex);
		}
	}

	@Override
	public void onDestroy() {

		try {

			// Listeners are released before super.onDestroy, while settings and the pager are
			// still reachable.
			releaseListeners();

			super.onDestroy();

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA015" + ex);
		}
	}

	/**
	 * The public entry point used by scroll events and other callers. It passes false, unlike
	 * finish.
	 */
	public final void resetDimming() {
		resetDimming(false);
	}

	private void resetDimming(boolean stop) {
		try {
			// A null dimmer throws here, and the exception is caught and logged.
			dimmer.resetDimming(stop);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA023" + ex);
		}
	}

	private void releaseListeners() {
		try {
			// Network discovery is stopped first, then both RemoteControl listeners.
			NetworkFunctions.releaseMulticastLock(settings);
			NetworkFunctions.cleanupDiscovery(settings);

			RemoteControl.stopMainListener(settings);
			RemoteControl.stopSocketListener(settings);

			// Clears the shared state's reference to the main screen once the listeners are stopped.
			settings.mainActivity = null;

			// If getViewPager returns null, this throws after the shared reference has already
			// been cleared. The exception is logged.
			getViewPager().setOnTouchListener(null);

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA016" + ex);
		}
	}

	// Handles hardware button presses
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		try {

			// Back finishes the activity directly and reports the key as handled. All other keys
			// go to the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}

		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA021" + ex);
		}

		return handled;
	}

	/**
	 * Forwards a media key to the main fragment. A missing fragment is logged.
	 */
	private void notifyFragment(int mediaKey) {
		try {
			MainFragment mainFragment = getMainFragment();

			mainFragment.handleMediaKey(mediaKey);
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA020" + ex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			// Every scroll state change resets the dimming.
			resetDimming();
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA011" + ex);
		}
	}

	/**
	 * Required by OnPageChangeListener. Scroll progress is ignored.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		try {

			MainFragment fragment;

			// Only returning to the main page hides its detail and refreshes it. Selecting
			// PAGE_DETAIL does nothing here.
			if (position == 0) {
				fragment = getMainFragment();

				fragment.showDetail(false);

				fragment.refresh();
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA013" + ex);
		}
	}

	/**
	 * Same swap as the REQUEST_BUTTON_SWAP branch, with the given id in place of the child's
	 * selection. Negative ids are ignored.
	 */
	private void updateButtonText(int secondButton) {
		try {
			if (secondButton >= 0) {
				int firstPos = ButtonLookup.indexOfId(RemoteConstants.INPUT_TABLE, secondButton);
				int firstButton = ButtonLookup.indexOfKey(RemoteConstants.INPUT_TABLE, AppState.swapButton);
				int firstNo = RemoteConstants.INPUT_TABLE[firstButton].position;
				int secondNo = RemoteConstants.INPUT_TABLE[firstPos].position;
				String firstName = RemoteConstants.INPUT_TABLE[firstButton].key;
				String secondName = RemoteConstants.INPUT_TABLE[firstPos].key;

				MainFragment fragment = getMainFragment();
				View mainView = fragment.getView();

				if (mainView != null) {
					int resId = 0;
					int nowBtn = 0;

					// The slot number maps to a row id and an in-row offset as in
					// onActivityResult. For example, firstNo 8 gives row 3000 and button 1.
					if (firstNo < 4) {
						resId = 1000;
						nowBtn = firstNo - 1;
					}
					if ((firstNo > 3) && (firstNo < 7)) {
						resId = 2000;
						nowBtn = firstNo - 4;
					}
					if ((firstNo > 6) && (firstNo < 10)) {
						resId = 3000;
						nowBtn = firstNo - 7;
					}
					ButtonView slotRow = (ButtonView) mainView.findViewById(resId);

					// When this is true, the displaced entry is parked at position 0. When it is
					// false, it receives the second entry's old position and key.
					boolean swapDown = BaseFunctionsData.landscape | secondNo <= 6;

					RemoteConstants.INPUT_TABLE[firstPos].position = firstNo;
					RemoteConstants.INPUT_TABLE[firstPos].key = firstName;

					if (swapDown) {
						RemoteConstants.INPUT_TABLE[firstButton].position = 0;
						RemoteConstants.INPUT_TABLE[firstButton].key = "Btn" + firstButton;
					} else {
						RemoteConstants.INPUT_TABLE[firstButton].position = secondNo;
						RemoteConstants.INPUT_TABLE[firstButton].key = secondName;
					}
					slotRow.setButtonText(RemoteConstants.INPUT_TABLE[firstPos].label, nowBtn);

					// Save position table
					BaseFunctions.putStringPreference("pos_str", ButtonLookup.serialize(RemoteConstants.INPUT_TABLE), this);

				}
			}
		} catch (Exception ex) {
			Log.e("REMOTECONTROL", "MA0101" + ex);
		}

	}

	/**
	 * Created as a field initializer, before onCreate, with a reference to this activity.
	 */
	public final Handler handler = new PagingHandler(this);
}
