/*
 * Builds the home screen: four buttons lead to the browser, the saved-video list, the download
 * manager and the preferences screen, and each tap also tries to show an interstitial ad. The
 * three fragment buttons replace the content of R.id.fl_download_stores and add the change to the
 * back stack. The AdMob ad is created and preloaded with the view, then shown only if it has
 * loaded by the time of a tap, and it reloads itself after closing. The Facebook ad is created
 * fresh on each tap and shows itself as soon as it loads. The screen also reports free and total
 * space for internal storage and for an SD or external volume, in hundredths of a gigabyte, plus
 * the configured download folder.
 */
package com.zennotec.hdvideodownloader.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Activity.PreferencesActivity;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.ExternalStorage;
import com.zennotec.hdvideodownloader.Utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Default shared preferences, read for the "downloadFolder" key when the view is built.
     */
    private SharedPreferences settings;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private String folderString;
    /**
     * The volume measured in the SD branch when no "externalSdCard" location was found.
     */
    private File folderFile;

    // Sizes are returned in hundredths of a gigabyte
    public static double getAvailableInternalMemorySize() {
        // The block count times block size is multiplied as a long, then divided by 1024³/100. For
        // example, 4096-byte blocks × 2,621,440 blocks = 10,737,418,240 bytes, which gives 1000.0,
        // that is 10.00 GB.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / (1024.0 * 1024 * 1024 / 100);
    }

    /**
     * Same unit as the available-size method, but uses the total block count of the data partition
     * instead of the free blocks.
     */
    public static double getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / (1024.0 * 1024 * 1024 / 100);
    }

    /**
     * Needs mInterstitialAdMob to exist; onCreateView creates it with createAdmobFullAd before
     * calling this.
     */
    final void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }


    final void loadFBInterstitialAd() {
        // Each call replaces the previous Facebook ad object with a new one and starts loading it;
        // nothing is shown until onAdLoaded fires.
        interstitialAdFB = new InterstitialAd(getContext(), getResources().getString(R.string.fb_full_ad));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("HomeFragment", "adloaded");
                // Showing from the load callback means the ad appears whenever loading finishes,
                // possibly after the user has already moved to the next screen.
                showFBInterstitial();

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();

    }


    /**
     * Reloading in onAdClosed keeps a loaded ad ready for the next button tap, because show()
     * consumes the loaded ad.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {

        com.google.android.gms.ads.InterstitialAd mInterstitial =
                new com.google.android.gms.ads.InterstitialAd(getContext());
        mInterstitial.setAdUnitId(getString(R.string.admob_full_ad));
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return mInterstitial;
    }


    /**
     * If no ad has finished loading, the tap just navigates; the ad is not retried later.
     */
    final void showAdmobInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }


    final void showFBInterstitial() {
        // Show the ad if it has loaded.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.home_fragment, container, false);


        // Created and loaded with the view so that an ad may be ready by the first tap on Browser
        // or Videos.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        //Browser
        TextView button = (TextView) fragmentLayout.findViewById(R.id.btnBrowser);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back stack entry lets Back return to this home screen instead of leaving the
                // activity.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_download_stores, new BrowserFragment(), "BROWSER");
                transaction.addToBackStack(null);
                transaction.commit();

                //Show Ad
                showAdmobInterstitial();
            }
        });

        //Preferences
        button = (TextView) fragmentLayout.findViewById(R.id.btnPreferences);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The preferences activity opens first; the Facebook ad loads in the background
                // and shows over whatever screen is current when it is ready.
                startActivity(new Intent(getActivity(), PreferencesActivity.class));

                //Show Ad
                loadFBInterstitialAd();
            }
        });

        //Downloaded videos
        button = (TextView) fragmentLayout.findViewById(R.id.btnVideos);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_download_stores, new VideoListFragment(), "Video");
                transaction.addToBackStack(null);
                transaction.commit();

                //Show Ad
                showAdmobInterstitial();
            }
        });


        button = (TextView) fragmentLayout.findViewById(R.id.btnDownloadManager);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_download_stores, new DownloadManagerFragment(), "Download Manager");
                transaction.addToBackStack(null);
                transaction.commit();

                //Show Ad
                loadFBInterstitialAd();
            }
        });
        
        //Memory Usage
        TextView tvDownload = (TextView) fragmentLayout.findViewById(R.id.tvDownloadDirectory);
        fragmentLayout.findViewById(R.id.pathLabel);
        TextView tv = (TextView) fragmentLayout.findViewById(R.id.dummy);
        TextView textViewPath = (TextView) fragmentLayout.findViewById(R.id.path);
        ProgressBar progressBar = (ProgressBar) fragmentLayout.findViewById(R.id.progress);
        TextView textViewPathSd = (TextView) fragmentLayout.findViewById(R.id.pathSd);
        ProgressBar progressBarSd = (ProgressBar) fragmentLayout.findViewById(R.id.progressSd);

        // The SD branch below is taken only when the returned map has an "externalSdCard" entry.
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        final File externalSdCard = externalLocations.get("externalSdCard");

        boolean sdCardPresent = Utils.isExternalStorageAvailable();

        String volumeRoot = "";
        ArrayList mounts = null;

        // mounts is filled only on API 19 and higher; below that it stays null and the SD branch
        // falls back to primary external storage.
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                mounts = Utils.getMounts();
                File[] externalFilesDirs = getActivity().getExternalFilesDirs(null);
                // The loop keeps the root of the last entry, so
                // "/storage/sdcard1/Android/data/pkg/files" leaves volumeRoot as
                // "/storage/sdcard1".
                for (File externalFilesDir : externalFilesDirs) {
                    // A null entry for an unmounted volume throws here, and the catch below leaves
                    // volumeRoot at the last value it reached.
                    volumeRoot = externalFilesDir.getPath().split("/Android")[0];
                }
            }
         } catch (Exception ex) {
            Log.e("SD ", "SD NOT FOUND");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The same default folder as the download screen and VideoListFragment.
        folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video DownLoader");

        // The cast truncates the hundredths before dividing, so 1000.7 becomes 1000 and prints as
        // "10.0 Gb". The percentage is available × 100 / total, truncated, so 1000 of 3200 gives
        // 31%.
        tv.setText((int) getAvailableInternalMemorySize() / 100.00 + " Gb" + "  (" +
                (int) ((getAvailableInternalMemorySize() * 100) / getTotalInternalMemorySize()) + "%)");

        // The bar counts used space in hundredths of a gigabyte; with a total of 3200 and 1000
        // available, the progress is 2200.
        progressBar.setMax((int) getTotalInternalMemorySize());
        progressBar.setProgress((int) (getTotalInternalMemorySize() - getAvailableInternalMemorySize()));


        // A detected SD card takes precedence; the generic external-storage branch runs only when
        // none was found.
        if (externalSdCard != null) {
            textViewPath.setVisibility(View.VISIBLE);
            textViewPathSd.setVisibility(View.VISIBLE);
            progressBarSd.setVisibility(View.VISIBLE);

            // File.getFreeSpace and getTotalSpace return bytes, converted to the same
            // hundredths-of-a-gigabyte unit as internal storage.
            double availableExp = externalSdCard.getFreeSpace() / (1024.0 * 1024 * 1024 / 100);
            double maxExp = externalSdCard.getTotalSpace() / (1024.0 * 1024 * 1024 / 100);
            progressBarSd.setMax((int) maxExp);
            progressBarSd.setProgress((int) (maxExp - availableExp));
            textViewPathSd.setText((int) availableExp / 100.00 + " Gb" + " (" +
                    (int) ((availableExp * 100) / maxExp) + "%)");


        } else if (sdCardPresent) {
            textViewPath.setVisibility(View.VISIBLE);
            textViewPathSd.setVisibility(View.VISIBLE);
            progressBarSd.setVisibility(View.VISIBLE);

            // With at least two mounts the last external files root is measured; otherwise the
            // primary external storage directory is measured.
            if (mounts != null && mounts.size() >= 2) {
                folderFile = new File(volumeRoot);
            } else {
                folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            }

            double availableExp = folderFile.getFreeSpace() / (1024.0 * 1024 * 1024 / 100);
            double maxExp = folderFile.getTotalSpace() / (1024.0 * 1024 * 1024 / 100);
            progressBarSd.setMax((int) maxExp);
            progressBarSd.setProgress((int) (maxExp - availableExp));

            // File.getTotalSpace and getFreeSpace return 0 for a path that names no partition,
            // such as an empty volumeRoot. Showing a message here avoids a 0/0 percentage.
            if (maxExp == 0.0 && availableExp == 0.0) {
                textViewPathSd.setText("No SD Card available");
            } else {
                textViewPathSd.setText((int) availableExp / 100.00 + " Gb" + " (" +
                        (int) ((availableExp * 100) / maxExp) + "%)");
            }
        }
         // The folder text is set whichever storage branch ran, including when neither did.
         tvDownload.setText(folderString);

        return fragmentLayout;
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
