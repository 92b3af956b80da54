/*
 * Shows a list of SeriesDomKino entries as gallery rows, titled by each episode's comment and
 * keyed by its file value. The file is compared with AndroidApplication.mCurrentSerials, the same
 * shared value that AdapterGalleryDetails compares with an RTMP URL, and with
 * mCurrentSelectedSerials. Unlike the season and details adapters, a selected match gets orange
 * text, while a current-only match gets blue text. Separator handling is the same: orange for
 * current, blue for selected, and no right gray separator on the last row.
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
import ru.elrivo.tv.five.online.item.SeriesDomKino;

public class AdapterGallerySeries extends BaseAdapter {
    private ArrayList<SeriesDomKino> mSeries;

    private Context mContext;

    private int layoutResourceId;
    private LayoutInflater layoutInflater;

    public AdapterGallerySeries(Context context, int textViewResourceId, ArrayList<SeriesDomKino> series) {

        this.mContext = context;
        this.layoutResourceId = textViewResourceId;
        // The caller's list is kept and read directly, so count and item lookups follow any
        // changes the caller makes to it.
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
        SeriesDomKino videoSeries = (SeriesDomKino) getItem(position);
        holder.txtTitle.setText(videoSeries.getComment());
        // Matching uses the file value, not the comment shown as the title, so episodes with the
        // same title are still told apart.
        if (AndroidApplication.mCurrentSerials.equals(videoSeries.getFile())) {

            holder.orangeSeparate.setVisibility(View.VISIBLE);
        } else {
            holder.orangeSeparate.setVisibility(View.GONE);
            holder.blueSeparate.setVisibility(View.GONE);
        }

        // Here the selected match gets orange text and the current-only match gets blue text, the
        // reverse of AdapterGallerySeason. An item matching both shows both separators and orange
        // text.
        if (AndroidApplication.mCurrentSelectedSerials.equals(videoSeries.getFile())) {
            holder.blueSeparate.setVisibility(View.VISIBLE);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
        } else {
            holder.blueSeparate.setVisibility(View.GONE);
            if (AndroidApplication.mCurrentSerials.equals(videoSeries.getFile())) {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
            } else {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        }


        // Only the last episode hides its right gray separator. With 4 items, position 3 hides it.
        if (position == getCount() - 1) {
            holder.graySeparateRight.setVisibility(View.GONE);
        } else
            holder.graySeparateRight.setVisibility(View.VISIBLE);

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
