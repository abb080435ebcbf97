/*
 * Robolectric tests open VideoDownloaderBrowserActivity with a link, given either as ACTION_VIEW
 * data or as shared ACTION_SEND text. Before each test the link's target folder, a fresh temporary
 * directory, is written into the default preferences. The tests check the folder and cleaned file
 * name the screen shows, the DownloadManager request queued when Start is pressed, and the yes/no
 * question when the file already exists. They also cover the fallback fetch from a local
 * TestSupport server when queueing throws, and the error dialog for an empty link.
 */
package com.zennotec.hdvideodownloader.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The download screen, started with a link as the browser hands it on or as shared text.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Root of the per-test TemporaryFolder, so it starts empty and the File_ count in
     * fileNameRules starts at zero.
     */
    private File folder;

    @Before
    public void setDownloadFolder() {
        folder = temp.getRoot();
        // Runs before any screen is opened, because the tests expect the screen to show and use
        // this folder as soon as it is set up.
        setFolder(folder);
    }

    private static Intent shared(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static VideoDownloaderBrowserActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are filled and
        // its permission request has been made before the test looks.
        return Robolectric.buildActivity(VideoDownloaderBrowserActivity.class, intent).setup().get();
    }

    private static String fileName(VideoDownloaderBrowserActivity screen) {
        return ((TextView) screen.findViewById(R.id.fileName)).getText().toString();
    }

    private static ShadowDownloadManager downloads(Context context) {
        // The shadow records each enqueued request instead of downloading, which is what the
        // request counts and destinations below read.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void sharedLinkIsQueued() {
        VideoDownloaderBrowserActivity screen = open(shared("http://media.example/music/song.mp3"));
        assertEquals(folder.getPath(), ((TextView) screen.findViewById(R.id.folder_value)).getText().toString());
        assertEquals("song.mp3", fileName(screen));
        // The screen is expected to ask for write access to storage as soon as it opens.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        screen.findViewById(R.id.button_start).performClick();
        assertEquals(1, downloads(screen).getRequestCount());
        DownloadManager.Request request = downloads(screen).getRequest(0);
        assertEquals(Uri.parse("http://media.example/music/song.mp3"), shadowOf(request).getUri());
        // The destination is the download folder plus the shown name, as a file URI: the temp root
        // joined with "/song.mp3".
        assertEquals("file://" + folder + "/song.mp3", shadowOf(request).getDestination().toString());
        // Queueing closes the screen and confirms with a toast.
        assertTrue(screen.isFinishing());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each case opens a fresh screen and reads the name it proposes before anything is queued.
     */
    @Test
    public void fileNameRules() throws Exception {
        // The extension found in the link is added.
        assertEquals("stream.mp4", fileName(open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://media.example/v/clip.mp4/stream")))));
        // Cleaned of % & ! ? = @ and /.
        assertEquals("get.phpid5fclip.mp4", fileName(open(shared("http://media.example/get.php?id=5&f=clip.mp4"))));
        // Over 40 characters: File_ and the count of files already in the folder.
        new File(folder, "one.mp4").createNewFile();
        // With one.mp4 and two.mp4 in the folder, the count used in the fallback name is 2.
        new File(folder, "two.mp4").createNewFile();
        // The last path segment here is 48 characters, over the 40 limit, so it becomes File_ plus
        // the file count 2 plus the link's .avi extension.
        assertEquals("File_2.avi", fileName(open(shared("http://media.example/v/a-very-long-name-for-a-video-file-of-the-day.avi"))));

        // An edited name is cleaned the same way before it is queued.
        VideoDownloaderBrowserActivity screen = open(shared("http://media.example/v/clip.mp4"));
        ((TextView) screen.findViewById(R.id.fileName)).setText("holiday!@");
        screen.findViewById(R.id.button_start).performClick();
        // "holiday!@" loses the ! and @ and gets .mp4 from the link, giving holiday.mp4 in the
        // folder.
        assertEquals("file://" + folder + "/holiday.mp4",
                shadowOf(downloads(screen).getRequest(0)).getDestination().toString());
    }

    @Test
    public void existingFileAsksYesOrNo() throws Exception {
        // An empty clip.mp4 already in the folder makes the proposed name collide.
        new File(folder, "clip.mp4").createNewFile();
        VideoDownloaderBrowserActivity screen = open(shared("http://media.example/v/clip.mp4"));

        screen.findViewById(R.id.button_start).performClick();
        // Start does not queue straight away when the file exists; it shows the file_exist
        // question instead.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.file_exist), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dialog's click handling finish before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // No leaves nothing queued and the screen open, so Start can be pressed again.
        assertEquals(0, downloads(screen).getRequestCount());

        screen.findViewById(R.id.button_start).performClick();
        // Yes queues the download over the existing name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads(screen).getRequestCount());
        assertTrue(screen.isFinishing());
    }

    /**
     * commit() writes synchronously, so the value is in place before the next screen is built.
     */
    private static void setFolder(File folder) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("downloadFolder", folder.getPath()).commit();
    }

    @Test
    public void fallbackDownloaderFetchesWhenQueuingThrows() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        byte[] video = new byte[5000];
        for (int i = 0; i < video.length; i++) {
            // Casting to byte wraps every 256, giving a repeating 0..255 pattern, so a dropped or
            // shifted chunk changes the saved bytes.
            video[i] = (byte) i;
        }
        server.reply("/files/clip.mp4", 200, video);
        // A new install has no download folder yet.
        File newFolder = new File(folder, "Video DownLoader");
        // Points the preference at a folder that does not exist yet; the saved-file check below
        // expects the fallback to create it.
        setFolder(newFolder);
        try {
            // DownloadManager only takes a lower-case http or https scheme; the fallback takes any.
            VideoDownloaderBrowserActivity screen = open(shared(server.url("/files/clip.mp4").replace("http:", "HTTP:")));
            screen.findViewById(R.id.button_start).performClick();
            // No request was recorded, so the save below can only come from the fallback.
            assertEquals(0, downloads(screen).getRequestCount());

            File saved = new File(newFolder, "clip.mp4");
            String savedToast = screen.getString(R.string.downSalvat) + " " + saved;
            // The fallback finishes off the main thread, so the test idles until its toast
            // appears: the downSalvat text, a space, then the saved file's full path.
            TestSupport.idleUntil(() -> savedToast.equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
            // The screen's progress field ends at 100 after the whole 5000 bytes arrive.
            assertEquals(100, screen.progresso);
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void fallbackThatCannotFetchSaysSoAndSavesNothing() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        try {
            // Nothing is served there: the server answers 404.
            VideoDownloaderBrowserActivity screen = open(shared(server.url("/files/clip.mp4").replace("http:", "HTTP:")));
            screen.findViewById(R.id.button_start).performClick();

            String failed = screen.getString(R.string.downFalli);
            // The failure is reported only through the downFalli toast, which the test waits for.
            TestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // The download folder is still empty, so no partial file was kept.
            assertEquals(0, folder.list().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyLinkShowsTheErrorAndOkCloses() {
        // An empty shared text reaches the error dialog right as the screen opens, before any
        // button is pressed.
        VideoDownloaderBrowserActivity screen = open(shared(""));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.errore_linkErrato), shadowOf(error).getMessage().toString());
        // The neutral button is the dialog's only way out, and pressing it closes the screen.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
