/*
 * Adapts a list of AutoCompleteItem suggestions to rows that show a year, a video name and an En
 * video name. Each row is inflated once from item_auto_complete and reused through a ViewHolder
 * kept in its tag. A value that is empty, or that equals "null" ignoring case and surrounding
 * spaces, hides its own text view and the separator line that the row shares between its values.
 */
package ru.elrivo.tv.five.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.item.AutoCompleteItem;

public class AdapterAutoComplete extends ArrayAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The initial empty list is replaced by the constructor argument, which the superclass also
     * holds.
     */
    private ArrayList<AutoCompleteItem> data = new ArrayList<AutoCompleteItem>();

    public AdapterAutoComplete(Context context, int layoutResourceId,
                               ArrayList<AutoCompleteItem> objects) {
        super(context, layoutResourceId, objects);
        this.mContext = context;
        this.data = objects;
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns Object because the class extends the raw ArrayAdapter, so callers cast the result to
     * AutoCompleteItem.
     */
    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters come only from its XML.
            convertView = layoutInflater.inflate(R.layout.item_auto_complete, null);

            holder = new ViewHolder();

            holder.txtYear = (TextView) convertView.findViewById(R.id.txtYear);
            holder.txtNameRu = (TextView) convertView
                    .findViewById(R.id.txtNameRu);
            holder.txtNameEn = (TextView) convertView
                    .findViewById(R.id.txtNameEn);
            holder.separateLine = convertView.findViewById(R.id.separateLine);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AutoCompleteItem source = (AutoCompleteItem) getItem(position);

        // Reset to visible on each bind, so that a row reused after a hidden value starts over;
        // any of the three values below can then hide it again.
        holder.separateLine.setVisibility(View.VISIBLE);
        // With year " NULL " and both names set, the year view and the separator are hidden while
        // both names stay visible.
        setParametr(holder.txtYear, holder.separateLine, source.getYear());
        setParametr(holder.txtNameRu, holder.separateLine, source.getVideoName());
        setParametr(holder.txtNameEn, holder.separateLine, source.getEnVideoName());

        return convertView;
    }

    /**
     * parametr must be non-null. Hiding leaves the old text in place, and only the visible branch
     * sets new text.
     */
    private void setParametr(TextView textView, View separateLine, String parametr) {
        if (parametr.toLowerCase().trim().equals("null") || parametr.isEmpty()) {
            separateLine.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(parametr);
        }
    }

    /**
     * Holds the row's three text views and its separator so that a reused row skips findViewById.
     */
    static class ViewHolder {

        TextView txtYear;
        TextView txtNameEn;
        TextView txtNameRu;
        View separateLine;
    }
}
