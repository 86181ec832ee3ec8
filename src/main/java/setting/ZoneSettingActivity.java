/*
 * Builds a zone settings screen with an on/off switch row for each of three zones and a row that
 * picks the active zone, and keeps it in step with the amplifier. onCreate chooses a full-width or
 * narrow layout from BaseFunctionsData.landscape, registers the shared handler as the socket
 * listener and sends a status query; onDestroy unregisters it. Zone power state flows from status
 * slots 200 to 202 of appData.remoteState into the switch buttons and zoneOnFlags. Switch presses
 * go out as one-shot commands through a single reused DeviceEntry. The active zone is chosen in
 * ValueSelectActivity, read back from appData.selectedValue and stored in RemoteState.currentZone.
 */
package setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;
import com.taldeno.basefunctions.HeaderView;
import com.taldeno.basefunctions.SetButtonView;
import com.taldeno.remotecontrol.R;
import common.AppState;
import common.PocketApp;
import dialogs.QuestionDialog;
import app.button.RadioReplyParser;
import app.button.RemoteState;
import select.ValueSelectActivity;
import app.telnet.DeviceEntry;
import app.telnet.RemoteControl;

/**
 * Zone configuration screen.  Shows one row per zone with its on/off switch
 * and one row for choosing the active zone.
 */
public class ZoneSettingActivity extends FragmentActivity {

    /**
     * Sizes both button arrays. Indices 0 to 2 only get a status button and index 3 only gets a
     * select button, so statusButtons[3] and selectButtons[0..2] stay null.
     */
    public static final int ZONE_COUNT      = 4;
    public static final int ZONE_1_INDEX    = 0;
    public static final int ZONE_2_INDEX    = 1;
    public static final int ZONE_3_INDEX    = 2;
    public static final int ZONE_ACT_INDEX  = 3; // "active zone" selector row

    /**
     * Each entry becomes a button key with "_" appended, e.g. index 1 gives "ZONE2_".
     */
    public static final String[] ZONE_KEYS = { "ZONE1", "ZONE2", "ZONE3", "ZONE_ACT" };

    /**
     * Passed to startActivityForResult; onActivityResult does not compare it, so any result is
     * treated as a zone selection.
     */
    private static final int REQUEST_SELECT = 10;

    public AppState appData = null;

    public SetButtonView[] statusButtons = new SetButtonView[ZONE_COUNT];
    public ButtonView[]    selectButtons = new ButtonView[ZONE_COUNT];

    private boolean pendingSync   = true;   // true until the zone buttons were first updated
    private boolean selectorOpen  = false;  // true while ValueSelectActivity is visible
    /**
     * One instance serves both the status query and the on/off commands, so each send overwrites
     * fields the other one set.
     */
    public  DeviceEntry zoneCommand = new DeviceEntry("");
    /**
     * Stays -1 until a switch-off is requested; while it is -1, turnZoneOff sends no command.
     */
    private int selectedZone = -1;          // zone targeted by the switch-off dialog

    /**
     * The same handler is given to every button, the switch-off dialog and the socket listener.
     */
    public  final Handler handler = new ZoneSettingHandler(this);

    // -------------------------------------------------------------------------
    // Private / public helpers
    // -------------------------------------------------------------------------

