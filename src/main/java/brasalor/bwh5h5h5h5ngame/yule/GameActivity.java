/*
 * Shows the web page named by the intent's url extra in a WebView. It starts a frame animation on
 * the loading image and gives the view a GameWebViewClient that holds this activity. The activity
 * stores itself in the static instance field. The close button opens a confirmation dialog before
 * anything else happens.
 */
package brasalor.bwh5h5h5h5ngame.yule;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import net.mingxinyl10wmsa.android.R;

import app.base.BaseActivity;
import app.dialog.AlertDialogBuilder;
import app.ui.ActionClickListener;
import app.ui.ChoiceClickListener;
import app.ui.GameWebViewClient;
import app.util.ResourceStrings;

/**
 * 应用内网页：加载intent的url，加载完成前显示加载动画，关闭按钮询问后退出
 */
public class GameActivity extends BaseActivity {
    public static GameActivity instance;
    public AnimationDrawable animation;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        instance = this;
        // The img_loading view's background must be an AnimationDrawable in the layout, otherwise
        // this cast throws ClassCastException.
        animation = (AnimationDrawable) findViewById(R.id.img_loading).getBackground();
        animation.start();
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new GameWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.btn_close).setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown to release its resources; it
        // must not be used after this point.
        webView.destroy();
    }

    /**
     * 关闭按钮：确认后关闭页面
     */
    public static class ExitClickListener implements View.OnClickListener {
        public final GameActivity activity;

        public ExitClickListener(GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Title, message and both button labels come from string resources. Both buttons exist
            // because neither label is null.
            AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, ResourceStrings.get(activity, R.string.tip),
                    ResourceStrings.get(activity, R.string.exit_tip), ResourceStrings.get(activity, R.string.ensure),
                    ResourceStrings.get(activity, R.string.cancel));
            // create sets no handlers, so both are assigned before show() binds them. The confirm
            // button goes to ActionClickListener with code 0 and this listener, and cancel uses
            // the shared ChoiceClickListener.DISMISS_ACTION.
            dialog.positiveListener = new ActionClickListener(this, 0);
            dialog.negativeListener = ChoiceClickListener.DISMISS_ACTION;
            dialog.show();
        }
    }
}
