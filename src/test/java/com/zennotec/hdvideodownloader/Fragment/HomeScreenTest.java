/*
 * Builds MainActivity with external storage marked mounted and checks the home screen's storage
 * lines, its download folder text and where each of the four buttons leads. The fragment in
 * fl_download_stores is read after idling the main looper, so each tap's swap has taken effect;
 * back from a sub-screen returns to HomeFragment, while back on the home screen itself leaves the
 * activity.
 */
package com.zennotec.hdvideodownloader.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.BackActivity;
import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.Activity.PreferencesActivity;
import com.zennotec.hdvideodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Paths;

/**
 * The home screen in MainActivity: storage figures, the download folder and the four buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity main;

    private MainActivity open() {
        // Set before the build, so the state is already in place whenever the activity reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Object screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_download_stores);
    }

    @Test
    public void storageFiguresAndButtons() {
        // 1,000,000 blocks of 4 KB, a quarter of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
        open();
        // Free space: 250,000 blocks × 4096 bytes = 1,024,000,000 bytes, ÷ 1024³ ≈ 0.954, shown as
        // 0.95 Gb; 250,000 of 1,000,000 blocks is 25%.
        assertEquals("0.95 Gb  (25%)", text(R.id.dummy));
        ProgressBar internal = (ProgressBar) main.findViewById(R.id.progress);
        // The bar counts in hundredths of a gigabyte: a total of 4,096,000,000 bytes ≈ 3.81 Gb
        // gives max 381, and 3,072,000,000 used bytes ≈ 2.86 Gb gives progress 286.
        assertEquals(381, internal.getMax());
        assertEquals(286, internal.getProgress());
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressSd).getVisibility());
        // The SD line's figures depend on the test machine, so only its shape is checked; it has
        // one space before the bracket where the internal line has two.
        assertTrue(text(R.id.pathSd).matches("\\d+\\.\\d{1,2} Gb \\(\\d+%\\)"));
        assertEquals(Environment.getExternalStorageDirectory() + "/Video DownLoader", text(R.id.tvDownloadDirectory));

        main.findViewById(R.id.btnBrowser).performClick();
        assertTrue(screen() instanceof BrowserFragment);
        main.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
        main.findViewById(R.id.btnDownloadManager).performClick();
        assertTrue(screen() instanceof DownloadManagerFragment);
        main.onBackPressed();
        main.findViewById(R.id.btnVideos).performClick();
        assertTrue(screen() instanceof VideoListFragment);
        main.onBackPressed();
        assertTrue(screen() instanceof HomeFragment);
        // Back from a sub-screen only returns to the home screen; the activity stays open.
        assertFalse(main.isFinishing());

        main.findViewById(R.id.btnPreferences).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSdCardLineWhenTheVolumeReportsNoSpace() {
        // A volume path that does not exist makes the SD line show the no-card text.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent-volume"));
        open();
        assertEquals("No SD Card available", text(R.id.pathSd));
    }

    @Test
    public void backOnTheHomeScreenOpensTheExitScreen() {
        open().onBackPressed();
        assertEquals(BackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Back on the home screen starts the exit screen and finishes MainActivity.
        assertTrue(main.isFinishing());
    }
}
