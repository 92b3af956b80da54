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
import ru.elrivo.tv.five.online.item.Category;
import ru.elrivo.tv.five.online.utils.BitmapResourcesSetter;
import ru.elrivo.tv.five.online.utils.Constant;

/**
 * Category grid of the films. Grid lines alternate between the two layouts (icon on the left,
 * icon on the right): with two columns, positions 0 and 1 are line 0, 2 and 3 line 1. The picture
 * and the white icon of a row come from the asset tables of Constant at the row's position, in
 * full size for one column and small for two.
 */
public class AdapterCategory extends ArrayAdapter<Category> {

	private Activity mContext;
	private ArrayList<Category> mCategories;
	private LayoutInflater layoutInflater;
	private int layoutResourceId;
	private int layoutIconRightResourceId;
	private int columnNumber = 1;

	/**
	 * columnNumber must be at least 1, because getView divides the position by it.
	 */
	public AdapterCategory(Activity context, int layoutResourceId, int layoutIconRightResourceId,
			ArrayList<Category> categories, int columnNumber) {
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

	public Category getItem(int position) {
		return mCategories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled: the layout depends on the grid line, and a recycled row could
		// still receive the image of its previous position.
		int currentLine = position / columnNumber;
		View row = layoutInflater.inflate(currentLine % 2 == 0 ? layoutResourceId : layoutIconRightResourceId,
				parent, false);
		ImageView imgPoster = (ImageView) row.findViewById(R.id.imgPoster);
		ImageView imgCategory = (ImageView) row.findViewById(R.id.imgCategory);
		TextView txtName = (TextView) row.findViewById(R.id.nameCategory);
		TextView txtCount = (TextView) row.findViewById(R.id.countVideos);

		Category category = getItem(position);
		txtName.setText(category.getName());
		// Turned into a String first, so setText shows the value as text rather than taking a
		// number as a resource id.
		txtCount.setText("" + category.getCount_content());

		// Positions past the end of the tables get no images.
		if (position < Constant.pictures.length) {
			// Only pictures is checked, so pictures_small, icons_white and icons_white_small must
			// be at least as long.
			new BitmapResourcesSetter(imgPoster, mContext).execute(
					columnNumber == 1 ? Constant.pictures[position] : Constant.pictures_small[position]);
			new BitmapResourcesSetter(imgCategory, mContext).execute(
					columnNumber == 1 ? Constant.icons_white[position] : Constant.icons_white_small[position]);
		}

		// Each category keeps the row last built for it. Since rows are not recycled, this is a
		// new view on every call.
		category.setRow(row);
		return row;
	}
}
