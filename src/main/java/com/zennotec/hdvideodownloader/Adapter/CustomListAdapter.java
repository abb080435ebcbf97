/*
 * Shows a list of downloads run by Android's DownloadManager and keeps each row's progress live by
 * polling. Row content comes from the shared Glob.gFileList and per-row progress state from
 * Glob.gCellList, both matched by position. On a row's first bind, getView creates its cell and
 * starts a DownloadFileAsync. Each run queries the download once, publishes progress and returns a
 * status. A "still running" result starts the next run, so polling chains until the download
 * succeeds or fails. The remove button cancels the poll, removes the download and hides the row's
 * progress area. The static parentActivity and parentListView must be set before any row is bound.
 */
package com.zennotec.hdvideodownloader.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Model.FileInfo;
import com.zennotec.hdvideodownloader.Model.ProgressCellInfo;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Glob;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Status codes used in this class: 1000 new, 1001 completed, 1002 downloading, 1003 removed,
     * 1005 failed, 1006 poll again.
     */
    public final static int STATUS_FAILED = 1005;
    public final static int STATUS_DOWNLOADING = 1002;
    /**
     * Only getCount and getItem read this list; getView takes rows from Glob.gFileList instead.
     */
    private ArrayList data = new ArrayList();
    private LayoutInflater inflater;
    /**
     * Static and shared by every instance. getView and the poll tasks use the activity and list
     * without null checks.
     */
    public static Activity parentActivity;
    public static ListView parentListView;
    /**
     * Fetched again on every getView; poll tasks read it through their adapter reference.
     */
    DownloadManager downloadManager;
    /**
     * This field and the three below point at the most recently built row and are overwritten on
     * each getView.
     */
    private RelativeLayout layout;
    private ProgressBar progress;
    private TextView textStatus;
    private TextView textSize;

    public CustomListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not change the row count.
     */
    public CustomListAdapter(Context context, ArrayList data) {
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < data.size(); i++) {
            this.data.add(data.get(i));
        }
    }

    /**
     * Replaces the contents, then notifies the list so rows are rebuilt with the new count.
     */
    public void setData(ArrayList data) {
        this.data.clear();
        for (int i = 0; i < data.size(); i++) {
            this.data.add(data.get(i));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Picks the largest power of 1024 that does not exceed size and formats with at most one
     * decimal. For example, 1536 gives log1024 ≈ 1.06, so the group is 1 and 1536/1024 = "1.5 KB".
     * Values of 0 or below return "0" before log10 is reached.
     */
    public static String readableFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size
                / Math.pow(1024, digitGroups))
                + " " + units[digitGroups];
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions outside the list map to id 0.
        return i < getCount() && i >= 0 ? i : 0L;
    }

    /**
     * Returns the element at position idx of Glob.gCellList, or null when the list is shorter than
     * idx + 1. Matching cells to rows depends on cells being appended in row order.
     */
    public static ProgressCellInfo findCell(int idx) {
        ProgressCellInfo cell = null;
        for (int i = 0; i < Glob.gCellList.size(); ++i) {
            cell = (ProgressCellInfo) Glob.gCellList.get(i);
            if (i == idx) {
                return (cell);
            }
        }
        return (null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        TextView nameView;
        final FileInfo object = (FileInfo) Glob.gFileList.get(i);
        downloadManager = (DownloadManager) parentActivity
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // A new view is inflated on every call and convertView is ignored, so the fields below
        // always point at this call's row.
        View v = inflater.inflate(R.layout.list_item_vehicle, null);

        layout = (RelativeLayout) v.findViewById(R.id.progresslayout);
        progress = (ProgressBar) v.findViewById(R.id.progressBar);
        nameView = (TextView) v.findViewById(R.id.name);
        textStatus = (TextView) v.findViewById(R.id.textStatus);
        textSize = (TextView) v.findViewById(R.id.textSize);

        // A null cell means this row has not been bound before; it is created further down.
        final ProgressCellInfo cell = findCell(i);
        if (cell != null) {
            progress.setProgress(cell.getValue());

            // Status 1000 has no case, so a just-started row keeps the layout's default texts.
            switch (cell.getStatus()) {
                case STATUS_DOWNLOADING:
                    textStatus.setText("downloading");
                    textSize.setText(cell.getSize());
                    break;
                case 1003: // removed by the user
                    layout.setVisibility(View.GONE);
                    break;
                case 1001: // completed
                    textStatus.setText("Complate");
                    textSize.setText("");
                    break;
                case STATUS_FAILED:
                    textStatus.setText("failed");
                    textSize.setText("");
                    break;
                // Status 1006 means the last poll saw the download unfinished. Binding the row
                // again starts a new poll task, and the status moves back to downloading.
                case 1006: // still running, poll again
                    final String url = object.getFileId();
                    cell.setStatus(STATUS_DOWNLOADING);
                    cell.setThreadHandler((Build.VERSION.SDK_INT >= 11) ? new DownloadFileAsync(
                            CustomListAdapter.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, url, i)
                            : new DownloadFileAsync(CustomListAdapter.this)
                            .execute(url, i));
                    break;
            }
        }

        nameView.setText(object.getFileName());
        Button btnRemove = (Button) v.findViewById(R.id.btnRemove);
        // Stores the position so the click handler can find this row's file and cell.
        btnRemove.setTag(i);

        if (cell == null) {
            ProgressCellInfo info = new ProgressCellInfo(i);
            info.setFileInfo(object);
            Glob.gCellList.add(info);
            // Any file already at the target path and name is deleted before polling starts.
            File myfile = new File(object.getFilePath() + object.getFileName());
            if (myfile.exists()) {
                myfile.delete();
            }
            final String url = object.getFileId();
            info.setStatus(1000);
            // On API 11 and above, executeOnExecutor runs polls for several rows in parallel,
            // since plain execute is serial there. Older versions use execute.
            info.setThreadHandler((Build.VERSION.SDK_INT >= 11) ? new DownloadFileAsync(
                    CustomListAdapter.this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, url, i)
                    : new DownloadFileAsync(CustomListAdapter.this).execute(
                    url, i));
        }

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the button's tag when it is clicked.
                final FileInfo object = (FileInfo) Glob.gFileList.get((int) v.getTag());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentActivity);
                alertDialog.setTitle(R.string.yes_delete);
                alertDialog.setMessage(R.string.do_you_want_kill_this_download);
                alertDialog.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(true) may interrupt the poll's sleep. The handler is then cleared
                        // so the cell holds no finished task.
                        ProgressCellInfo info = findCell((int) v.getTag());
                        if (info.getThreadHandler() != null) {
                            info.getThreadHandler().cancel(true);
                            info.setThreadHandler(null);
                        }
                        // The file id is the DownloadManager id, parsed as a long, and remove
                        // drops that download.
                        downloadManager.remove(Long.parseLong(object.getFileId()));
                        // getChildAt indexes visible children only, so the first visible position
                        // is subtracted. The result is null when the row is off screen; a later
                        // bind then hides it through case 1003.
                        View view = parentListView.getChildAt((int) v.getTag() - parentListView.getFirstVisiblePosition());
                        // Status 1003 also makes progress updates for this cell be ignored.
                        info.setStatus(1003);
                        if (view != null) {
                            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.progresslayout);
                            layout.setVisibility(View.GONE);
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One poll of a single DownloadManager entry per run. Params are the download id and the row
     * index. The result is 1001 for success, STATUS_FAILED for failure or any
     * exception, and 1006 for still in progress. A 1006 result starts the row's next poll.
     */
    class DownloadFileAsync extends AsyncTask {

        /**
         * The row position is kept as a String and parsed again in each callback.
         */
        private CustomListAdapter adapter;
        private String index;
        private boolean downloading;
        private long downloadSize = 0;
        private long downloadedSize;
        /**
         * Holds the bytes-so-far from the same query that produced this run's progress values.
         */
        private long fileAlreadyDownloaded = 0;
        private long speed;
        private long filesize = 0;

        DownloadFileAsync(CustomListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] values) {
            return doInBackgroundImpl(values);
        }

        private Integer doInBackgroundImpl(Object[] values) {
            // Stays failed if any exception occurs, for example a bad id string or a missing cell.
            int res = STATUS_FAILED;
            Cursor cursor = null;
            try {
                index = values[1].toString();
                // Reset at the start of every poll, so elapsed time in a progress update counts
                // from this run's start, not from the download's start.
                findCell(Integer.parseInt(index)).setStartTime(
                        new Date().getTime());
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(Long.parseLong(values[0].toString()));
                cursor = adapter.downloadManager.query(query);
                // When no row matches the id, this block is skipped and the run still sleeps and
                // returns 1006, so polling continues.
                if (cursor.moveToFirst()) {

                    int downloadStatus = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int reason = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_REASON));
                    long downloaded = cursor
                            .getLong(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor
                            .getLong(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    fileAlreadyDownloaded = cursor
                            .getLong(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                        // Sends percent, downloaded bytes and total bytes. The percent is 0
                        // while the total is not known yet.
                        publishProgress(new String[]{
                                "" + (total > 0 ? (int) ((downloaded * 100) / total) : 0),
                                Long.toString(downloaded), Long.toString(total)});
                    } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                        return STATUS_FAILED;
                    } else if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                        return 1001;
                    } else {
                        // Other states such as pending or paused send the total in place of the
                        // downloaded bytes, so the size text reads total/total.
                        publishProgress(new String[]{
                                "" + (total > 0 ? (int) ((downloaded * 100) / total) : 0),
                                Long.toString(total), Long.toString(total)});
                    }
                }
                // Reached only when the download is neither failed nor successful, or when no row
                // matches the id. Sleeps on the background thread so the next poll happens at
                // least two seconds later.
                SystemClock.sleep(2000);
                res = 1006;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early returns for failure and success.
                if (cursor != null) cursor.close();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecuteImpl((Integer) result);
        }

        private void onPostExecuteImpl(Integer integer) {
            Log.v("ListAdapter", "onPostExecute");
            // Null when the row is scrolled off screen; the cell is still updated.
            View v = parentListView.getChildAt(Integer.parseInt(index)
                    - parentListView.getFirstVisiblePosition());
            ProgressCellInfo info = findCell(Integer.parseInt(index));
            info.setStatus(integer);
            if (integer == 1006) { // still running: poll again, as getView does
                info.setStatus(STATUS_DOWNLOADING);
                // This chained run always uses the thread pool and passes the index as a String;
                // doInBackgroundImpl reads both params with toString, so either form works.
                info.setThreadHandler(new DownloadFileAsync(adapter).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, info.getFileInfo().getFileId(), index));
            }
            if (v != null) {
                TextView textStatus = (TextView) v
                        .findViewById(R.id.textStatus);
                // After a 1006 result the status is already back to 1002, so neither case matches
                // and the status text is left as it was.
                switch (info.getStatus()) {
                    case 1001:
                        textStatus.setText("Complate");
                        break;
                    case STATUS_FAILED:

                        textStatus.setText("failed");
                        break;
                }
                TextView textSize = (TextView) v.findViewById(R.id.textSize);
                // Runs for every result, so after a poll-again result the size text stays blank
                // until the next progress update.
                textSize.setText("");
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Progress sent just before a poll is cancelled (a new list was built) is dropped.
            if (!isCancelled()) onProgressUpdateImpl((String[]) values);
        }

        private void onProgressUpdateImpl(String[] values) {
            View v = parentListView.getChildAt(Integer.parseInt(index)
                    - parentListView.getFirstVisiblePosition());
            ProgressCellInfo info = findCell(Integer.parseInt(index));

            // Updates for a row the user removed are ignored, so its hidden progress area is not
            // refreshed.
            if (info.getStatus() != 1003) {
                downloadSize = Long.parseLong(values[1]);
                filesize = Long.parseLong(values[2]);
                // Bytes gained since this run's query, measured against fileAlreadyDownloaded.
                long bytesGained = downloadSize - fileAlreadyDownloaded;
                long elapsedMillis = (new Date().getTime() - info.getStartTime());
                // Bytes per second; 0 when the update comes in the same millisecond as the start.
                double speed = elapsedMillis > 0 ? bytesGained * 1000.0 / elapsedMillis : 0;
                info.setStatus(STATUS_DOWNLOADING);
                // values[0] is the percent computed in doInBackgroundImpl, which is 0 while the
                // total size is unknown.
                info.setValue(Integer.parseInt(values[0]));
                info.setSpeed(readableFileSize((long) speed) + "/s");
                info.setSize(readableFileSize(downloadSize) + "/"
                        + readableFileSize(filesize));

                // The cell is updated even when the row is not visible, so getView can restore
                // progress and size when the row is bound again.
                if (v != null) {
                    ProgressBar prog = (ProgressBar) v
                            .findViewById(R.id.progressBar);
                    prog.setProgress(Integer.parseInt(values[0]));

                    TextView textStatus = (TextView) v
                            .findViewById(R.id.textStatus);
                    textStatus.setText("downloading");

                    TextView textSize = (TextView) v
                            .findViewById(R.id.textSize);
                    textSize.setText(readableFileSize(downloadSize) + "/"
                            + readableFileSize(filesize));
                }
            }
        }
    }
}
