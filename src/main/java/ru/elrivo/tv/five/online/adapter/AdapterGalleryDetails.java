/*
 * Shows the episodes of a Series list as gallery rows, each with a title, an optional playback
 * time and three separator views. getView compares each item's RTMP URL with two shared values in
 * AndroidApplication. A match with mCurrentSerials shows the orange separator and orange text. A
 * match with mCurrentSelectedSerials shows the blue separator and blue text, which takes priority
 * over orange. Rows matching neither are gray with both coloured separators hidden. The last row
 * hides its right gray separator.
 */
package ru.elrivo.tv.five.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.Series;

public class AdapterGalleryDetails extends BaseAdapter {
    private ArrayList<Series> mSeries;

    private Context mContext;

    private int layoutResourceId;
    private LayoutInflater layoutInflater;

    public AdapterGalleryDetails(Context context, int textViewResourceId, ArrayList<Series> series) {

        this.mContext = context;
        this.layoutResourceId = textViewResourceId;
        // The adapter reads this list directly, so count and item lookups follow any changes the
        // caller makes to it.
        this.mSeries = series;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mSeries.size();
    }

    @Override
    public Object getItem(int position) {
        return mSeries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;

        if (row == null) {
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.nameSeries);
            holder.txtTime = (TextView) row.findViewById(R.id.current_position);
            holder.blueSeparate = row.findViewById(R.id.blueSeparate);
            holder.orangeSeparate = row.findViewById(R.id.orangeSeparate);
            holder.graySeparateRight = row.findViewById(R.id.graySeparateRight);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        Series videoSeries = (Series) getItem(position);
        holder.txtTitle.setText(videoSeries.getName_ru());
        // The first check handles only the orange separator and clears the blue one when there is
        // no match. The selected check below then sets the blue separator and the text colours. An
        // item matching both ends with both separators visible and blue text.
        if (AndroidApplication.mCurrentSerials.equals(videoSeries.getRtmpUrl())) {

            holder.orangeSeparate.setVisibility(View.VISIBLE);
        } else {
            holder.orangeSeparate.setVisibility(View.GONE);
            holder.blueSeparate.setVisibility(View.GONE);
        }

        // Text colour is chosen in order: selected gives blue, otherwise current gives orange,
        // otherwise gray. Every path sets a colour on both text views, so recycled rows never keep
        // stale colours.
        if (AndroidApplication.mCurrentSelectedSerials.equals(videoSeries.getRtmpUrl())) {
            holder.blueSeparate.setVisibility(View.VISIBLE);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
        } else {
            holder.blueSeparate.setVisibility(View.GONE);
            if (AndroidApplication.mCurrentSerials.equals(videoSeries.getRtmpUrl())) {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
            } else {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        }
        // Only the final row drops its right gray separator. With 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if (position == getCount() - 1) {
            holder.graySeparateRight.setVisibility(View.GONE);
        } else
            holder.graySeparateRight.setVisibility(View.VISIBLE);

        // The time is set and shown only when it is positive; otherwise it is hidden, so a recycled
        // row does not keep a previous episode's time.
        if (videoSeries.getCurrentTime() > 0) {
            holder.txtTime.setText(videoSeries.getFormattedCurrentTime());
            holder.txtTime.setVisibility(View.VISIBLE);
        } else
            holder.txtTime.setVisibility(View.GONE);

        return row;
    }


    private static class RecordHolder {
        public TextView txtTitle;
        public TextView txtTime;
        public View blueSeparate;
        public View orangeSeparate;
        public View graySeparateRight;
    }

}
