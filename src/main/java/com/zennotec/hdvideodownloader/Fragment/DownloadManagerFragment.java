/*
 * Lists the downloads that the system DownloadManager reports as running and hands them to a
 * CustomListAdapter. Each time the view is created it first cancels the handlers of the cells left
 * in Glob.gCellList and empties that list. It then reads every running row into a FileInfo holding
 * title, id and local path. The same list is published as Glob.gFileList and passed to the
 * adapter. The adapter's static parentListView and parentActivity are set before setData, so the
 * last fragment to build its view owns them.
 */
package com.zennotec.hdvideodownloader.Fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennotec.hdvideodownloader.Adapter.CustomListAdapter;
import com.zennotec.hdvideodownloader.Model.FileInfo;
import com.zennotec.hdvideodownloader.Model.ProgressCellInfo;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Glob;

import java.io.File;
import java.util.ArrayList;

public class DownloadManagerFragment extends Fragment  {

    private ListView mListView;
    private CustomListAdapter mListAdapter;
    /**
     * Holds FileInfo objects; the same list object becomes Glob.gFileList, so a change made
     * through either reference is seen by both.
     */
    private ArrayList mFileInfos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View fragmentLayout = inflater.inflate(R.layout.newlayout, container, false);

        mListView = (ListView) fragmentLayout.findViewById(R.id.activity_download_list);

        DownloadManager.Query runningQuery = new DownloadManager.Query();
        //only list downloads that are still running
        runningQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);

        mFileInfos = new ArrayList();
        // Rows find their cells by position, so a new list starts with no cells and stops the
        // previous list's polls.
        for (Object cell : Glob.gCellList) {
            // Cells whose handler was never set are skipped; only existing handlers are cancelled.
            if (((ProgressCellInfo) cell).getThreadHandler() != null)
                ((ProgressCellInfo) cell).getThreadHandler().cancel(true);
        }
        Glob.gCellList.clear();

        //Query the download manager about downloads that have been requested.
        Cursor cursor = ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).query(runningQuery);
        // An empty cursor leaves mFileInfos empty, and the adapter then receives an empty list.
        while (cursor.moveToNext()) {
            FileInfo info = new FileInfo();
            info.setmFileName(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            // The numeric id becomes a decimal string by concatenation, so id 42 is stored as
            // "42".
            info.setmFileId(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)) + "");
            // The local path comes from the download's local URI.
            if (Build.VERSION.SDK_INT >= 11) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                String filePath = "";
                if (localUri != null) {
                    filePath = new File(Uri.parse(localUri).getPath()).getAbsolutePath();
                }
                info.setmFilePath(filePath);
            } else if (Build.VERSION.SDK_INT < 11) {
                info.setmFilePath(Uri.parse(cursor.getString(cursor.getColumnIndex(
                        DownloadManager.COLUMN_LOCAL_URI))).getPath());
            }

            mFileInfos.add(info);
        }
        // Closing here releases the cursor once all rows are copied into FileInfo objects, because
        // nothing reads it later.
        cursor.close();
        mListAdapter = new CustomListAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        // These statics are shared by every adapter instance, so they point at this fragment's
        // list view and activity until another view overwrites them.
        CustomListAdapter.parentListView = mListView;

        CustomListAdapter.parentActivity = getActivity();
        Glob.gFileList = mFileInfos;
        mListAdapter.setData(Glob.gFileList);

        return fragmentLayout;

    }
    /**
     * Only delegates; the cells' handlers are cancelled only on the next onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
