/*
 * Displays the given message at 1.1 times the layout's text size, or 1.3 times on a large screen,
 * and closes when OK is clicked. All setup runs in onCreate, and a failure there is logged and
 * stops the remaining steps.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;

/**
 * Shows one message with an info icon and an OK button that closes it.
 */
public final class InfoDialog extends Dialog implements View.OnClickListener {

    private final int level;
    private final Context context;
    private final String message;

    public InfoDialog(Context context, int level, String message) {
        super(context);
        this.level = level;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The left-icon feature has to be requested before setContentView, or the platform
            // throws; the icon is then assigned to that feature.
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            setContentView(R.layout.info_dlg);
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.info);
            setTitle("Info");
            TextView tv = findViewById(R.id.text_id);
            // A null message leaves whatever text the layout defines.
            if (message != null)
                tv.setText(message);
            // getTextSize returns pixels, so the scaled value is set back in pixel units; for
            // example, 18 px becomes 19.8 px, or 23.4 px on a large screen.
            float s = tv.getTextSize();
            float f = 1.1f;
            if (BaseFunctions.isLargeScreen())
                f = 1.3f;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * f);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                LinearLayout mainlayout = findViewById(R.id.mainlayout_id);
                mainlayout.setBackgroundColor(0xFFEEEEEE);
                tv.setTextColor(0xFF909090);
            }
            Button ok = findViewById(R.id.dlg_btn_ok_id);
            ok.setOnClickListener(this);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "InfoDialog onCreate" + e);
        }
    }

}
