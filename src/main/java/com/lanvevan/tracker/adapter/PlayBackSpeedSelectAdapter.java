/*
 * Feeds a list view one text row per label, drawing the row whose position equals the chosen index
 * in COLOR_SELECTED and every other row in COLOR_NORMAL. setIndex stores the choice and calls
 * notifyDataSetChanged, so the visible rows are rebound with the new colours.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;

/**
 * Rows of playback speed labels; the row at the selected index is highlighted.
 */
public class PlayBackSpeedSelectAdapter extends BaseAdapter {

    private static final int COLOR_SELECTED = Color.parseColor("#FF9800");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private final LayoutInflater inflater;
    private final String[] labels;
    /**
     * Starts at -1, which no position can equal, so every row is drawn in the normal colour until
     * setIndex is called.
     */
    private int index = -1;

    public PlayBackSpeedSelectAdapter(Context context, String[] labels) {
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
    }

    public void setIndex(int selected) {
        index = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list asks for no positions and getItem and
        // getView never index into it.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_playback_speed, parent, false));
        tv.setText(labels[position]);
        // Both colours are set on every bind because a recycled row keeps whatever colour it was
        // last given.
        tv.setTextColor(position == index ? COLOR_SELECTED : COLOR_NORMAL);
        return tv;
    }
}