    /** Updates a zone's status button from the current device status for the given zone index. */
    private void updateZoneButton(int statusSlot, int zoneIndex) {
        try {
            // The slot text decides the state by substring: text containing "ON" gives status 0
            // (on), anything else, such as "OFF" or an empty string, gives status 1 (off).
            String statusText = appData.remoteState.getName(statusSlot);
            statusButtons[zoneIndex].setStatus(BaseFunctions.contains(statusText, "ON") ? 0 : 1);

            if (statusButtons[zoneIndex].status == 0) {
                appData.remoteState.zoneOnFlags[zoneIndex] = true;
            } else {
                appData.remoteState.zoneOnFlags[zoneIndex] = false;
                // If the zone that just went off is the active zone, the active selection falls
                // back to index 0 through applySelection.
                if (zoneIndex == RemoteState.currentZone) {
                    applySelection(0);
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA004" + e);
        }
    }

    /** Adds one zone row to {@code parentLayout}; ZONE_ACT_INDEX produces the selector-only layout. */
    private void addZoneRow(int zoneIndex, String zoneName, LinearLayout parentLayout, int screenWidth) {
        // Only the selector row lacks a power switch; it gets a select button instead.
        boolean isSwitchRow = (zoneIndex != ZONE_ACT_INDEX);
        float nameColWeight   = 0.55F;
        float controlColWeight = 1.0F - nameColWeight;
        // The two columns split the width 55/45, e.g. screenWidth 1000 gives nameWidth 550 and
        // controlWidth 450, and the views inside take 95% of that (522 and 427).
        int nameWidth = (int) (screenWidth * nameColWeight);

        try {
            float heightFactor = ButtonView.computeHeightRatio(screenWidth, 0.18F);
            int rowHeight    = (int) (screenWidth * heightFactor * 0.9F);
            int controlWidth = (int) (screenWidth * controlColWeight);

            // Landscape rows are taller: with heightFactor 0.2 and width 1000, a row is 220 high
            // instead of 180.
            if (BaseFunctionsData.landscape) {
                rowHeight = (int) (screenWidth * heightFactor * 1.1F);
            }

            RelativeLayout rowLayout = new RelativeLayout(this);
            rowLayout.setGravity(Gravity.CENTER);
            rowLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            HeaderView zoneNameHeader = new HeaderView(this, (int) (nameWidth * 0.95F), rowHeight, zoneName);
            zoneNameHeader.backgroundColor = 0x88000000;
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT);
            nameParams.setMargins(0, 0, BaseFunctions.scaleToInt(30), 0);
            nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
            zoneNameHeader.setLayoutParams(nameParams);
            rowLayout.addView(zoneNameHeader);

            if (isSwitchRow) {
                // Each switch is keyed from ZONE_KEYS, e.g. "ZONE1_" for index 0, and reports to
                // the shared handler.
                statusButtons[zoneIndex] = new SetButtonView(this, (int) (controlWidth * 0.95F), rowHeight, ZONE_KEYS[zoneIndex] + "_", handler);
                statusButtons[zoneIndex].backgroundColor = 0xff808080;
                statusButtons[zoneIndex].setButtonText(R.string.set_btn_on, R.string.set_btn_off);
                // Starts from the cached zoneOnFlags; the buttons change only when
                // updateZoneButton handles a status slot.
                statusButtons[zoneIndex].setStatus(appData.remoteState.zoneOnFlags[zoneIndex] ? 0 : 1);

                RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(controlWidth, LayoutParams.WRAP_CONTENT);
                statusParams.setMargins(BaseFunctions.scaleToInt(30), 0, 0, 0);
                statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                statusParams.addRule(RelativeLayout.CENTER_VERTICAL);
                statusButtons[zoneIndex].setLayoutParams(statusParams);
                rowLayout.addView(statusButtons[zoneIndex]);
            }

            // Only the selector row gets a ButtonView, so selectButtons[ZONE_ACT_INDEX] is the
            // only entry that onCreate and applySelection may use.
            if (zoneIndex == ZONE_ACT_INDEX) {
                selectButtons[zoneIndex] = new ButtonView(this, (int) (controlWidth * 0.95F), rowHeight, ZONE_KEYS[zoneIndex] + "_", handler, 1);
                selectButtons[zoneIndex].backgroundColor = 0xff808080;
                selectButtons[zoneIndex].setButtonText(R.string.setting_selection);

                RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(controlWidth, LayoutParams.WRAP_CONTENT);
                selectParams.setMargins(BaseFunctions.scaleToInt(30), 0, 0, 0);
                selectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                selectParams.addRule(RelativeLayout.CENTER_VERTICAL);
                selectButtons[zoneIndex].setLayoutParams(selectParams);
                rowLayout.addView(selectButtons[zoneIndex]);
            }

            parentLayout.addView(rowLayout);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA010" + e);
        }
    }

    /** Sends a one-shot zone control command to the amplifier. */
    private void sendZoneCommand(String command) {
        try {
            // Only active and name are set here; commands keeps whatever sendStatusQuery stored
            // last.
            zoneCommand.active   = false;
            zoneCommand.name     = command;
            RadioReplyParser.dispatchRequest(zoneCommand, appData);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA014" + e);
        }
    }

    /** Stores the chosen active zone, shows it on the selector button and notifies observers. */
    private void applySelection(int zoneIndex) {
        try {
            // zoneIndex must be a valid index into both ZONE_NAMES and ZONE_CODES. The zone code
            // goes into status slot 5, and STATUS_CHANGED is posted to the main handler rather
            // than this screen's handler.
            RemoteState.currentZone = zoneIndex;
            selectButtons[ZONE_ACT_INDEX].setButtonText(ValueSelectActivity.ZONE_NAMES[zoneIndex]);
            appData.remoteState.setName(5, ValueSelectActivity.ZONE_CODES[zoneIndex]);
            BaseFunctions.sendMessage("STATUS_CHANGED", appData.mainHandler, 0);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA012A" + e);
        }
    }

    /** Builds and shows a full-screen (non-landscape) zone setting layout. */
    private void buildFullWidthLayout() {
        try {
            int screenWidth  = BaseFunctionsData.display_width;
            // Horizontal padding is 2% of the width on each side, e.g. 21 px for a 1080 px
            // display.
            int margin       = (int) (screenWidth * 0.02F);

            RelativeLayout outerLayout = new RelativeLayout(this);
            outerLayout.setGravity(Gravity.CENTER);
            outerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            outerLayout.setBackgroundResource(R.drawable.tile_back);

            LinearLayout rowsLayout = new LinearLayout(this);
            rowsLayout.setOrientation(LinearLayout.VERTICAL);
            rowsLayout.setPadding(margin, 0, margin, 0);
            rowsLayout.setGravity(Gravity.CENTER);
            rowsLayout.setKeepScreenOn(true);
            rowsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            outerLayout.addView(rowsLayout);

            // Rows are added top to bottom in this order. The three switch rows take their labels
            // from ZONE_NAMES, and the selector row uses a string resource.
            addZoneRow(ZONE_1_INDEX,   ValueSelectActivity.ZONE_NAMES[0], rowsLayout, screenWidth);
            addZoneRow(ZONE_2_INDEX,   ValueSelectActivity.ZONE_NAMES[1], rowsLayout, screenWidth);
            addZoneRow(ZONE_3_INDEX,   ValueSelectActivity.ZONE_NAMES[2], rowsLayout, screenWidth);
            addZoneRow(ZONE_ACT_INDEX, getString(R.string.zone_setting_act_zone), rowsLayout, screenWidth);

            setContentView(outerLayout);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA008" + e);
        }
    }

    /** Builds and shows a narrow (landscape) zone setting layout. */
    private void buildNarrowLayout() {
        try {
            int margin      = (int) (BaseFunctionsData.display_width * 0.02F);
            // The column is 70% of the display, e.g. 1280 gives contentWidth 896 and margin 25.
            int contentWidth = (int) (BaseFunctionsData.display_width * 0.7F);

            RelativeLayout outerLayout = new RelativeLayout(this);
            outerLayout.setGravity(Gravity.CENTER);
            outerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            outerLayout.setBackgroundResource(R.drawable.tile_back);

            LinearLayout rowsLayout = new LinearLayout(this);
            rowsLayout.setOrientation(LinearLayout.VERTICAL);
            rowsLayout.setPadding(margin, 0, margin, 0);
            rowsLayout.setGravity(Gravity.CENTER);
            rowsLayout.setKeepScreenOn(true);
            rowsLayout.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, LayoutParams.MATCH_PARENT));
            outerLayout.addView(rowsLayout);

            // contentWidth is passed instead of the display width, so every row is sized to the
            // narrowed column.
            addZoneRow(ZONE_1_INDEX,   ValueSelectActivity.ZONE_NAMES[0], rowsLayout, contentWidth);
            addZoneRow(ZONE_2_INDEX,   ValueSelectActivity.ZONE_NAMES[1], rowsLayout, contentWidth);
            addZoneRow(ZONE_3_INDEX,   ValueSelectActivity.ZONE_NAMES[2], rowsLayout, contentWidth);
            addZoneRow(ZONE_ACT_INDEX, getString(R.string.zone_setting_act_zone), rowsLayout, contentWidth);

            setContentView(outerLayout);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA009" + e);
        }
    }

    /** Opens ValueSelectActivity to let the user choose the active zone. */
    private void openSelector() {
        try {
            // The flag stops a second launch while the selector is showing; only onActivityResult
            // clears it.
            if (!selectorOpen) {
                selectorOpen = true;
                appData.playFeedback(2);
                // The reset makes a cancelled or empty selection come back as -1, which
                // onActivityResult then ignores.
                appData.selectedValue = -1;
                Intent intent = new Intent(this, ValueSelectActivity.class);
                intent.putExtra("MODE", ValueSelectActivity.MODE_ZONE);
                startActivityForResult(intent, REQUEST_SELECT);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA011" + e);
        }
    }

    /** Requests the zone status from the amplifier. */
    private void sendStatusQuery() {
        try {
            // Unlike sendZoneCommand, this sets active and the zoneCommands list; name is left as
            // the last command sent.
            zoneCommand.active   = true;
            zoneCommand.commands = DeviceEntry.zoneCommands;
            RadioReplyParser.dispatchRequest(zoneCommand, appData);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA013" + e);
        }
    }

    /** Finishes this activity and returns to the previous screen. */
    private void closeActivity() {
        finish();
    }

    // -------------------------------------------------------------------------
    // Public interface
    // -------------------------------------------------------------------------

    /** Updates all zone buttons from the device status, only on the first call. */
    public final void refreshAllZones() {
        try {
            // Clearing the flag first means the full refresh runs at most once per activity
            // instance, and syncZoneStates also clears it.
            if (pendingSync) {
                pendingSync = false;
                // Slots 200, 201 and 202 hold the status of zone indices 0, 1 and 2, the same
                // slots toggleZone writes in demo mode.
                updateZoneButton(200, ZONE_1_INDEX);
                updateZoneButton(201, ZONE_2_INDEX);
                updateZoneButton(202, ZONE_3_INDEX);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA002" + e);
        }
    }

    /**
     * Toggles power for one zone.
     * Demo mode: only flips the local on/off flag and status value.
     * Otherwise: asks before switching a zone off, or sends ZMON/Z2ON/Z3ON to switch it on.
     */
    public final void toggleZone(int zoneIndex) {
        try {
            // Demo mode changes only local state and sends nothing to the amplifier.
            if (appData.demoMode) {
                // Demo mode: change the local state only.
                appData.remoteState.zoneOnFlags[zoneIndex] = !appData.remoteState.zoneOnFlags[zoneIndex];
                appData.playFeedback(appData.remoteState.zoneOnFlags[zoneIndex] ? 3 : 4);
                // Writes slot zoneIndex + 200, e.g. slot 201 for zone 2, as "ON" or "OFF", so
                // updateZoneButton reads it back the same way.
                appData.remoteState.setName(zoneIndex + 200, appData.remoteState.zoneOnFlags[zoneIndex] ? "ON" : "OFF");
                // In demo mode the change is posted to this screen's own handler, not to
                // appData.mainHandler.
                BaseFunctions.sendMessage("STATUS_CHANGED", handler, 0);
            } else {
                // The direction comes from the button's shown status (0 = on), not from
                // zoneOnFlags.
                boolean zoneIsOn = (statusButtons[zoneIndex].status == 0);
                if (zoneIsOn) {
                    // On → off: ask for confirmation before powering down the zone.
                    selectedZone = zoneIndex;
                    // The zone is stored before the dialog opens because turnZoneOff reads it
                    // later. The dialog reports to the shared handler under the tag "SWITCH_OFF".
                    new QuestionDialog(this, R.string.question_switchoff_title, R.string.question_switchoff_text, handler, "SWITCH_OFF").show();
                } else {
                    // Off → on: send the power-on command.
                    appData.playFeedback(3);
                    // Each zone has its own command; an index other than 0 to 2 matches no branch,
                    // so nothing is sent.
                    if (zoneIndex == ZONE_1_INDEX)      sendZoneCommand("ZMON");
                    else if (zoneIndex == ZONE_2_INDEX) sendZoneCommand("Z2ON");
                    else if (zoneIndex == ZONE_3_INDEX) sendZoneCommand("Z3ON");
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA005" + e);
        }
    }

    /** Updates the buttons of the zones whose status was updated. */
    public final void syncZoneStates() {
        try {
            // Clearing pendingSync here makes any later refreshAllZones call do nothing, so
            // incremental updates win over the one-time full refresh.
            pendingSync = false;
            // A zone's button is updated only when takeFlag returns true for its slot.
            if (appData.remoteState.takeFlag(200)) updateZoneButton(200, ZONE_1_INDEX);
            if (appData.remoteState.takeFlag(201)) updateZoneButton(201, ZONE_2_INDEX);
            if (appData.remoteState.takeFlag(202)) updateZoneButton(202, ZONE_3_INDEX);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA003" + e);
        }
    }

    /** Sends the zone-off command for the zone stored in {@link #selectedZone}. */
    public final void turnZoneOff() {
        try {
            appData.playFeedback(4);
            // selectedZone keeps its value after sending, so a repeated call sends the same off
            // command again.
            if (selectedZone == ZONE_1_INDEX)      sendZoneCommand("ZMOFF");
            else if (selectedZone == ZONE_2_INDEX) sendZoneCommand("Z2OFF");
            else if (selectedZone == ZONE_3_INDEX) sendZoneCommand("Z3OFF");
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA005A" + e);
        }
    }

    /** Opens the zone selector unless it is already open. */
    public final void openSelectorGuarded() {
        try {
            openSelector();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA006" + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The flag is cleared for every result, including a cancel, so the selector can be
            // opened again.
            selectorOpen = false;
            int selectedZoneIndex = appData.selectedValue;
            if (selectedZoneIndex != -1) {
                applySelection(selectedZoneIndex);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA012" + e);
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // appData comes from the application object, and every other method depends on it
            // being set here.
            appData = ((PocketApp) getApplication()).getRemoteController();

            if (BaseFunctionsData.landscape) {
                // The orientation is locked to what landscape reports, so the chosen layout
                // keeps matching the screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                buildNarrowLayout();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                buildFullWidthLayout();
            }

            // This must run after the layout is built, because selectButtons[ZONE_ACT_INDEX] is
            // only created there. RemoteState.currentZone must be a valid index into ZONE_NAMES.
            selectButtons[ZONE_ACT_INDEX].setButtonText(ValueSelectActivity.ZONE_NAMES[RemoteState.currentZone]);
            // Must follow layout creation. The handler registered here is unregistered in
            // onDestroy.
            RemoteControl.setSocketListening(appData, true, handler);
            sendStatusQuery();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ZSA007" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener before the activity is torn down, passing null in place of the
        // handler.
        RemoteControl.setSocketListening(appData, false, null);
        super.onDestroy();
    }
}
