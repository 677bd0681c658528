/*
 * Runnable that logs a message and hides the rl_loading view of the given MainActivity. It changes
 * a view, so it has to run on the main thread, for example when posted through a Handler.
 */
package app.ui;

import android.view.View;

import net.mingxinyl10wmsa.android.R;

import app.util.AppLog;
import brasalor.bwh5h5h5h5ngame.yule.MainActivity;

public class HideLoadingTask implements Runnable {
    public final MainActivity activity;

    public HideLoadingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.instance.log("\u5ef6\u8fdf1.5\u79d2\u9690\u85cf\u52a0\u8f7d\u9875\u9762");
        this.activity.findViewById(R.id.rl_loading).setVisibility(View.GONE);
    }
}
