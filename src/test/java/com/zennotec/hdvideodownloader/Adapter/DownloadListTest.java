package com.zennotec.hdvideodownloader.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.MainActivity;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.TestSupport;
import com.zennotec.hdvideodownloader.Utils.Glob;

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

/**
 * The download manager list, opened from the home screen, over Robolectric's DownloadManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadListTest.ShadowDownloadManagerWithSizes.class)
public class DownloadListTest {

    /**
     * Robolectric's DownloadManager cursor answers getInt only for the status column; a device's
     * answers it for the byte counts too, as the list reads them.
     */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadManagerWithSizes extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }
    }

    private MainActivity main;
    private DownloadManager downloads;

    @Before
    public void start() {
        // The rows' poll state lives in a static list for the app's whole run.
        Glob.gCellList.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void enqueue(String title, int status, long bytesSoFar, long total) {
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://media.example/" + title))
                .setDestinationUri(Uri.parse("file:///sdcard/" + title)).setTitle(title));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        request.setStatus(status);
        request.setBytesSoFar(bytesSoFar);
        request.setTotalSize(total);
    }

    private ListView openList() {
        main.findViewById(R.id.btnDownloadManager).performClick();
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
        View row = list.getChildAt(0);
        assertEquals("clip.mp4", text(row, R.id.name));

        TestSupport.idleUntil(() -> "downloading".equals(text(row, R.id.textStatus)));
        // The size shows until the poll ends; the row's next bind shows it again.
        assertEquals("1 MB/2 MB", CustomListAdapter.findCell(0).getSize());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());

        row.findViewById(R.id.btnRemove).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.do_you_want_kill_this_download), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(View.GONE, row.findViewById(R.id.progresslayout).getVisibility());
        assertNull(CustomListAdapter.findCell(0).getThreadHandler());
    }

    @Test
    public void finishedAndFailedDownloadsShowTheirStatus() throws Exception {
        enqueue("done.mp4", DownloadManager.STATUS_SUCCESSFUL, 100, 100);
        enqueue("broken.mp4", DownloadManager.STATUS_FAILED, 10, 100);
        ListView list = openList();

        TestSupport.idleUntil(() -> "Complate".equals(text(list.getChildAt(0), R.id.textStatus))
                && "failed".equals(text(list.getChildAt(1), R.id.textStatus)));
        assertEquals("done.mp4", text(list.getChildAt(0), R.id.name));
        assertEquals("", text(list.getChildAt(0), R.id.textSize));
    }

    @Test
    public void readableFileSizeUnits() {
        assertEquals("0", CustomListAdapter.readableFileSize(0));
        assertEquals("1,023 B", CustomListAdapter.readableFileSize(1023));
        assertEquals("1.5 KB", CustomListAdapter.readableFileSize(1536));
        assertEquals("5 MB", CustomListAdapter.readableFileSize(5L * 1024 * 1024));
        assertEquals("2.5 GB", CustomListAdapter.readableFileSize(5L * 512 * 1024 * 1024));
    }
}
