/*
 * Opens the browser fragment from the home screen and drives it by calling its WebView clients
 * directly through Robolectric's shadows. One test follows a media link from the click, through
 * the hand-off intent, into VideoDownloaderBrowserActivity and its queued DownloadManager request;
 * one feeds addresses through the Go button and the keyboard; one toggles the stop/reload button,
 * moves the progress bar and passes resources through onLoadResource. Each test builds its own
 * MainActivity through openBrowser, which keeps it in main so started activities can be read from
 * it.
 */
package com.zennotec.hdvideodownloader.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.Activity.VideoDownloaderBrowserActivity;
import com.zennotec.hdvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser, opened from the home screen's Browser button.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The page the browser loads on start, which is also loaded in place of some typed addresses.
     */
    private static final String WELCOME = "file:///android_res/raw/welcome.html";

    private MainActivity main;

    private BrowserFragment openBrowser() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnBrowser).performClick();
        // Runs the queued fragment swap so the browser fragment is in the container before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (BrowserFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_download_stores);
    }

    @Test
    public void mediaLinkClickedEndsInTheDownloadScreensQueuedRequest() {
        BrowserFragment browser = openBrowser();
        WebViewClient client = shadowOf(browser.mWebView).getWebViewClient();
        String link = "http://media.example/films/clip.mp4";

        // true means the WebView does not load the .mp4 itself; the link is handed to the download
        // screen instead.
        assertTrue(client.shouldOverrideUrlLoading(browser.mWebView, link));
        Intent handOff = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDownloaderBrowserActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals(link, handOff.getDataString());
        // Right after a hand-off the next load passes once.
        assertFalse(client.shouldOverrideUrlLoading(browser.mWebView, link));

        // Building the download screen with the hand-off intent gives it the link, so one tap on
        // start queues one request.
        VideoDownloaderBrowserActivity screen = Robolectric.buildActivity(VideoDownloaderBrowserActivity.class, handOff).setup().get();
        screen.findViewById(R.id.button_start).performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The file name is the link's last path part: .../films/clip.mp4 is saved as clip.mp4
        // directly in the default folder, with no films subfolder.
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/Video DownLoader/clip.mp4",
                shadowOf(shadowOf(downloads).getRequest(0)).getDestination().toString());
    }

    @Test
    public void addressBarRulesWithGoButtonAndKeyboard() {
        BrowserFragment browser = openBrowser();
        ShadowWebView web = shadowOf(browser.mWebView);
        assertEquals(WELCOME, web.getLastLoadedUrl());
        assertTrue(browser.mWebView.getSettings().getJavaScriptEnabled());

        String[][] cases = {
                {"https://example.org/a?b=1", "https://example.org/a?b=1"},
                {"www.example.org", "http://www.example.org"},
                {"cute cats", "http://www.google.com/search?q=cute%20cats"},
                {"www.youtube.com", WELCOME}};
        for (String[] c : cases) {
            browser.url.setText(c[0]);
            main.findViewById(R.id.button_go).performClick();
            assertEquals(c[1], web.getLastLoadedUrl());
            // The address bar is rewritten to whatever was loaded, including the welcome page.
            assertEquals(c[1], browser.url.getText().toString());
        }

        browser.url.setText("www.example.net");
        // DONE does not load; this check works only because the last loop case left the welcome
        // page as the last load.
        browser.url.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(WELCOME, web.getLastLoadedUrl());
        browser.url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.example.net", web.getLastLoadedUrl());
    }

    @Test
    public void refreshStopButtonProgressBarAndResourceHandOff() {
        BrowserFragment browser = openBrowser();
        ShadowWebView web = shadowOf(browser.mWebView);
        View action = main.findViewById(R.id.buttonRefresh);

        // Loading: the button stops, then reloads.
        assertEquals("stop", action.getTag());
        assertEquals(R.drawable.main_stop, shadowOf(browser.action.getDrawable()).getCreatedFromResId());
        action.performClick();
        assertEquals("reload", action.getTag());
        assertEquals(R.drawable.main_refresh, shadowOf(browser.action.getDrawable()).getCreatedFromResId());
        // The first tap only stops, so no reload has happened yet.
        assertEquals(0, web.getReloadInvocations());
        action.performClick();
        assertEquals(1, web.getReloadInvocations());
        assertEquals("stop", action.getTag());

        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onProgressChanged(browser.mWebView, 40);
        // Mid-load progress shows the bar with the value passed; 100 hides it.
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        assertEquals(40, browser.progressBar.getProgress());
        chrome.onProgressChanged(browser.mWebView, 100);
        assertEquals(View.GONE, browser.progressBar.getVisibility());

        // A finished page's address shows, even when the WebView has none yet.
        browser.mWebView = new WebView(main);
        // The client is still the one taken from the original WebView; the page address comes from
        // the url argument, and a finished page switches the button to reload.
        web.getWebViewClient().onPageFinished(browser.mWebView, "https://example.org/page");
        assertEquals("https://example.org/page", browser.url.getText().toString());
        assertEquals("reload", action.getTag());

        // A page's images stay in the page; a video it loads goes to the download screen.
        WebViewClient client = web.getWebViewClient();
        // Images loaded by a page start no activity, so getNextStartedActivity stays null.
        client.onLoadResource(browser.mWebView, "http://media.example/logo.png");
        assertNull(shadowOf(main).getNextStartedActivity());
        // A .mp4 resource starts the same hand-off as a clicked media link, with its URL as the
        // data.
        client.onLoadResource(browser.mWebView, "http://media.example/clip.mp4");
        Intent handOff = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDownloaderBrowserActivity.class.getName(), handOff.getComponent().getClassName());
        assertEquals("http://media.example/clip.mp4", handOff.getDataString());
    }
}
