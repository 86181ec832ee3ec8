/*
 * Shows a message with OK and Cancel buttons and reports the answer as text through the given
 * handler. The title and message come either from resource ids or from strings, depending on which
 * constructor is used. onCreate applies them, scales the message text and wires both buttons to
 * onClick, which builds the prefix plus _OK or _CANCEL, passes it to BaseFunctions.sendMessage and
 * dismisses the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeno.basefunctions.BaseFunctions;
import com.taldeno.remotecontrol.R;

public final class QuestionDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private Handler handler = null;
    private String prefix = "";
    private Button okButton = null;
    private Button cancelButton = null;

    private String titleText = null;
    /**
     * A negative id means no resource is set; onCreate applies an id only when it is zero or
     * above.
     */
    private int titleResId = -1;
    private String messageText = null;
    private int messageResId = -1;

    public QuestionDialog(Context context, int titleResId, int messageResId, Handler handler, String prefix) {
        super(context);
        this.context = context;
        this.titleText = null;
        this.titleResId = titleResId;
        this.messageText = null;
        this.messageResId = messageResId;
        this.handler = handler;
        this.prefix = prefix;
    }

    /**
     * With this constructor, a null title or message leaves the layout's own text, because
     * onCreate skips null strings and both ids are -1.
     */
    public QuestionDialog(Context context, String titleText, String messageText, Handler handler, String prefix) {
        super(context);
        this.context = context;
        this.titleText = titleText;
        this.titleResId = -1;
        this.messageText = messageText;
        this.messageResId = -1;
        this.handler = handler;
        this.prefix = prefix;
    }

    @Override
    public void onClick(View v) {
        try {
            // report the chosen answer to the handler
            String message;
            // Only the two buttons are registered, so any view other than OK counts as cancel; for
            // example, prefix "DEL" yields "DEL_OK" or "DEL_CANCEL". If sending throws, dismiss is
            // skipped and the dialog stays open.
            if (v == okButton) {
                message = prefix + "_OK";
            } else {
                message = prefix + "_CANCEL";
            }
            BaseFunctions.sendMessage(message, handler, 0);
            dismiss();
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "QD002" + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            setContentView(R.layout.question_dlg);
            setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.help);
            if (titleText != null)
                setTitle(titleText);
            // If both a string and an id were set, the id would win because it is applied second;
            // neither constructor sets both.
            if (titleResId >= 0)
                setTitle(titleResId);
            TextView tv = findViewById(R.id.text_id);
            if (messageText != null)
                tv.setText(messageText);
            if (messageResId >= 0)
                tv.setText(messageResId);
            float s = tv.getTextSize();
            float f = ((BaseFunctions.isLargeScreen()) ? 1.3f : 1.1f);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, s * f);
            okButton = findViewById(R.id.question_btn_ok_id);
            okButton.setOnClickListener(this);
            cancelButton = findViewById(R.id.question_btn_cancel_id);
            cancelButton.setOnClickListener(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                LinearLayout ll = findViewById(R.id.mainlayout_id);
                ll.setBackgroundColor(0xFFEEEEEE);
                tv.setTextColor(0xFF404040);
            }
        } catch (Exception e) {
            Log.e("REMOTECONTROL", "QD001" + e);
        }
    }

}
