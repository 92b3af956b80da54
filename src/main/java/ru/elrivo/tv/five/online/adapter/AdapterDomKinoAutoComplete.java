/*
 * Supplies the rows of an auto-complete drop-down from a list of AutoCompleteDomKinoItem objects,
 * each row showing only the item's name. getView inflates item_auto_complete once for each new row
 * view, keeps its views in a ViewHolder stored as the row's tag, and sends every field through
 * setParametr. setParametr hides a field whose text is empty or reads as "null". Because the year
 * and English-name fields are always passed an empty string, they and the separator line stay
 * hidden in every row built here.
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
import ru.elrivo.tv.five.online.item.AutoCompleteDomKinoItem;

public class AdapterDomKinoAutoComplete extends ArrayAdapter {
    private Context mContext;

    private LayoutInflater layoutInflater;
    private ArrayList<AutoCompleteDomKinoItem> data = new ArrayList<>();

    public AdapterDomKinoAutoComplete(Context context, int textViewResourceId,
                                ArrayList<AutoCompleteDomKinoItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // getCount and getItem read this reference rather than the superclass's storage, so they
        // follow whatever the caller's list holds when the list view asks again.
        data = objects;
        layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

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
        // The id is just the position, so ids change when items are added or removed ahead of a
        // row.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        // Rows are reused. setParametr shows a field again when it has text, so a recycled row
        // that once had an empty name shows the next one.
        if (convertView == null) {
            rowView = layoutInflater.inflate(R.layout.item_auto_complete, null);
            holder = new ViewHolder();
            holder.txtYear = (TextView) rowView.findViewById(R.id.txtYear);
            holder.txtNameRu = (TextView) rowView.findViewById(R.id.txtNameRu);
            holder.txtNameEn = (TextView) rowView.findViewById(R.id.txtNameEn);
            holder.separateLine = rowView.findViewById(R.id.separateLine);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast holds because data is typed to hold only AutoCompleteDomKinoItem objects.
        AutoCompleteDomKinoItem item = (AutoCompleteDomKinoItem) getItem(position);
        setParametr(holder.txtYear, holder.separateLine, "");
        setParametr(holder.txtNameRu, holder.separateLine, item.getName());
        setParametr(holder.txtNameEn, holder.separateLine, "");


        return rowView;
    }

    private void setParametr(TextView mTextView, View separateLine, String text) {
        // The comparison ignores case and outer spaces: " NULL " and "" both hide the field and
        // the shared separator line. Any other text, such as "Matrix", makes the field visible and
        // sets it.
        if (text.toLowerCase().trim().equals("null") || text.isEmpty()) {
            separateLine.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(text);
        }
    }


    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView txtYear;
        TextView txtNameRu;
        TextView txtNameEn;
        View separateLine;
    }
}
