/*
 * Shows a full-screen column of two-slot button rows, one slot per visible entry of
 * RemoteConstants.INPUT_TABLE in table order, and records the chosen input in the shared AppState.
 * onCreate fetches the AppState from PocketApp, reads the "mode" extra, locks the orientation and
 * builds the rows; buildButtons holds the same build steps. In button-swap mode, entries whose
 * position falls in a range that depends on orientation are shown disabled. selectValue stores a
 * code in AppState.selectedInput, sets the AppState state to 1 and finishes the activity.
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

import app.button.RemoteConstants;
import common.AppState;
import common.PocketApp;
import main.MainActivity;

public class InputSelectActivity extends FragmentActivity {

    public AppState app = null;
    /**
     * Default until onCreate replaces it with the "mode" extra; it is only compared with
     * MainActivity.REQUEST_BUTTON_SWAP, which turns on disabling by position.
     */
    public int mode = 40;

    /**
     * Built once per activity with this instance and passed to every ButtonView row, so all rows
     * share one handler.
     */
    public final Handler handler = new InputSelectHandler(this);

    private void close() {
        finish();
    }

    /**
     * Same build as the inner block of onCreate; an exception is logged as ISA004 and no new
     * content view is set.
     */
    private void buildButtons() {
        try {
            LinearLayout buttonLayout = new LinearLayout(this);
            //noinspection ResourceType
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setPadding(0, 0, 0, 0);
            buttonLayout.setBackgroundColor(-1879048192);
            buttonLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            buttonLayout.setLayoutParams(buttonlayoutparams);

            int inputCount = RemoteConstants.INPUT_TABLE.length;
            int visibleCount = 0;
            for (int i = 0; i < inputCount; i++)
                if (RemoteConstants.INPUT_TABLE[i].visible) visibleCount++;

            // Same round-up row rule as in onCreate: 5 visible entries give (int)(2.5 + 0.8) = 3
            // rows.
            int rowCount = (int) (visibleCount / 2.0f + 0.8f);
            int margin = BaseFunctions.scaleToInt(5);
            float ratio = ValueSelectActivity.computeButtonHeight(rowCount, margin);
            ButtonView[] bv = new ButtonView[rowCount];

            for (int i = 0; i < rowCount; i++) {
                bv[i] = new ButtonView(this, 0.98f, ratio, "", this.handler, 2);
                bv[i].backgroundColor = -578781056;
                LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                btnparams.setMargins(0, margin, 0, 0);
                bv[i].setLayoutParams(btnparams);
                buttonLayout.addView(bv[i]);
            }

            int row = 0;
            int slot = 0;
            // slot is 0 or 1 within the row; after slot 1 the next row begins, so rows fill
            // strictly in table order.
            for (int i = 0; i < inputCount; i++) {
                // Hidden entries use no slot, so the visible ones pack without gaps.
                if (RemoteConstants.INPUT_TABLE[i].visible) {
                    bv[row].setButtonText(RemoteConstants.INPUT_TABLE[i].label, slot);
                    bv[row].buttonValues[slot] = RemoteConstants.INPUT_TABLE[i].code;
                    if (this.mode == MainActivity.REQUEST_BUTTON_SWAP) {
                        int position = RemoteConstants.INPUT_TABLE[i].position;
                        if (BaseFunctionsData.landscape) {
                            if (position > 0 && position < 10) bv[row].setButtonEnabled(slot, false);
                        } else if (position > 0 && position < 7) bv[row].setButtonEnabled(slot, false);
                    }
                    if (++slot > 1) {
                        slot = 0;
                        row++;
                    }
                }
            }
            setContentView(buttonLayout);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ISA004" + e);
        }
    }

    /**
     * Writes the state and the chosen code into AppState before finishing; if app is still null
     * because onCreate failed early, the exception is logged as ISA002 and the activity stays
     * open.
     */
    public final void selectValue(int code) {
        try {
            this.app.setState(1);
            this.app.selectedInput = code;
            finish();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ISA002" + e);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fetched first; selectValue later writes its result into this object.
            this.app = ((PocketApp) getApplication()).getRemoteController();
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            // With no extras, b is null and getInt throws; the outer catch logs ISA003 and no
            // buttons are built.
            this.mode = b.getInt("mode");
            // Locked to the orientation recorded in landscape, which also picks the group bounds
            // for mode 41.
            setRequestedOrientation(BaseFunctionsData.landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Layout errors are caught here and logged as ISA004, apart from the ISA003 setup
            // errors, so app and mode remain set.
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

                // Only visible entries are counted, since only they take a slot.
                int inputCount = RemoteConstants.INPUT_TABLE.length;
                int visibleCount = 0;
                for (int i = 0; i < inputCount; i++)
                    if (RemoteConstants.INPUT_TABLE[i].visible) visibleCount++;

                // Halves the visible count and rounds odd counts up: 7 visible give (int)(3.5 +
                // 0.8) = 4 rows, 6 give (int)3.8 = 3, and 0 give 0 rows.
                int rowCount = (int) (visibleCount / 2.0f + 0.8f);
                int margin = BaseFunctions.scaleToInt(5);
                // Row height ratio comes from ValueSelectActivity for rowCount rows separated by
                // margin.
                float ratio = ValueSelectActivity.computeButtonHeight(rowCount, margin);
                ButtonView[] bv = new ButtonView[rowCount];

                for (int i = 0; i < rowCount; i++) {
                    // Each row view starts with empty text and the constant 2, and the fill loop
                    // below uses its slots 0 and 1.
                    bv[i] = new ButtonView(this, 0.98f, ratio, "", this.handler, 2);
                    bv[i].backgroundColor = -578781056;
                    LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                    );
                    // Top margin only, so each row sits margin below the previous one.
                    btnparams.setMargins(0, margin, 0, 0);
                    bv[i].setLayoutParams(btnparams);
                    buttonLayout.addView(bv[i]);
                }

                int row = 0;
                int slot = 0;
                // row and slot walk the rows in table order: the third visible entry lands in row
                // 1, slot 0.
                for (int i = 0; i < inputCount; i++) {
                    if (RemoteConstants.INPUT_TABLE[i].visible) {
                        bv[row].setButtonText(RemoteConstants.INPUT_TABLE[i].label, slot);
                        // The slot keeps the table code, separate from the label shown on it.
                        bv[row].buttonValues[slot] = RemoteConstants.INPUT_TABLE[i].code;
                        // Swap mode disables entries with position 1 to 9 in landscape or 1 to 6
                        // in portrait; position 7 is thus disabled in landscape but enabled in
                        // portrait, and position 0 is never disabled.
                        if (this.mode == MainActivity.REQUEST_BUTTON_SWAP) {
                            int position = RemoteConstants.INPUT_TABLE[i].position;
                            if (BaseFunctionsData.landscape) {
                                if (position > 0 && position < 10) bv[row].setButtonEnabled(slot, false);
                            } else if (position > 0 && position < 7) bv[row].setButtonEnabled(slot,
                                    false);
                        }
                        // After slot 1 the next visible entry starts a new row; rowCount's
                        // rounding up keeps row inside bv for the last entry, and with an odd
                        // count the last row's slot 1 keeps empty text.
                        if (++slot > 1) {
                            slot = 0;
                            row++;
                        }
                    }
                }
                // The content view is set only after every row is filled.
                setContentView(buttonLayout);
            } catch (Exception e) {
                Log.e("REMOTECONTROL", "ISA004" + e);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "ISA003" + e);
        }
    }
}
