package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;

public final class AboutDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    public AboutDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.about_dlg);
            setTitle(R.string.setting_info_summary);
            TextView version = findViewById(R.id.version);
            float s = version.getTextSize();
            float f = 1.1f;
            if (BaseFunctions.isLargeScreen())
                f = 1.3f;
            version.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * f);
            try {
                // The version is looked up under a fixed package name; if that lookup fails, the
                // exception is swallowed and the layout's own text stays.
                version.setText("Version: " + context.getPackageManager().getPackageInfo("com.taldeno.remotecontrol", 0).versionName + "\nBuild date: 25.04.2015");
            } catch (PackageManager.NameNotFoundException e) {
                // we should never be here
            }
            TextView comment = findViewById(R.id.comment);
            comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * f);
            comment.setText("Control your DENON Receiver");
            TextView copyright = findViewById(R.id.copyright);
            copyright.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * f);
            copyright.setText("Copyright (c) 2015 Example Corp.");
            // Fixed background and text colors are set only below Honeycomb; newer platforms keep
            // the layout's colors.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                LinearLayout mainlayout = findViewById(R.id.mainlayout_id);
                mainlayout.setBackgroundColor(0xFFEEEEEE);
                TextView appname = findViewById(R.id.appname_id);
                appname.setTextColor(0xFF909090);
                comment.setTextColor(0xFF404040);
                copyright.setTextColor(0xFF404040);
            }
            Button ok = findViewById(R.id.dlg_btn_ok_id);
            ok.setOnClickListener(this);
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "AboutDialog onCreate" + e);
        }
    }
}
