/*
 * Lets the user pick a numbered preset in one of seven groups A to G and stores it in the shared
 * AppState. onCreate restores the group from the "preset_grp" preference and builds a group button
 * showing its range above four two-slot rows labelled group1 to group8. onGroupClicked, or
 * launchValueSelect with the same steps, starts ValueSelectActivity in preset-group mode under
 * request 100; onActivityResult maps AppState.selectedValue through groupNames, saves the group
 * and relabels. The pending flag ignores further launches until a result comes back, and
 * onPresetSelected stores groupOffset plus id in selectedPreset and finishes.
 */
package select;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.basefunctions.BaseFunctionsData;
import com.taldeno.basefunctions.ButtonView;

import common.AppState;
import common.PocketApp;

public class PresetSelectActivity extends FragmentActivity {

    /**
     * Must stay 4: labels run 1 to 8, and groupOffset spaces groups
     * by 8.
     */
    public static final int buttonCount = 4;
    /**
     * Index order must match selectedValue as read in onActivityResult: 0 is "A", 6 is "G".
     */
    public static final String[] groupNames = {"A", "B", "C", "D", "E", "F", "G"};

    /**
     * Set in onCreate from PocketApp; carries the group choice back from ValueSelectActivity and
     * the chosen preset out.
     */
    public AppState app = null;
    /**
     * Filled by onCreate; updatePresetLabels relabels these same views when the group changes.
     */
    public ButtonView[] presetButtons = new ButtonView[buttonCount];
    public ButtonView groupButton = null;
    /**
     * Default only; onCreate overwrites it from the preference, and it drives both the labels and
     * groupOffset.
     */
    public String currentGroup = "A";

    /**
     * True from a launch of the group chooser until onActivityResult runs, so repeated taps start
     * at most one chooser.
     */
    private boolean pending = false;

    public final Handler handler = new PresetSelectHandler(this);

    private void close() {
        finish();
    }

    /**
     * Example: "C" gives "C1 - C8"; the "A1 - A8" fallback applies only if building the string
     * threw.
     */
    private static String buildRangeLabel(String group) {
        String range = null;
        try {
            range = group + "1 - " + group + "8";
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA004A" + e);
        }
        if (range == null) range = "A1 - A8";
        return range;
    }

    /**
     * Fits five rows, the group button plus buttonCount preset rows: height is 98% of the display
     * minus four margins, split by 5, over 98% of the width, capped at the ButtonView ratio for
     * 0.18. Example: width 1000, height 2000, margin 10 give (1960 - 40) / 5 = 384 and 384 / 980 ≈
     * 0.392 before the cap; if computeHeightRatio throws, 0.18 is returned.
     */
    private static float computeButtonHeight(int margin) {
        float ratio = 0.18f;
        try {
            float actual_width = BaseFunctionsData.display_width * 0.98f;
            float actual_height = BaseFunctionsData.display_height * 0.98f - margin * 4;
            actual_height /= 5.0f;
            float min_h = ButtonView.computeHeightRatio(BaseFunctionsData.display_width, 0.18f);
            ratio = actual_height / actual_width;
            if (ratio > min_h) ratio = min_h;
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA005" + e);
        }
        return ratio;
    }

