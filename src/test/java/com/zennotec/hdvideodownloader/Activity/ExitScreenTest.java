/*
 * Tests BackActivity, the exit screen, whose grid of apps comes from a JSON list fetched at
 * Glob.api_link plus exit_8/ plus Glob.appID, or from the exit_json copy in PreferencesUtils.
 * Before each test the screen's static lists are cleared and Glob.api_link is pointed at a
 * TestSupport server on this machine; after each test it is put back and the server stopped. The
 * tests cover filling from the server, the cache age and offline rules, a failed fetch, the
 * confirm-exit dialog with its rating and cancel, the visit-again dialog, and the privacy page in
 * WebActivity with its link handling.
 */
package com.zennotec.hdvideodownloader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.hsalf.smilerating.SmileRating;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.TestSupport;
import com.zennotec.hdvideodownloader.Utils.Glob;
import com.zennotec.hdvideodownloader.gcm_notification.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The exit screen, with the apps server played by a server on this machine, and the privacy page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    /**
     * Two apps in this order; the grid is expected to show them in the same order.
     */
    private static final String APPS = "{\"data\":["
            + "{\"application_name\":\"Music Box\",\"application_link\":\"market://details?id=music.box\",\"icon\":\"music.png\"},"
            + "{\"application_name\":\"Photo Lab\",\"application_link\":\"market://details?id=photo.lab\",\"icon\":\"photo.png\"}]}";
    /**
     * A different single app, so a grid showing Cached App proves the cache was read and not the
     * server.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached App\","
            + "\"application_link\":\"market://details?id=cached.app\",\"icon\":\"cached.png\"}]}";

    private TestSupport.Server server;
    private String apiLink;
    private BackActivity exit;

    @Before
    public void startAppsServer() throws Exception {
        // The lists are static and outlive a single screen, so entries from an earlier test would
        // still be in them.
        BackActivity.listIcon.clear();
        BackActivity.listName.clear();
        BackActivity.listUrl.clear();
        server = new TestSupport.Server();
        server.reply("/api/exit_8/" + Glob.appID, 200, APPS);
        // Glob.api_link is static and shared by every test, so the real value is kept here and put
        // back in stopAppsServer.
        apiLink = Glob.api_link;
        Glob.api_link = server.url("/api/");
    }

    @After
    public void stopAppsServer() {
        Glob.api_link = apiLink;
        server.stop();
    }

    /**
     * Stores a JSON list as if fetched hoursAgo hours earlier; for example 5 hours moves the stamp
     * back 5 × 3600 × 1000 = 18,000,000 ms.
     */
    private static void cache(String json, long hoursAgo) {
        PreferencesUtils pref = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        pref.setPrefString("exit_json", json);
        pref.setPrefString("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3600 * 1000)));
    }

    private GridView open() {
        // setup() takes the screen through resume, which is when it decides between cache and
        // server.
        exit = Robolectric.buildActivity(BackActivity.class).setup().get();
        return (GridView) exit.findViewById(R.id.gridApp);
    }

    private static String name(GridView grid, int position) {
        // Builds a row through the adapter to read its title without laying out the grid.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.title)).getText().toString();
    }

    private Dialog confirmExit() {
        // Back on the exit screen opens the confirm-exit dialog; idling lets it show before it is
        // fetched as the latest dialog.
        exit.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitScreenFilledFromTheServerAndLeftThroughExit() throws Exception {
        GridView grid = open();
        // The server fetch completes asynchronously, so the test waits until the grid has an
        // adapter.
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Music Box", name(grid, 0));
        assertEquals("Photo Lab", name(grid, 1));
        // The raw reply is kept verbatim as the cache for later runs.
        assertEquals(APPS, PreferencesUtils.getInstance(exit).getPrefString("exit_json"));

        // Clicking position 1 opens that app's link as an ACTION_VIEW intent.
        grid.performItemClick(null, 1, 1);
        Intent app = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("market://details?id=photo.lab"), app.getData());

        confirmExit().findViewById(R.id.btnExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog visitAgain = ShadowDialog.getLatestDialog();
        TextView text = (TextView) visitAgain.findViewById(R.id.textty);
        // The visit-again text uses its own typeface, not the default one.
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        visitAgain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not dismiss the visit-again dialog; only its visitagain button ends the
        // screen.
        assertTrue(visitAgain.isShowing());
        visitAgain.findViewById(R.id.visitagain).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitBeforeTheAdHasLoadedShowsTheVisitAgainDialog() {
        cache(CACHED, 1);
        // create() alone stops before resume, so the ad has not loaded, and Exit must still reach
        // the visit-again dialog.
        exit = Robolectric.buildActivity(BackActivity.class).create().get();
        confirmExit().findViewById(R.id.btnExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.visitagain).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void cacheWithinSixHoursOrOfflineIsUsedAndAnOlderOneIsFetchedAgain() throws Exception {
        // A stamp 5 hours old is inside six hours, so the cache is shown with no fetch.
        cache(CACHED, 5);
        GridView grid = open();
        assertEquals("Cached App", name(grid, 0));

        cache(CACHED, 7);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the 7-hour-old cache is still shown, and the empty request list
        // proves nothing was asked.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("Cached App", name(open(), 0));
        assertTrue(server.requests.isEmpty());

        shadowOf(network).setActiveNetworkInfo(online);
        GridView fetched = open();
        TestSupport.idleUntil(() -> fetched.getAdapter() != null);
        assertEquals("Music Box", name(fetched, 0));
        // Only this third opening, online with a 7-hour-old cache, reached the server.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedFetchLeavesTheGridEmpty() throws Exception {
        // Replaces the reply for the same path with a 500.
        server.reply("/api/exit_8/" + Glob.appID, 500, "down");
        GridView grid = open();
        TestSupport.idleUntil(() -> server.requests.size() == 1);
        // The pause gives the fetch time to deliver its result, and the idle runs anything it
        // posted; the grid still has no adapter and the cache is still unset ("").
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());
        assertEquals("", PreferencesUtils.getInstance(exit).getPrefString("exit_json"));
    }

    @Test
    public void ratingAndCancelInTheConfirmExitDialog() {
        cache(CACHED, 1);
        open();
        SmileRating rating = (SmileRating) confirmExit().findViewById(R.id.ratingBar);
        // Laying the rating view out at 500 × 100 gives touches a position to map to a smiley.
        rating.layout(0, 0, 500, 100);
        rating.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 350, 50, 0));
        // A touch at x 350, right of middle, opens the market page of this app.
        assertEquals(Uri.parse("market://details?id=" + exit.getPackageName()), shadowOf(exit).getNextStartedActivity().getData());
        rating.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 50, 0));
        // A touch at x 150, left of middle, opens nothing and only thanks the user with a toast.
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("Thank you for given Review", ShadowToast.getTextOfLatestToast());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel sends the user back through SplashActivity2, finishes the exit screen and closes
        // the dialog.
        assertEquals(SplashActivity2.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyPageLoadsTheLinkAndHandsOtherSchemesOut() {
        cache(CACHED, 1);
        open();
        exit.findViewById(R.id.privacy_click).performClick();
        Intent privacy = shadowOf(exit).getNextStartedActivity();
        // The privacy link on the exit screen opens WebActivity.
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webPrivacyPolicy);
        // The page loads Glob.privacy_link first.
        assertEquals(Glob.privacy_link, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link stays in the WebView (false); a mailto link is handed to another app as
        // ACTION_VIEW (true).
        assertFalse(client.shouldOverrideUrlLoading(web, "https://privacy.example/terms"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:privacy@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:privacy@example.com"), mail.getData());
        // A scheme no app handles leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an unresolvable sms: intent throws inside the shadow;
        // the page still claims the link and stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:12345"));
        assertFalse(page.isFinishing());
    }
}
