/*
 * Supplies episode rows from a fixed list of Series to a list-type widget. getView reuses a
 * recycled row when one is given, caching its two child views in a RecordHolder tag, then fills in
 * the title and the playing marker for that position. The marker is worked out again from the
 * shared AndroidApplication.mCurrentSerials on every bind, so a change of the playing episode
 * shows once the widget rebinds its rows, e.g. after notifyDataSetChanged.
 */
package ru.elrivo.tv.five.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.Series;

/**
 * Episode strip of the player. The row of the episode playing, the one whose RTMP URL is held in
 * AndroidApplication.mCurrentSerials, shows its linearIsShow marker; the others hide it.
 */
public class AdapterGallery extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes to the caller's list appear here once the widget
     * rebinds.
     */
    private ArrayList<Series> mSeries;

    private Context mContext;

    private int layoutResourceId;
    private LayoutInflater layoutInflater;

    public AdapterGallery(Context context, int textViewResourceId, ArrayList<Series> series) {

        this.mContext = context;
        this.layoutResourceId = textViewResourceId;
        this.mSeries = series;
        // The inflater is fetched once here, so getView does not look it up on every row.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mSeries.size();
    }

    @Override
    public Series getItem(int position) {
        return mSeries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its RecordHolder tag, so findViewById runs only for newly
        // inflated rows.
        View row = convertView;
        RecordHolder holder;

        if (row == null) {
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.nameSeries);
            holder.linearIsShow = (LinearLayout) row.findViewById(R.id.linearIsShow);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        Series videoSeries = getItem(position);
        holder.txtTitle.setText(videoSeries.getName_ru());
        // Both cases are set on every bind because a recycled row may still show the marker of the
        // episode it held before; INVISIBLE keeps the marker's space so the titles stay aligned.
        holder.linearIsShow.setVisibility(AndroidApplication.mCurrentSerials.equals(videoSeries.getRtmpUrl())
                ? View.VISIBLE : View.INVISIBLE);

        return row;
    }


    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    private static class RecordHolder {
        public TextView txtTitle;
        public LinearLayout linearIsShow;
    }

}
