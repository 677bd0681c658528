package brasalor.bwh5h5h5h5ngame.yule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.mingxinyl10wmsa.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = StubServer.standard(StubServer.PORT).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsVersionFetchesConfigAndLoadsGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());

        assertTrue(AppTestSupport.idleUntil(() -> MainActivity.webView != null && shadowOf(MainActivity.webView).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(MainActivity.webView).getLastLoadedUrl();
        String host = server.host();
        assertTrue(url, url.matches("(?s)" + java.util.regex.Pattern.quote(host + "/game/index.html?") + "\\d+&RunType=1&plat_id=20866"
                + "&channel_id=208660001&uuid=.+&host=" + java.util.regex.Pattern.quote(host + "/api") + "&invite=&platformConfig=.+"));
        String config = server.requests.get(0);
        assertTrue(config, config.matches("/api/plat/20866/config\\?\\d+&.*") && config.contains("app_type=2")
                && config.contains("channel_id=208660001") && config.contains("device="));
    }
}
