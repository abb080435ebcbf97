/*
 * Runs the app's helpers without the UI: GetConfig through Retrofit against TestSupport's local
 * server, the folder and image helpers in Glob on Robolectric's external storage, and the string
 * rules in Utils. The server test sets its replies before making calls and stops the server in
 * finally, so the port is released even when an assertion fails.
 */
package com.zennotec.hdvideodownloader.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.zennotec.hdvideodownloader.Activity.GetConfig;
import com.zennotec.hdvideodownloader.Activity.JsonConfig;
import com.zennotec.hdvideodownloader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Remote config and suggestions, the folder helpers in Glob, and the Utils rules downloads rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void remoteConfigAndSuggestionsFromTheLocalServer() throws Exception {
        TestSupport.Server server = new TestSupport.Server();
        // getConfig resolves against the /cfg/ base URL, so its reply must sit under that path;
        // any other path would get the server's 404.
        server.reply("/cfg/6_com_top1_videodownloader.json", 200,
                "{\"isAccept\":1,\"newAppPackage\":\"com.example.next\",\"urlAccept\":[\"a.example\",\"b.example\"]}");
        server.reply("/complete/search", 200, "[\"cats\",[\"cats\",\"cat videos\"]]");
        try {
            GetConfig api = new Retrofit.Builder().baseUrl(server.url("/cfg/"))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(GetConfig.class);

            JsonConfig config = api.getConfig().execute().body();
            assertEquals(Integer.valueOf(1), config.getIsAccept());
            assertEquals("com.example.next", config.getNewAppPackage());
            assertEquals(Arrays.asList("a.example", "b.example"), config.getUrlAccept());

            JsonArray suggestions = api.getSuggestion("cats").execute().body();
            // The reply has the form [query, [suggestions]]: get(1) is the inner array, and its
            // get(1) is "cat videos".
            assertEquals("cat videos", suggestions.get(1).getAsJsonArray().get(1).getAsString());
            // Index 1 is the second request; it shows the fixed query parameters, with client sent
            // twice and q appended last.
            assertEquals("/complete/search?client=youtube&ds=yt&client=firefox&q=cats", server.requests.get(1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void folderIsMadeAndItsImagesListed() throws Exception {
        assertTrue(Glob.createDirIfNotExists("HD Video Downloader/Images"));
        File folder = new File(Environment.getExternalStorageDirectory(), "HD Video Downloader/Images");
        assertTrue(folder.isDirectory());
        // A second call on the existing folder still returns true.
        assertTrue(Glob.createDirIfNotExists("HD Video Downloader/Images"));

        for (String name : new String[]{"a.jpg", "b.png", "c.jpeg", "notes.txt", "tiny.jpg"}) {
            try (RandomAccessFile file = new RandomAccessFile(new File(folder, name), "rw")) {
                file.setLength(name.startsWith("tiny") ? 1024 : 2000);
            }
        }
        List<String> images = new ArrayList<>();
        File[] listed = folder.listFiles();
        // The expected list walks listFiles from last to first and keeps the three 2000-byte
        // images; listAllImages must match that order, leaving out notes.txt and the 1024-byte
        // tiny.jpg.
        for (int i = listed.length - 1; i >= 0; i--) {
            if (Arrays.asList("a.jpg", "b.png", "c.jpeg").contains(listed[i].getName())) {
                images.add(listed[i].toString());
            }
        }
        // IMAGEALLARY is a static field filled by the helper, so it is emptied first to hold only
        // this call's results.
        Glob.IMAGEALLARY.clear();
        Glob.listAllImages(folder);
        assertEquals(images, Glob.IMAGEALLARY);
    }

    @Test
    public void fileExtensionRules() {
        // The expected values show a dot plus three characters taken from the first dot of the
        // file name: x.mp3.mp4 gives .mp3, photo.jpeg gives .jpe, and a.b, with one character
        // after its dot, gives empty.
        assertEquals(".mp3", Utils.getFileExtension("http://media.example/x.mp3.mp4"));
        assertEquals(".mov", Utils.getFileExtension("http://media.example/film.mov"));
        assertEquals(".jpe", Utils.getFileExtension("photo.jpeg"));
        assertEquals("", Utils.getFileExtension("readme"));
        assertEquals("", Utils.getFileExtension("a.b"));
    }

    @Test
    public void nameCleaningMimeTypesAndMounts() {
        // &, ?, %, !, = and @ are removed and the ends trimmed, so "  a&b? %!=@c \t" becomes "ab
        // c".
        assertEquals("ab c", Utils.normalizzaStringaPerDownload("  a&b? %!=@c \t"));
        assertEquals("video/mp4", Utils.getMimeType("file:///sdcard/clip.mp4"));
        assertNull(Utils.getMimeType("file:///sdcard/clip.unknownext"));
        assertEquals(Environment.getExternalStorageDirectory(), Utils.getMounts().get(0));
    }
}
