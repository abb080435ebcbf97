/*
 * Shared static state for the app plus two storage helpers. The strings hold names and links, the
 * raw lists are process-wide collections any class can read or change, and listAllImages fills
 * IMAGEALLARY from one folder.
 */
package com.zennotec.hdvideodownloader.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class Glob {

    public static String Edit_Folder_name = "HD Video Downloader";
    public static String banner_image = "";
    public static String banner_link = "";
    public static String interstitial_image = "";
    public static String interstitial_link = "";
    public static String app_name = "HD Video Downloader";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.zennotec.hdvideodownloader&hl=en";
    public static String acc_link="https://play.google.com/store/apps/developer?id=Sample+Developer";
    public static String privacy_link="http://privacy.example/";
    // The apps server that BackActivity's app list comes from; a run points it at its own server.
    public static String api_link="http://apps.example/api/";

    /**
     * Raw lists with no element type, shared by every caller and never cleared here.
     */
    public static ArrayList gCellList = new ArrayList();
    public static ArrayList gFileList = new ArrayList();
    public static int appID = 265;
    public static ArrayList IMAGEALLARY = new ArrayList();
    public static String DEVICE_ID = "";

    /**
     * The path is resolved under the external storage root; the result is false only when the
     * folder was missing and mkdirs failed, so an existing folder returns true.
     */
    public static boolean createDirIfNotExists(String path) {
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), "/" + path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        } else {
            System.out.println("Can't create folder");
        }
        return ret;
    }

    /**
     * Only direct children are scanned, last to first, and matches are appended to IMAGEALLARY
     * without clearing it, so repeated calls add duplicates.
     */
    public static void listAllImages(File file) {

        File listFile[] = file.listFiles();
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String imgPath = listFile[i].toString();
                Log.d(listFile[i].length() + "", listFile[i].length() + "");
                File f = new File(imgPath);
                long fileSizeInBytes = listFile[i].length();

                // Files of 1024 bytes or less are skipped; the extension test is a substring
                // match, so a 2048-byte "x.jpg.bak" is kept while a 512-byte "y.png" is only
                // logged.
                if (fileSizeInBytes > 1024) {
                    if (f.toString().contains(".jpg") || f.toString().contains(".png") || f.toString().contains(".jpeg")) {
                        IMAGEALLARY.add(imgPath);
                    }
                } else {
                    Log.i("Invalid Image", "Delete Image");
                }
                System.out.println(imgPath);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }
}
