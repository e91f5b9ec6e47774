package stat.heaterlibrary.help;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import stat.heaterlibrary.R;

/**
 * The full-window wait dialog.
 */
public class DialogHelp {
    /** How long show() lets the dialog wait before it sends the handler message 0. */
    public static final long WAIT = 10000;

    public static Dialog getWaitDialog(Context context) {
        Dialog d = new Dialog(context, R.style.dialog);
        d.setContentView(R.layout.wait);
        Window win = d.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        return d;
    }

    public static void show(Dialog d, Handler handler) {
        d.show();
        handler.sendEmptyMessageDelayed(0, WAIT);
    }

    /**
     * Dismisses through the main looper, so the dialog still shows right after this call.
     */
    public static void close(final Dialog d) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
            }
        });
    }
}
