/*
 * Lists years for a gallery-style picker, one TextView row per year. The constructor fills mYears
 * once through setupYears. getView then shows each year as text and colours the one equal to
 * AndroidApplication.mCurrentYear orange and all others black. The list is never changed after
 * construction.
 */
package ru.elrivo.tv.five.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.utils.Constant;

public class AdapterGalleryDate extends BaseAdapter {
    private Context mContext;

    private LayoutInflater layoutInflater;

    private int layoutResourceId;
    /**
     * The field starts empty, so the size check in the constructor always passes and setupYears
     * runs exactly once per adapter.
     */
    ArrayList<Integer> mYears = new ArrayList<>();


    public AdapterGalleryDate(Context context, int textViewResourceId) {
        this.mContext = context;
        this.layoutResourceId = textViewResourceId;

        layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (mYears.size() == 0)
            setupYears();
    }

    private void setupYears() {

        // getYear() counts from 1900, so this lists 1901 up to the current year
        Date t = new Date();
        // The count is years since 1900, so in year 1900 + n the list gets n entries, from
        // FIRST_YEAR up to FIRST_YEAR + n - 1.
        int totalYear = t.getYear();
        for (int i = 0; i < totalYear; i++)
            mYears.add(Constant.FIRST_YEAR + i);
    }


    @Override
    public int getCount() {
        return mYears.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed Integer year, which callers must cast.
        return mYears.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        // The year is read before the row is bound, so it is available both for the label and for
        // the highlight check below.
        int mCurrentYear = mYears.get(position);
        if (row == null) {
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.textYear = (TextView) row.findViewById(R.id.gallery_date_item);

            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        // Appending "" turns the int into its decimal text.
        holder.textYear.setText(mCurrentYear + "");

        // Both branches set a colour, so a recycled row that was once the highlighted year goes
        // back to black.
        if (AndroidApplication.mCurrentYear == mCurrentYear) {
            holder.textYear.setTextColor(mContext.getResources().getColor(R.color.main_orange_color));
        } else {
            holder.textYear.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        return row;
    }

    private static class RecordHolder {

        public TextView textYear;

    }


}
