package ru.elrivo.tv.five.online.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.item.CategoryDomKino;
import ru.elrivo.tv.five.online.utils.BitmapResourcesSetter;
import ru.elrivo.tv.five.online.utils.Constant;

/**
 * Category grid of the serials, the twin of AdapterCategory. These categories have no pictures
 * and no counts, so a row shows the icon of Constant.dom_kino_icons at its position and the name.
 */
public class AdapterDomKinoCategory extends ArrayAdapter<CategoryDomKino> {

	private Activity mContext;
	private ArrayList<CategoryDomKino> mCategories;
	private LayoutInflater layoutInflater;
	private int layoutResourceId;
	private int layoutIconRightResourceId;
	private int columnNumber = 1;

	/**
	 * Here columnNumber only picks the layout. As in AdapterCategory, it must not be 0.
	 */
	public AdapterDomKinoCategory(Activity context, int layoutResourceId, int layoutIconRightResourceId,
			ArrayList<CategoryDomKino> categories, int columnNumber) {
		super(context, layoutResourceId, categories);
		this.mContext = context;
		this.layoutResourceId = layoutResourceId;
		this.layoutIconRightResourceId = layoutIconRightResourceId;
		this.mCategories = categories;
		this.columnNumber = columnNumber;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Call notifyDataSetChanged afterwards so the rows are built again for the new grid.
	 */
	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public int getCount() {
		return mCategories.size();
	}

	public CategoryDomKino getItem(int position) {
		return mCategories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled, as in AdapterCategory.
		int currentLine = position / columnNumber;
		View row = layoutInflater.inflate(currentLine % 2 == 0 ? layoutResourceId : layoutIconRightResourceId,
				parent, false);
		ImageView imgPoster = (ImageView) row.findViewById(R.id.imgPoster);
		ImageView imgCategory = (ImageView) row.findViewById(R.id.imgCategory);
		TextView txtName = (TextView) row.findViewById(R.id.nameCategory);
		TextView txtCount = (TextView) row.findViewById(R.id.countVideos);

		// GONE rather than INVISIBLE, so the hidden views take no room in the row.
		imgPoster.setVisibility(View.GONE);
		txtCount.setVisibility(View.GONE);
		txtName.setText(getItem(position).getName());

		// Positions past the end of the table get no icon.
		if (position < Constant.dom_kino_icons.length) {
			// The same icon is used for one and two columns, since this table has no small
			// variant.
			new BitmapResourcesSetter(imgCategory, mContext).execute(Constant.dom_kino_icons[position]);
		}
		// Unlike AdapterCategory, the row is not handed to the item.
		return row;
	}
}
