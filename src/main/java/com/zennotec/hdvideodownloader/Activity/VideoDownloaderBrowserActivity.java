/*
 * Takes a link that was opened or shared into the app, shows the target folder and a proposed file
 * name, and downloads the link when the start button is pressed. onCreate reads the link from the
 * intent's data URI, or else from EXTRA_TEXT. gestisciFolder then picks the folder from the
 * downloadFolder preference, counts its files and derives the name through gestisciNomeFile;
 * onResume repeats that step. startDownload hands the job to DownloadManager, falls back to
 * DownloadFileAsync if that throws, and closes the activity. The async task shares nomeFile,
 * output, folderString and the notification fields with the activity.
 */
package com.zennotec.hdvideodownloader.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class VideoDownloaderBrowserActivity extends AppCompatActivity {
    /**
     * Static, set in both onCreate and onResume; only startDownloadWithCountdown reads it.
     */
    private static String PACKAGE_NAME;
    private final static int PERMISSION_REQUEST_CODE = 1;
    Button startBtn;
    EditText editFileName;
    String folderString;
    /**
     * Number of entries in the download folder, or 0 when the folder cannot be listed; it is used
     * to build the fallback name File_<n><ext>.
     */
    private int nFiles;
    private String fileExtension;
    private SharedPreferences settings;
    /**
     * The link as text; it is set to null after an empty link's error dialog.
     */
    private String dataS;
    private TextView textSaveFolder;
    private Uri data = null;
    private SharedPreferences.Editor editor;
    private TextView terms;

    /**
     * The file name with its extension and no slashes; gestisciNomeFile rewrites it, and so does
     * the start button when the user edits the name field.
     */
    String nomeFile = "";
    /**
     * Full destination path, folderString + "/" + nomeFile, set when a download starts and shown
     * in the result toast.
     */
    String output = "";

    Notification notification;
    NotificationManager notificationManager;
    /**
     * Notification id chosen in onPreExecute, a multiple of 10 from 0 to 9990.
     */
    int notificationN;

    /**
     * Content length in whole megabytes, truncated by integer division: 5,500,000 bytes / 1024 /
     * 1024 gives 5, and an unknown length of -1 gives 0.
     */
    int pesoVideo;
    /**
     * Highest percentage shown so far. onProgressUpdate refreshes the notification only when a new
     * value exceeds it, so each whole percent is posted at most once.
     */
    int progresso;

    /**
     * Builds a dialog that cannot be cancelled and has a single OK button; with andFinish true, OK
     * closes the activity. show() does not block, so the caller keeps running after it.
     */
    private void alertboxGeneric(String titolo, String msg, final boolean andFinish) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        // set the message to display
        alertbox.setMessage(msg);
        alertbox.setTitle(titolo);
        alertbox.setCancelable(false);
        // set a neutral button and create a listener
        alertbox.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                if (andFinish) {
                    finish();
                }
            }
        });
        // display box
        alertbox.show();
    }

    @SuppressLint("WrongConstant")
    private void configuraNotificationBar() {
        Intent notificationIntent = new Intent(VideoDownloaderBrowserActivity.this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent intent = PendingIntent.getActivity(VideoDownloaderBrowserActivity.this, 0, notificationIntent, 0);
        notification = new Notification(R.drawable.ic_launcher, getString(R.string.barraSim1), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The custom view comes from R.layout.activity_main and uses its status_icon, status_text
        // and status_progress ids; progress starts at 10 of 100. Nothing is posted here: the async
        // task posts it later through notificationManager.
        notification.contentView = new RemoteViews(VideoDownloaderBrowserActivity.this.getPackageName(), R.layout.activity_main);
        notification.contentIntent = intent;
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
        notification.contentView.setTextViewText(R.id.status_text, "simulation in progress");
        notification.contentView.setProgressBar(R.id.status_progress, 100, 10, false);

        notificationManager = (NotificationManager) VideoDownloaderBrowserActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    private void gestisciFolder() {
        // An empty link was turned into null after its error dialog; OK on the dialog closes.
        if (dataS == null) {
            return;
        }
        // Without a saved preference, the folder is "Video DownLoader" under the external storage
        // root.
        folderString = (settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video DownLoader"));

        // listFiles returns null for a missing or unreadable path, so .length throws
        // NullPointerException. The nested tries retry with a trailing slash, then without it,
        // then with doubled slashes collapsed, and finally settle on 0.
        try {
            nFiles = new File(folderString + "/").listFiles().length;
        } catch (NullPointerException e) {
            try {
                nFiles = new File(folderString).listFiles().length;
            } catch (NullPointerException e1) {
                try {
                    folderString = folderString.replace("//", "/");
                    nFiles = new File(folderString + "/").listFiles().length;
                } catch (NullPointerException nullPointerException) {
                    nFiles = 0;
                }
            }
        }

        Log.i("nFiles", nFiles + "");
        try {
            nomeFile = dataS.substring(dataS.lastIndexOf("/"), dataS.length());

        } catch (StringIndexOutOfBoundsException e) {
            alertboxGeneric("Error!", getString(R.string.errore_linkErrato), true);
        }

        fileExtension = Utils.getFileExtension(dataS);
        gestisciNomeFile();
    }

    /**
     * Appends the extension when the name lacks it, and replaces names longer than 40 characters
     * with File_<nFiles><ext>, e.g. File_12 plus the extension for a folder with 12 entries. It
     * then normalises the name through Utils and removes every slash. It runs after the link is
     * parsed and again when the user edits the name.
     */
    final void gestisciNomeFile() {

        if (!nomeFile.contains(fileExtension)) {
            nomeFile = nomeFile + fileExtension;
            Log.i("notContainsExt", nomeFile);
        }

        if (nomeFile.length() > 40) {
            Log.w("gestisciNomeFile", "nomeFile " + nomeFile);
            nomeFile = "File_" + nFiles + fileExtension;
        }

        nomeFile = Utils.normalizzaStringaPerDownload(nomeFile);
        nomeFile = nomeFile.replace("/", "");
    }

    @SuppressLint("WrongConstant")
    final void startDownload() {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Resets the counter so the fallback task's progress starts again from 0.
        progresso = 0;

        startBtn.setEnabled(false);
        Uri downloadUri = Uri.parse(dataS);

        try {

            output = folderString + "/" + nomeFile;
            Log.i("Output", output);


            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setDestinationUri(Uri.parse("file://" + output));
            request.setMimeType(Utils.getMimeType("file://" + output));

            dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("getExternalPath", Environment.getExternalStorageDirectory().getAbsolutePath());

            // If building or enqueuing the request throws, the same URL is fetched by
            // DownloadFileAsync instead.
            DownloadFileAsync downloadTask = new DownloadFileAsync();
            downloadTask.execute(dataS);
        }

        // The activity closes right after the handoff; the AsyncTask keeps running and still uses
        // this activity's fields and notification.
        finish();

        final Toast toast = Toast.makeText(this, "Download started", Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only when the package name equals "android.support.v4", the button counts down for four
     * seconds, ticking each second, before startDownload; otherwise the download starts at once.
     */
    protected final void startDownloadWithCountdown() {
        if (PACKAGE_NAME.equals("android.support.v4")) {
            new CountDownTimer(4000, 1000) {

                public void onTick(long millisUntilFinished) {
                    startBtn.setText("Download will start in: " + millisUntilFinished / 1000);
                }

                public void onFinish() {
                    startDownload();
                }
            }.start();

        } else {
            startDownload();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_downloader_browser);

        PACKAGE_NAME = getPackageName();

        // Permission is asked on every create. The answer only affects a toast in
        // onRequestPermissionsResult, and setup below goes on either way.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        // Intent dati
        Intent intent = getIntent();
        data = intent.getData();

        textSaveFolder = (TextView) findViewById(R.id.folder_value);


        editFileName = (EditText) findViewById(R.id.fileName);
        startBtn = (Button) findViewById(R.id.button_start);

        if (data != null)

        {
            dataS = data.toString();
        } else

        {

            try {
                dataS = intent.getStringExtra(Intent.EXTRA_TEXT);
            } catch (NullPointerException e) {
                Log.w("Error", "nullPointerException");
                alertboxGeneric("Error!", getString(R.string.errore_linkErrato), true);
                dataS = null;
            }
        }

        try {
            // When neither source gave a link, dataS is null here and the catch ends the process.
            // An empty or single-space link shows the error dialog and becomes null.
            if (dataS.equals("") || dataS.equals(" ")) {
                alertboxGeneric("Error!", getString(R.string.errore_linkErrato), true);
                dataS = null;
            }
        } catch (NullPointerException e) {
            System.exit(0);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow().

                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before any download, so that the async task finds notification and
        // notificationManager already set.
        configuraNotificationBar();
        // Gestisce cartelle e pulsanti
        gestisciFolder();

        // Shows the folder and name that gestisciFolder has just computed.
        textSaveFolder.setText(folderString);
        editFileName.setText(nomeFile);
        startBtn.setEnabled(true);
        editFileName.setEnabled(true);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An edited name goes through gestisciNomeFile, so it gets the extension and
                // sanitising before the existence check below.
                if (!nomeFile.equals(editFileName.getText().toString())) {
                    nomeFile = editFileName.getText().toString();
                    gestisciNomeFile();
                }

                File f = new File(folderString + "/" + nomeFile);
                Log.i("CheckFile", folderString + "/" + nomeFile);
                // If the file already exists, the user confirms an overwrite. Yes starts the
                // download immediately, skipping the countdown, and No leaves the screen as it is.
                if (f.exists()) {
                    final Context context = VideoDownloaderBrowserActivity.this;
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle(context.getString(R.string.cautella));
                    dialog.setMessage(context.getString(R.string.file_exist));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startBtn.setEnabled(false);
                            dialog.cancel();
                            startDownload();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.setIcon(R.drawable.ic_launcher);
                    dialog.show();


                } else {
                    startDownloadWithCountdown();
                }


            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, the read permission; a denial shows a toast
                // and changes nothing else.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                    // permission denied...notify user
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate, so gestisciFolder runs twice at start. Re-reading the
        // preferences picks up a changed downloadFolder, but the recomputed nomeFile is not
        // written back to editFileName.
        PACKAGE_NAME = getPackageName();
        settings = PreferenceManager.getDefaultSharedPreferences(this);

// gestisce cartelle e pulsanti
        gestisciFolder();
    }


    /**
     * Fallback downloader: streams aurl[0] to folderString/nomeFile in 1 KB chunks and publishes
     * whole-percent progress. It returns the path on success, or null when any exception occurs.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();
                pesoVideo = lenghtOfFile / 1024 / 1024;
                Log.d("ANDRO_ASYNC", "Lenght of file: " + pesoVideo);

                output = folderString + "/" + nomeFile;

                InputStream input = new BufferedInputStream(url.openStream());
                // DownloadManager makes the folder for its own downloads; this path has to.
                new File(folderString).mkdirs();
                OutputStream outputStream = new FileOutputStream(output);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // For example, 512,000 of 1,024,000 bytes gives (512,000 * 100) /
                        // 1,024,000 = 50. With no known length, no progress is published and the
                        // notification never appears.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                input.close();
                return output;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // null tells onPostExecute that the fetch or the write failed.
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Picks a random id per task so that its progress updates replace one notification.
            notificationN = new Random().nextInt(1000) * 10;
        }

        protected void onProgressUpdate(String... progress) {
            // Drops any value that is not above the last one shown, so repeated percentages cost
            // no notify call.
            if (Integer.parseInt(progress[0]) > progresso) {
                Log.d("ANDRO_ASYNC", progress[0]);

                progresso = Integer.parseInt(progress[0]);

                // nomeFile already carries its own extension.
                notification.contentView.setTextViewText(R.id.status_text, getText(R.string.barraNot1) + " " + nomeFile + " - " + pesoVideo + " Mb - " + progress[0] + " %");
                notification.contentView.setProgressBar(R.id.status_progress, 100, progresso, false);

                notificationManager.notify(notificationN, notification);
            }

        }

        private void showDownloadResult() {
            try {

                notificationManager.cancelAll();

                Toast toast = Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downSalvat) + " " + output, Toast.LENGTH_SHORT);
                toast.show();

            } catch (Exception e) {

                Toast toast = Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downFalli), Toast.LENGTH_SHORT);
                toast.show();

            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result) {
            try {

                // Clears every notification this app has posted, then reports the saved path when
                // result is non-null, or the failure text otherwise.
                notificationManager.cancelAll();

                Toast toast = Toast.makeText(VideoDownloaderBrowserActivity.this, result != null ? getText(R.string.downSalvat) + " " + output : getText(R.string.downFalli), Toast.LENGTH_SHORT);
                toast.show();

            } catch (Exception e) {
                Toast toast = Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downFalli), Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }

}