    /**
     * Resets selectedValue to -1 before starting, so a return without a choice leaves -1, which
     * onActivityResult ignores; same steps as onGroupClicked.
     */
    private void launchValueSelect() {
        try {
            if (!this.pending) {
                this.pending = true;
                this.app.selectedValue = -1;
                Intent intent = new Intent(this, ValueSelectActivity.class);
                intent.putExtra("MODE", ValueSelectActivity.MODE_PRESET_GROUP);
                startActivityForResult(intent, 100);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA002B" + e);
        }
    }

    /**
     * n counts 1 to 8 across the rows, two per row, so the third row reads C5 and C6 for group C;
     * the first exception, such as rows not yet built, stops relabelling and leaves later rows
     * unchanged.
     */
    private void updatePresetLabels(String group) {
        int n = 1;
        for (int i = 0; i < buttonCount; i++) {
            try {
                this.presetButtons[i].setButtonText("" + group + "" + (n++), 0);
                this.presetButtons[i].setButtonText("" + group + "" + (n++), 1);
            } catch (Exception e) {
                Log.e("REMOTECONTROL", "SSLA004B" + e);
                return;
            }
        }
    }

    /**
     * Spaces groups by 8: B gives 8, G gives 48, and "A" or any other string gives 0; a null group
     * throws inside the try and also yields 0.
     */
    private static int groupOffset(String group) {
        int offs = 0;
        try {
            if (!group.equals("A")) {
                if (group.equals("B")) offs = 8;
                else if (group.equals("C")) offs = 16;
                else if (group.equals("D")) offs = 24;
                else if (group.equals("E")) offs = 32;
                else if (group.equals("F")) offs = 40;
                else if (group.equals("G")) offs = 48;
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA004C" + e);
        }
        return offs;
    }

    /**
     * Same steps as the inner block of onCreate, logging SSLA004 on failure.
     */
    private void buildLayout() {
        try {
            LinearLayout buttonLayout = new LinearLayout(this);
            //noinspection ResourceType
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setPadding(0, 0, 0, 0);
            buttonLayout.setBackgroundColor(-1879048192);
            buttonLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            buttonLayout.setLayoutParams(buttonlayoutparams);

            int margin = BaseFunctions.scaleToInt(5);
            float ratio = computeButtonHeight(margin);

            this.groupButton = new ButtonView(this, 0.98f, ratio, "GRP_", this.handler, 1);
            this.groupButton.backgroundColor = -578781056;
            this.currentGroup = BaseFunctions.getStringPreference("preset_grp", "A", this);
            this.groupButton.setButtonText(buildRangeLabel(this.currentGroup));
            LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btnparams.setMargins(0, 0, 0, (int) (margin * 1.8f));
            this.groupButton.setLayoutParams(btnparams);
            buttonLayout.addView(this.groupButton);

            int offs = 0;
            for (int i = 0; i < buttonCount; i++) {
                this.presetButtons[i] = new ButtonView(this, 0.98f, ratio, "", this.handler, 2);
                this.presetButtons[i].backgroundColor = -578781056;
                this.presetButtons[i].buttonValues[0] = offs;
                this.presetButtons[i].buttonValues[1] = offs + 1;

                btnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                btnparams.setMargins(0, margin, 0, 0);
                this.presetButtons[i].setLayoutParams(btnparams);
                buttonLayout.addView(this.presetButtons[i]);
                offs += 2;
            }
            updatePresetLabels(this.currentGroup);
            setContentView(buttonLayout);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA004" + e);
        }
    }

    /**
     * Adds id to the group's offset, so with slot values 0 to 7 group D yields 24 to 31; an
     * unknown group string counts as A.
     */
    public final void onPresetSelected(int id) {
        try {
            this.app.setState(1);
            this.app.selectedPreset = groupOffset(this.currentGroup) + id;
            finish();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA002B" + e);
        }
    }

    /**
     * Starts the group chooser unless one is already pending; the inner catch logs SSLA002B and
     * the outer one SSLA002A.
     */
    public final void onGroupClicked() {
        try {
            try {
                if (!this.pending) {
                    this.pending = true;
                    this.app.selectedValue = -1;
                    Intent intent = new Intent(this, ValueSelectActivity.class);
                    intent.putExtra("MODE", ValueSelectActivity.MODE_PRESET_GROUP);
                    startActivityForResult(intent, 100);
                }
            } catch (Exception e) {
                Log.e("REMOTECONTROL", "SSLA002B" + e);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA002A" + e);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Cleared before requestCode is checked, so any returning result re-enables the
            // chooser; resultCode and data are not read.
            this.pending = false;
            if (requestCode == 100) {
                int group = this.app.selectedValue;
                // Ignores -1, the value set before launch, and indices beyond G; any other
                // negative value throws on the array access and is logged as SSLA002C.
                if ((group == -1) || (group >= groupNames.length)) {
                } else {
                    this.currentGroup = groupNames[group];
                    // Saved so the next onCreate starts in the same group.
                    BaseFunctions.putStringPreference("preset_grp", this.currentGroup, this);
                    // Both the range label and the preset labels follow the new group.
                    this.groupButton.setButtonText(buildRangeLabel(this.currentGroup));
                    updatePresetLabels(this.currentGroup);
                }
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA002C" + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fetched before any layout; onPresetSelected and onActivityResult rely on it.
            this.app = ((PocketApp) getApplication()).getRemoteController();
            setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Layout errors log SSLA004 here, apart from SSLA003 for the steps above.
            try {
                LinearLayout buttonLayout = new LinearLayout(this);
                //noinspection ResourceType
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
                buttonLayout.setPadding(0, 0, 0, 0);
                buttonLayout.setBackgroundColor(-1879048192);
                buttonLayout.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams buttonlayoutparams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                buttonLayout.setLayoutParams(buttonlayoutparams);

                int margin = BaseFunctions.scaleToInt(5);
                float ratio = computeButtonHeight(margin);

                // Single-slot button whose label is the range of the restored group.
                this.groupButton = new ButtonView(this, 0.98f, ratio, "GRP_", this.handler, 1);
                this.groupButton.backgroundColor = -578781056;
                // Read before the group button text and the preset labels, which both depend on
                // it.
                this.currentGroup = BaseFunctions.getStringPreference("preset_grp", "A", this);
                this.groupButton.setButtonText(buildRangeLabel(this.currentGroup));
                LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Extra bottom gap, 1.8 times the margin truncated to int (10 gives 18), sets the
                // group button apart from the preset rows.
                btnparams.setMargins(0, 0, 0, (int) (margin * 1.8f));
                this.groupButton.setLayoutParams(btnparams);
                buttonLayout.addView(this.groupButton);

                int offs = 0;
                for (int i = 0; i < buttonCount; i++) {
                    this.presetButtons[i] = new ButtonView(this, 0.98f, ratio, "", this.handler, 2);
                    this.presetButtons[i].backgroundColor = -578781056;
                    // Slot values are zero-based, 2i and 2i + 1 for row i, while labels are
                    // one-based: row 1, slot 1 holds 3 and reads C4 in group C, and with
                    // groupOffset it becomes preset 16 + 3 = 19.
                    this.presetButtons[i].buttonValues[0] = offs;
                    this.presetButtons[i].buttonValues[1] = (1 + offs);

                    btnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    btnparams.setMargins(0, margin, 0, 0);
                    this.presetButtons[i].setLayoutParams(btnparams);
                    buttonLayout.addView(this.presetButtons[i]);
                    offs += 2;
                }
                // Labels are applied only after all rows exist, since updatePresetLabels stops at
                // the first missing row.
                updatePresetLabels(this.currentGroup);
                setContentView(buttonLayout);
            } catch (Exception e) {
                Log.e("REMOTECONTROL", "SSLA004" + e);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "SSLA003" + e);
        }
    }
}
