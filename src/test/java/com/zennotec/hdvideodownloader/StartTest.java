/*
 * Follows the launch from SplashActivity2 to MainActivity: the splash must start MainActivity and
 * finish, and MainActivity, built from that same intent, must show HomeFragment. Seven home-screen
 * views are then checked as shown, and their texts are collected into one printed block.
 */
package com.zennotec.hdvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.Activity.SplashActivity2;
import com.zennotec.hdvideodownloader.Fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher opens MainActivity, which shows the home screen. The README's start
 * command runs this test, which prints the home screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheHomeScreen() {
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so MainActivity starts with what the splash passed
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_download_stores) instanceof HomeFragment);
        StringBuilder screen = new StringBuilder("Home screen:");
        int[] ids = {R.id.pathLabel, R.id.dummy, R.id.tvDownloadDirectory,
                R.id.btnBrowser, R.id.btnVideos, R.id.btnDownloadManager, R.id.btnPreferences};
        for (int id : ids) {
            TextView view = (TextView) main.findViewById(id);
            // isShown requires the view and every parent to be visible, so each text is on screen,
            // not just in the layout.
            assertTrue(view.isShown());
            screen.append("\n  ").append(view.getText());
        }
        // The internal storage line has two spaces before the bracket; its figures depend on the
        // machine, so only the shape is checked.
        assertTrue(((TextView) main.findViewById(R.id.dummy)).getText().toString().matches("\\d+\\.\\d{1,2} Gb  \\(\\d+%\\)"));
        assertEquals("Download Manager", ((TextView) main.findViewById(R.id.btnDownloadManager)).getText().toString());
        System.out.println(screen);
    }
}
