package app.client.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrira.klf.R;

/**
 * Tells that the app can't go on. OK and cancel both hand their clicks to the listener; cancel
 * also dismisses. An empty msg keeps the layout's default text.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, String msg, View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_common);
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) findViewById(R.id.dialog_msg)).setText(msg);
        }
        findViewById(R.id.dialog_ok).setOnClickListener(listener);
        findViewById(R.id.dialog_cancel).setOnClickListener(view -> {
            listener.onClick(view);
            dismiss();
        });
    }
}
