/*
 * Shows a list of SeasonDomKino entries as gallery rows, titled by each season's comment text.
 * Highlighting follows two shared values in AndroidApplication, each compared with that comment. A
 * match with mCurrentSeason shows the orange separator and orange text. A match with
 * mCurrentSelectedSeason shows the blue separator and blue text, which wins over orange. Any other
 * row is gray. The time view in each row is coloured but never given text here.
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
import ru.elrivo.tv.five.online.item.SeasonDomKino;

public class AdapterGallerySeason extends BaseAdapter {
    private ArrayList<SeasonDomKino> mSeasons;

    private Context mContext;

    private int layoutResourceId;
    private LayoutInflater layoutInflater;

    public AdapterGallerySeason(Context context, int textViewResourceId, ArrayList<SeasonDomKino> seasons) {

        this.mContext = context;
        this.layoutResourceId = textViewResourceId;
        // The adapter keeps the caller's list itself, so count and item lookups follow any changes
        // the caller makes to it.
        this.mSeasons = seasons;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mSeasons.size();
    }

    @Override
    public Object getItem(int position) {
        return mSeasons.get(position);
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
        SeasonDomKino videoSeason = (SeasonDomKino) getItem(position);
        holder.txtTitle.setText(videoSeason.getComment());
        // The comment doubles as the key for highlighting, so two seasons with the same comment
        // are highlighted together.
        if (AndroidApplication.mCurrentSeason.equals(videoSeason.getComment())) {

            holder.orangeSeparate.setVisibility(View.VISIBLE);
        } else {
            holder.orangeSeparate.setVisibility(View.GONE);
            holder.blueSeparate.setVisibility(View.GONE);
        }

        // If the comment equals both shared values, both separators show and the blue text colour
        // is used. With neither match, both separators are hidden and the text is gray.
        if (AndroidApplication.mCurrentSelectedSeason.equals(videoSeason.getComment())) {
            holder.blueSeparate.setVisibility(View.VISIBLE);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_blue_color));
        } else {
            holder.blueSeparate.setVisibility(View.GONE);
            if (AndroidApplication.mCurrentSeason.equals(videoSeason.getComment())) {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
            } else {
                holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.gray));
                holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.gray));
            }
        }


        // The right gray separator is hidden only for the last season, so with 3 seasons it shows
        // for positions 0 and 1.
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
