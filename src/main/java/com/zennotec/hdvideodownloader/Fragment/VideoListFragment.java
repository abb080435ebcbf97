/*
 * Shows the files in the download folder as a two-column grid of videos. The folder comes from the
 * "downloadFolder" preference. Subdirectories and any name containing ".fvh" are skipped. Each
 * remaining file becomes a Video with its name, its size in megabytes to two decimals and its full
 * path as the thumbnail source. The list is built once per view creation and handed to
 * VideoAdapter on a RecyclerView with a GridLayoutManager.
 */
package com.zennotec.hdvideodownloader.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennotec.hdvideodownloader.Adapter.VideoAdapter;
import com.zennotec.hdvideodownloader.Model.Video;
import com.zennotec.hdvideodownloader.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoListFragment extends Fragment {

    private VideoAdapter videoAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList videoArrayList;
    private DecimalFormat formatter;

    /**
     * Only returns the superclass transition.
     */
    @Override
    public Object getExitTransition() {
        return super.getExitTransition();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.video_list, container, false);

        videoArrayList = new ArrayList<Video>();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Without a saved preference this is the "Video DownLoader" folder the download screen
        // saves to and the home screen shows.
        String folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video DownLoader");
        File folderFile = new File(folderString);

        // listFiles returns null when the folder does not exist, is not a directory or cannot be
        // read; the grid is then empty. Entries come in no guaranteed order.
        File files[] = folderFile.listFiles();
        // "#0.00" always prints two decimals and at least one integer digit, so 0.5 becomes
        // "0.50". It uses the default locale's decimal separator.
        formatter = new DecimalFormat("#0.00");

        if (files != null) {
            for (File file : files) {

                if (!file.isDirectory()) {
                    // A name containing ".fvh" anywhere, such as "a.fvh.mp4", is skipped, not only
                    // one ending in it.
                    if (!file.getName().contains(".fvh")) {
                        // For example, 5,242,880 bytes / 1024 = 5120 KB, / 1024 = 5.0 MB, which
                        // shows as "5.00 MB".
                        double bytes = file.length();
                        double kilobytes = (bytes / 1024);
                        double megabytes = (kilobytes / 1024);
                        Video video = new Video();
                        // The path field gets only the file name, while the thumbnail gets the
                        // full path.
                        video.setPath(file.getName());
                        video.setSize(formatter.format(megabytes) + " MB");
                        video.setThumbnail(file.getPath());
                        videoArrayList.add(video);
                    }

                }

            }


        }
        videoAdapter = new VideoAdapter(getActivity(), videoArrayList);
        mRecyclerView = (RecyclerView) fragmentLayout.findViewById(R.id.video_recycler);
        mRecyclerView.setAdapter(videoAdapter);
        mRecyclerView.setHasFixedSize(true);
        // A span count of 2 lays the videos out in two columns.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        return fragmentLayout;
    }
}
