/*
 * Offers a new version on the shared dialog layout with a fixed prompt and a relabelled OK button.
 * OK opens the response's download URL through PageNavigator, then dismisses; cancel only
 * dismisses.
 */
package app.client.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.torrira.klf.R;
import com.torrira.klf.net.response.CheckVersionResponse;

import app.client.core.util.PageNavigator;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Activity activity, CheckVersionResponse response) {
        super(activity);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.dialog_msg)).setText("发现新版本，是否立即更新？");
        TextView update = findViewById(R.id.dialog_ok);
        update.setText("立即更新");
        update.setOnClickListener(view -> {
            PageNavigator.getInstance().openUrl(activity, response.getDownloadurl());
            dismiss();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(view -> dismiss());
    }
}
