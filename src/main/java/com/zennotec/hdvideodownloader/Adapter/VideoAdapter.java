/*
 * Shows a list of Video items in a RecyclerView and opens a detail dialog for the tapped row.
 * onBindViewHolder fills each row's path, size and Glide thumbnail, then attaches one shared click
 * listener and tags the card with its holder so the listener can read the row's position back.
 * selectedDialog builds a dialog for that item whose buttons play the file, share it, or delete it
 * after a yes/no confirmation. The adapter and its dialogs share the videoItems list, so a delete
 * removes the entry and tells the RecyclerView which rows moved.
 */
package com.zennotec.hdvideodownloader.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.Model.Video;
import com.zennotec.hdvideodownloader.R;
import com.zennotec.hdvideodownloader.Utils.Glob;
import com.zennotec.hdvideodownloader.Utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private int sdkVersion;
    /**
     * One listener instance serves every row. The view's tag must be the ViewHolder set in
     * onBindViewHolder, because the listener reads the position from it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoAdapter.ViewHolder holder = (VideoAdapter.ViewHolder) v.getTag();
            // The position is read at click time, not at bind time, so it reflects rows removed
            // since the holder was bound.
            int position = holder.getPosition();


            Video video = (Video) videoItems.get(position);

            selectedDialog(video, position);

        }
    };
    /**
     * The constructor stores the caller's list itself. Elements are cast to Video wherever they
     * are read, and the delete handler removes from this same list.
     */
    List videoItems;
    Context mContext;

    public VideoAdapter(Context context, List items) {
        this.videoItems = items;
        this.mContext = context;
    }


    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        return new VideoAdapter
                .ViewHolder(LayoutInflater
                .from(viewGroup
                        .getContext())
                .inflate(R.layout.custom_item_video_layout, viewGroup, false)
        );
    }

    /**
     * Builds and shows the detail dialog for video at adapter position i. video.getThumbnail()
     * serves as the file path for play, share and delete, and its MIME type decides whether a
     * preview frame is loaded. The delete handler captures i, so it holds the position at the time
     * the dialog opened.
     */
    final void selectedDialog(final Video video, final int i) {

        final File file = new File(video.getThumbnail());
        final String mimeType = Utils.getMimeType(video.getThumbnail());
        final Dialog detailDialog = new Dialog(mContext);
        // The feature must be requested before setContentView or the platform throws.
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_videodetail);
        ImageView dialogPlay = (ImageView) detailDialog.findViewById(R.id.dialogPlay);
        TextView dialogPath = (TextView) detailDialog.findViewById(R.id.dialogPath);
        TextView dialogSize = (TextView) detailDialog.findViewById(R.id.dialogSize);
        TextView txtduration = (TextView) detailDialog.findViewById(R.id.movieSubTitle_TxtV);
        FloatingActionButton btnPlay = (FloatingActionButton) detailDialog.findViewById(R.id.fab_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    VideoAdapter.this.mContext.startActivity(intent);
                } catch (Exception ex) {
                    // no handler for the exact type, offer a chooser for any video player
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(file), "video/*");
                        VideoAdapter.this.mContext.startActivity(Intent.createChooser(intent, VideoAdapter.this.mContext.getString(R.string.app_play)));
                    } catch (Exception e) {
                        // Both attempts failed, so the first exception is printed and the dialog
                        // is closed.
                        ex.printStackTrace();
                        detailDialog.cancel();
                    }
                }                detailDialog.cancel();
            }
        });
        ((FloatingActionButton) detailDialog.findViewById(R.id.fab_delete)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Deletion asks for confirmation first. The confirmation is not cancelable, so
                // only yes or no closes it.
                Builder builder = new Builder(VideoAdapter.this.mContext);
                builder.setMessage(VideoAdapter.this.mContext.getText(R.string.app_dialogmsg)).setCancelable(false).setPositiveButton(VideoAdapter.this.mContext.getText(R.string.app_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The file is deleted before the scan, so the media index drops it. A
                        // file that cannot be deleted keeps its row.
                        if (!file.delete()) {
                            return;
                        }
                        // From API 19 a single-file scan request is broadcast. Older versions
                        // instead get a media-mounted broadcast for the external storage root.
                        if (Build.VERSION.SDK_INT >= 19) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            VideoAdapter.this.mContext.sendBroadcast(intent);
                        } else {
                            VideoAdapter.this.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                        // Removes at the position captured when the dialog opened, then rebinds
                        // rows from i onward. For example, deleting row 2 of 5 leaves 4 items and
                        // rebinds from position 2.
                        videoItems.remove(i);
                        notifyItemRemoved(i);
                        notifyItemRangeChanged(i, videoItems.size());
                    }
                }).setNegativeButton(VideoAdapter.this.mContext.getText(R.string.app_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                // The detail dialog closes as soon as the confirmation is shown. The yes handler
                // still works because it uses only the captured file and i and the adapter itself.
                detailDialog.dismiss();
            }
        });
        try {
            // Only video MIME types get a preview frame. Anything else hides the image, which keeps
            // the layout space.
            if (mimeType.contains("video")) {

                    // Loads by list position i rather than from video; when the dialog opens, both
                    // refer to the same entry. Memory and disk caching are both off, so each open
                    // decodes the frame again.
                    Glide.with(mContext)
                            .load(((Video) videoItems.get(i)).getThumbnail())
                            .asBitmap()
                            .placeholder(R.drawable.gest_icon)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(dialogPlay);


            } else {
                dialogPlay.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            // Reached for instance when mimeType is null, since contains then throws. The preview
            // is hidden just as in the non-video case.
            e.printStackTrace();
            dialogPlay.setVisibility(View.INVISIBLE);
        }
        dialogSize.setText(video.getSize());
        dialogPath.setText(video.getPath());
        txtduration.setText(video.getDuration());
        // back key closes the dialog
        detailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for other keys lets the dialog handle them itself.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                dialog.cancel();
                return true;
            }
        });
        ((FloatingActionButton) detailDialog.findViewById(R.id.fab_share)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri fileUri = Uri.fromFile(file);
                shareIntent.setType(mimeType);
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The shared text joins Glob.app_name and Glob.app_link around a fixed label. The
                // file itself travels as EXTRA_STREAM with its file URI.
                shareIntent.putExtra(Intent.EXTRA_TEXT, Glob.app_name + " " + "Created By : " + Glob.app_link);
                VideoAdapter.this.mContext.startActivity(Intent.createChooser(shareIntent, VideoAdapter.this.mContext.getString(R.string.app_share)));
                detailDialog.cancel();
            }
        });
        detailDialog.show();
    }

        @Override
    public int getItemCount() {
        // The row count follows the shared list, so removals in the delete handler change it
        // directly.
        return videoItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.path.setText(((Video) videoItems.get(position)).getPath());
        holder.size.setText(((Video) videoItems.get(position)).getSize());



            // Uses the same cache-free Glide load as the dialog, with the placeholder shown until
            // the frame decodes.
            Glide.with(mContext)
                    .load(((Video) videoItems.get(position)).getThumbnail())
                    .asBitmap()
                    .placeholder(R.drawable.gest_icon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.thumbnail);
            // The tag is what the shared clickListener reads to find this row's current position.
            holder.cardView.setOnClickListener(clickListener);
            holder.cardView.setTag(holder);

    }

    /**
     * Holds the row's views, looked up once when the row layout is inflated so that binding does
     * no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView path;
        public TextView size;
        public ImageView thumbnail;

        public ViewHolder(View v) {
            super(v);
            this.cardView =  v.findViewById(R.id.cardview_row);
            this.path =  v.findViewById(R.id.textViewPath);
            this.size =  v.findViewById(R.id.textViewSize);
            this.thumbnail =  v.findViewById(R.id.imageViewVideo);
        }
    }


}
