/*
 * Tests the download list screen, reached from MainActivity's btnDownloadManager. Its rows come
 * from DownloadManager queries, and per-row AsyncTask polls update status, size and progress in
 * the static Glob.gCellList, which CustomListAdapter.findCell reads. Requests are enqueued on
 * Robolectric's DownloadManager with their status and byte counts set by hand, and the nested
 * shadow keeps every cursor so tests can check it was closed. The tests also cover removal through
 * a confirm dialog, reopening the list, sizes over 2 GB, and readableFileSize formatting.
 */
package com.zennotec.hdvideodownloader.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.Model.ProgressCellInfo;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.TestSupport;
import com.zennotec.hdvideodownloader.Utils.Glob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download manager list, opened from the home screen, over Robolectric's DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadListTest.ShadowDownloadManagerWithSizes.class)
public class DownloadListTest {

    /**
     * Robolectric's DownloadManager cursor answers getInt only for the status column; a device's
     * answers it for the byte counts too, wrapping past 2 GB. Each cursor handed out is kept.
     */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadManagerWithSizes extends ShadowDownloadManager {
        /**
         * A copy-on-write list accepts adds from any thread while the test thread reads it.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor cursor = new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Byte counts are cast down like a device's int read: 3L << 30 = 3,221,225,472
                    // becomes -1,073,741,824.
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
            cursors.add(cursor);
            return cursor;
        }
    }

    private MainActivity main;
    private DownloadManager downloads;

    @Before
    public void start() {
        // The list is static, so cursors from an earlier test are dropped first.
        ShadowDownloadManagerWithSizes.cursors.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @After
    public void stopPolls() {
        // Rows poll until their download ends, in a static list for the app's whole run.
        for (Object cell : Glob.gCellList) {
            // Each row's poll is cancelled so it cannot keep running into the next test.
            AsyncTask poll = ((ProgressCellInfo) cell).getThreadHandler();
            if (poll != null) poll.cancel(true);
        }
    }

    private ShadowDownloadManager.ShadowRequest enqueue(String title, int status, long bytesSoFar, long total) {
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://media.example/" + title))
                .setDestinationUri(Uri.parse("file:///sdcard/" + title)).setTitle(title));
        // The inner shadowOf gives the recorded request and the outer one its shadow, whose status
        // and byte counts the queries report.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(bytesSoFar);
        request.setTotalSize(total);
        return request;
    }

    private ListView openList() {
        main.findViewById(R.id.btnDownloadManager).performClick();
        // Idling commits the fragment change, so the list exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.activity_download_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void runningDownloadIsListedPolledAndRemoved() throws Exception {
        enqueue("clip.mp4", DownloadManager.STATUS_RUNNING, 1024 * 1024, 2 * 1024 * 1024);
        ListView list = openList();
        // The first query's cursor is closed once the rows are built.
        assertTrue(ShadowDownloadManagerWithSizes.cursors.get(0).isClosed());
        View row = list.getChildAt(0);
        assertEquals("clip.mp4", text(row, R.id.name));

        // Status text appears only after the first poll, so the test waits for it.
        TestSupport.idleUntil(() -> "downloading".equals(text(row, R.id.textStatus)));
        // The size shows until the poll ends; the next poll shows it again.
        assertEquals("1 MB/2 MB", CustomListAdapter.findCell(0).getSize());
        // 1,048,576 of 2,097,152 bytes is 50 percent.
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());

        row.findViewById(R.id.btnRemove).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.do_you_want_kill_this_download), shadowOf(ask).getMessage().toString());
        // Yes drops the request from DownloadManager, hides the row's progress and clears the
        // row's poll handle.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(View.GONE, row.findViewById(R.id.progresslayout).getVisibility());
        assertNull(CustomListAdapter.findCell(0).getThreadHandler());
    }

    @Test
    public void progressMovesOnWhileTheListIsOpen() throws Exception {
        ShadowDownloadManager.ShadowRequest clip = enqueue("clip.mp4", DownloadManager.STATUS_RUNNING, 512 * 1024, 2 * 1024 * 1024);
        ListView list = openList();
        ProgressBar bar = list.getChildAt(0).findViewById(R.id.progressBar);
        // 512 KB of 2 MB is 25 percent; raising the count to 1536 KB should move the same bar to
        // 75 percent and the size to 1.5 MB.
        TestSupport.idleUntil(() -> bar.getProgress() == 25);

        clip.setBytesSoFar(1536 * 1024);
        TestSupport.idleUntil(() -> bar.getProgress() == 75);
        assertEquals("1.5 MB/2 MB", CustomListAdapter.findCell(0).getSize());
    }

    @Test
    public void openingTheListAgainShowsAndPollsTheKeptDownload() throws Exception {
        enqueue("gone.mp4", DownloadManager.STATUS_RUNNING, 80, 100);
        enqueue("kept.mp4", DownloadManager.STATUS_RUNNING, 40, 100);
        ListView list = openList();
        // Waits until the second row's poll has read 40 of 100 bytes.
        TestSupport.idleUntil(() -> CustomListAdapter.findCell(1) != null && CustomListAdapter.findCell(1).getValue() == 40);
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back returns to the home screen with gone.mp4 removed.
        main.onBackPressed();

        // The reopened list holds only kept.mp4, now at row 0, and its poll runs again.
        View row = openList().getChildAt(0);
        assertEquals("kept.mp4", text(row, R.id.name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.progresslayout).getVisibility());
        TestSupport.idleUntil(() -> ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress() == 40);
    }

    @Test
    public void downloadOverTwoGigabytesShowsItsPercentage() throws Exception {
        enqueue("film.mp4", DownloadManager.STATUS_RUNNING, 1L << 30, 3L << 30);
        ProgressBar bar = openList().getChildAt(0).findViewById(R.id.progressBar);
        // 1 GB of 3 GB is 33.3 percent, shown as 33, even though the cursor wraps the 3 GB total
        // past int.
        TestSupport.idleUntil(() -> bar.getProgress() == 33);
        assertEquals("1 GB/3 GB", CustomListAdapter.findCell(0).getSize());
    }

    @Test
    public void finishedAndFailedDownloadsShowTheirStatus() throws Exception {
        enqueue("done.mp4", DownloadManager.STATUS_SUCCESSFUL, 100, 100);
        enqueue("broken.mp4", DownloadManager.STATUS_FAILED, 10, 100);
        ListView list = openList();

        // Both rows end with their status text shown, which may take a poll, so the test waits for
        // both.
        TestSupport.idleUntil(() -> "Complate".equals(text(list.getChildAt(0), R.id.textStatus))
                && "failed".equals(text(list.getChildAt(1), R.id.textStatus)));
        assertEquals("done.mp4", text(list.getChildAt(0), R.id.name));
        // A finished download shows no size.
        assertEquals("", text(list.getChildAt(0), R.id.textSize));
    }

    @Test
    public void readableFileSizeUnits() {
        // Zero prints as "0"; 1023 stays in bytes with a grouping comma; 1536 / 1024 = 1.5 KB; 5 ×
        // 512 MB = 2560 MB = 2.5 GB.
        assertEquals("0", CustomListAdapter.readableFileSize(0));
        assertEquals("1,023 B", CustomListAdapter.readableFileSize(1023));
        assertEquals("1.5 KB", CustomListAdapter.readableFileSize(1536));
        assertEquals("5 MB", CustomListAdapter.readableFileSize(5L * 1024 * 1024));
        assertEquals("2.5 GB", CustomListAdapter.readableFileSize(5L * 512 * 1024 * 1024));
    }
}
