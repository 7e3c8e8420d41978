package in.pay1.rmapp.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog that cannot be cancelled. show and dismiss may be called any number of
 * times, in any order.
 */
public class Pay1ProgressBar {

    private final Context context;
    private final Dialog dialog;

    public Pay1ProgressBar(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The context given to the constructor (the Activity), not the dialog's themed wrapper.
     */
    public Context getContext() {
        return context;
    }
}
