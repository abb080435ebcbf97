/*
 * Shows a scrolling list where each row has a title and an icon loaded from a URL, taken from
 * lists the caller passes in. Each row view is inflated once and then reused through a ViewHolder
 * kept in the view's tag. Every time a row is bound it sets the title, loads the icon with Glide
 * and replays a slide-in animation on the row layout.
 */
package com.zennotec.hdvideodownloader.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.hdvideodownloader.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppList_AdapterBack extends BaseAdapter {
    private ArrayList dLink = new ArrayList();
    private ArrayList dName = new ArrayList();
    private ArrayList dIcon = new ArrayList();
    private Activity activity;
    private LayoutInflater inflater = null;
    private int width;
    private SparseBooleanArray mSparseBooleanArray;

    /**
     * The three lists are parallel, so index i in each describes row i. They are kept by reference
     * rather than copied, so later changes the caller makes to them show up in the adapter.
     */
    public AppList_AdapterBack(Activity activity, ArrayList webLink,
                               ArrayList pIcon, ArrayList pName) {
        this.activity = activity;
        this.dLink = webLink;
        this.dName = pName;
        this.dIcon = pIcon;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from the link list alone, while getView reads the name and icon
        // lists at the same position. Those two lists must therefore be at least as long as the
        // link list.
        return dLink.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        public LinearLayout layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.list_item_back, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView
                    .findViewById(R.id.title);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.list_layout);

            // Set once per inflated view and carried along when the view is recycled.
            holder.title.setSelected(true);
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder stored in the tag at inflation is reused.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText((CharSequence) dName.get(position));

        // The placeholder icon shows until the image loads. Loading into the same ImageView
        // replaces any request still pending from an earlier bind of this recycled row.
        Glide.with(activity).load((String) dIcon.get(position))
                .centerCrop().placeholder(R.drawable.appicon).crossFade()
                .into(holder.icon);
        System.gc();

        final Animation animAlpha = AnimationUtils.loadAnimation(activity,
                R.anim.right_slide);
        // Runs on every bind, including rows recycled while scrolling.
        holder.layout.startAnimation(animAlpha);

        return convertView;
    }

}
