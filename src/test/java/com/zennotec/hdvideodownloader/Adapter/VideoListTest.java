/*
 * Fills the default download folder with one 1.5 MB video, an empty second .mp4 and a folder named
 * like a video, then opens the videos grid from the home screen and checks what it lists. openGrid
 * and openCard are the shared path: tap the home button, run the main looper so the screen swap
 * takes effect, then tap the first card and take the newest dialog. Each test then uses the card
 * dialog's delete, play or share button and reads the result from the file system or from the
 * intents Robolectric records.
 */
package com.zennotec.hdvideodownloader.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Glob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The downloaded videos grid, opened from the home screen, over the folder the download screen
 * saves to when no folder is set.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    private MainActivity main;
    private File clip;

    @Before
    public void fillDownloadFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Video DownLoader");
        // mkdirs also creates the parent folder, which the RandomAccessFile below needs; what it
        // leaves is a directory whose name ends in .mp4.
        new File(folder, "sub.mp4").mkdirs();
        clip = new File(folder, "clip.mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // 3 * 512 * 1024 = 1,572,864 bytes, exactly 1.5 MiB, which the grid and the dialog
            // both print as "1.50 MB"; setLength gives the file that size without writing data.
            file.setLength(3 * 512 * 1024);
        }
        // A zero-byte file, also ending in .mp4, to show which entries the grid leaves out.
        new File(folder, "clip.fvh.mp4").createNewFile();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView openGrid() {
        main.findViewById(R.id.btnVideos).performClick();
        // The tap commits a fragment swap that runs on the main looper, so the grid exists only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.findViewById(R.id.video_recycler);
    }

    private Dialog openCard(RecyclerView grid) {
        // Child 0 is the only card, clip.mp4; the detail dialog it opens is fetched as the latest
        // dialog Robolectric saw.
        grid.getChildAt(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadedFileIsShownAndDeleted() {
        RecyclerView grid = openGrid();
        // One item out of three folder entries: the sub.mp4 directory and the empty clip.fvh.mp4
        // are not counted.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("clip.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.textViewPath)).getText().toString());
        assertEquals("1.50 MB", ((TextView) grid.getChildAt(0).findViewById(R.id.textViewSize)).getText().toString());

        Dialog detail = openCard(grid);
        assertEquals("clip.mp4", ((TextView) detail.findViewById(R.id.dialogPath)).getText().toString());
        assertEquals("1.50 MB", ((TextView) detail.findViewById(R.id.dialogSize)).getText().toString());

        detail.findViewById(R.id.fab_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks first; only the confirmation's positive button removes the file, and idling
        // lets the removal and the list update run before the checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void playAndShareStartTheirIntents() {
        RecyclerView grid = openGrid();
        openCard(grid).findViewById(R.id.fab_play).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(clip), play.getData());
        assertEquals("video/mp4", play.getType());

        // Each tap on the card opens a new dialog, so the share button comes from a second detail
        // dialog.
        openCard(grid).findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(clip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Glob.app_name + " Created By : " + Glob.app_link, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(clip.exists());
    }
}
