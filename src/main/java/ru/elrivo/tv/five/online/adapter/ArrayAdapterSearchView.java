/*
 * Supplies a list of search query strings to a list widget through the CursorAdapter API, but
 * without a real cursor. The constructor passes a null cursor, and the count, item, id and
 * row-view methods all read the string list given at construction. Each row is inflated from
 * item_search_query and shows the query text in its video_name view.
 */
package ru.elrivo.tv.five.online.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;

public class ArrayAdapterSearchView extends CursorAdapter {

    private TextView text;
    ArrayList<String> searchQueries;
    LayoutInflater layoutInflater;
    Context mContext;


    // Constructor
    public ArrayAdapterSearchView(Context context, ArrayList<String> searchQueries) {
        // The cursor is null and auto-requery is off, so rows come from searchQueries only.
        super(context, null, false);
        mContext = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchQueries = searchQueries;
    }


    // Сколько элементов в списке?
    @Override
    public int getCount() {
        return searchQueries.size();
    }
    // Вернуть объект
    @Override
    public Object getItem(int i) {

        return searchQueries.get(i);
    }
    // Вернуть ID
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to its string only while the list
        // keeps its order.
        return i;
    }


    @Override
    public View getView(int i, View view, android.view.ViewGroup viewGroup) {
        // Если view не null, то используем его, иначе создаём новый и используем шаблон "R.layout.item_search_query.xml"
        if (view == null) {
            // A recycled row is reused as it is. Only a new row is inflated, with no parent view.
            view = layoutInflater.inflate(R.layout.item_search_query, null);
        }
        // Показываем текст поискового запроса
        TextView textView = (TextView) view.findViewById(R.id.video_name);
        // If the layout has no video_name view, the row is returned without its text set.
        if (null != textView) {
                textView.setText(searchQueries.get(i));
        }
        return view;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_query, viewGroup, false);
        text = (TextView) view.findViewById(R.id.video_name);
        return view;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        text.setText("dsfsd");
    }



}
