/*
 * One Robolectric test changes the three settings through PreferencesActivity's own preferences,
 * which store them in the default shared preferences, then opens each screen that reads them. It
 * checks the download folder on the home screen, the file count on the videos screen, JavaScript
 * and the start page in the browser, and the folder shown on the download screen.
 */
package com.zennotec.hdvideodownloader.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Values set on the settings screen are the ones the other screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void changedSettingsAreReadByTheScreens() throws Exception {
        String folder = temp.getRoot().getPath();
        // A single file, so the videos list is expected to hold exactly one item.
        new File(folder, "saved.mp4").createNewFile();

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        CheckBoxPreference javascript = (CheckBoxPreference) settings.findPreference("javascript");
        // JavaScript starts checked, so unchecking it is a real change the browser must pick up.
        assertTrue(javascript.isChecked());
        javascript.setChecked(false);
        ((EditTextPreference) settings.findPreference("downloadFolder")).setText(folder);
        ((EditTextPreference) settings.findPreference("home")).setText("http://home.example/");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(folder, ((TextView) main.findViewById(R.id.tvDownloadDirectory)).getText().toString());

        main.findViewById(R.id.btnVideos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One row, for saved.mp4 in the chosen folder.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.video_recycler)).getAdapter().getItemCount());
        // The videos screen sits on the back stack, so Back returns to the home screen rather than
        // opening the exit screen.
        main.onBackPressed();

        main.findViewById(R.id.btnBrowser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) main.findViewById(R.id.webView);
        // Unchecking the preference turns JavaScript off in the browser's WebView.
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertEquals("http://home.example/", shadowOf(web).getLastLoadedUrl());

        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://media.example/a.mp4");
        VideoDownloaderBrowserActivity download = Robolectric.buildActivity(VideoDownloaderBrowserActivity.class, link).setup().get();
        // The download screen reads the same downloadFolder value.
        assertEquals(folder, ((TextView) download.findViewById(R.id.folder_value)).getText().toString());
    }
}
