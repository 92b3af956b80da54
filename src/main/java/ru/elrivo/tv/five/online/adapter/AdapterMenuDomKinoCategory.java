/*
 * Builds the rows of a sliding category menu from ItemDomKinoCategorySlidingMenu entries. It
 * follows the same scheme as the other menu adapter, except that no video counts are shown and
 * icons come from Constant.dom_kino_icons. getView reuses a view the item already carries or
 * inflates a new row, then makes it either a disabled heading or a selectable entry.
 * changeSelector highlights the entry whose name equals the menu name stored statically in
 * AndroidApplication.
 */
package ru.elrivo.tv.five.online.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.ItemDomKinoCategorySlidingMenu;
import ru.elrivo.tv.five.online.utils.BitmapResourcesSetter;
import ru.elrivo.tv.five.online.utils.Constant;

public class AdapterMenuDomKinoCategory extends ArrayAdapter<ItemDomKinoCategorySlidingMenu> {

	private Activity mContext;
	/**
	 * This list is also passed to the superclass; count and item lookups read it directly.
	 */
	private ArrayList<ItemDomKinoCategorySlidingMenu> mCategorySlidingMenu;
	private LayoutInflater layoutInflater;
	private int layoutResourceId;
	private Resources resources;
	private AndroidApplication application;
	
	public AdapterMenuDomKinoCategory(Activity context, int layoutResourceId, ArrayList<ItemDomKinoCategorySlidingMenu> mCategorySlidingMenu) {
		super(context, layoutResourceId, mCategorySlidingMenu);
		mContext = context;
		this.layoutResourceId = layoutResourceId;
		this.mCategorySlidingMenu = mCategorySlidingMenu;
		this.layoutInflater = LayoutInflater.from(context);
		this.resources = mContext.getResources();
		this.application = (AndroidApplication) context.getApplication();
	}
	
	public int getCount() {
		return mCategorySlidingMenu.size();
		
	}
	
	public ItemDomKinoCategorySlidingMenu getItem(int position){
		return mCategorySlidingMenu.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ItemDomKinoCategorySlidingMenu item = this.getItem(position);
		// an item may carry its own prebuilt row; otherwise a fresh one is inflated
		if(item.getContainer() != null)
			row = item.getContainer();
		else
			row = layoutInflater.inflate(layoutResourceId, null, true);
		LinearLayout mLlmainContainer = (LinearLayout)row.findViewById(R.id.containerItemSlidingMenu);
		ImageView mImgCategory = (ImageView)row.findViewById(R.id.imgCategoriesSlidingMenu);
		TextView mTxtCategory = (TextView)row.findViewById(R.id.txtCategoriesSlidingMenu);
		TextView mTxtCountVideos = (TextView)row.findViewById(R.id.countVideos);
        // Non-title items that carry a container only receive the selection colours. Title items
        // with a container are returned untouched.
        if(!item.isTitle()){
        	changeSelector(item, mLlmainContainer, mTxtCategory, mTxtCountVideos);
        	if(item.getContainer() == null){
        		mTxtCategory.setText(item.getName());
        		if(item.getName().equals(mContext.getString(R.string.about))){
        			mImgCategory.setImageResource(R.drawable.icon_about_us_200);
        			mTxtCountVideos.setVisibility(View.GONE);
        		}else if(item.getName().equals(mContext.getString(R.string.thanks))){
        			mImgCategory.setImageResource(R.drawable.icon_gratitude_200_2);
        			mTxtCountVideos.setVisibility(View.GONE);
        		}else{
        			// Every ordinary entry hides its count, so the entries differ only in name and
        			// icon.
        			mTxtCountVideos.setVisibility(View.GONE);
        			// The icon table is offset by one: position 1 uses dom_kino_icons[0]. Reaching
        			// this line therefore requires position to be at least 1 and no greater than
        			// the table length.
        			new BitmapResourcesSetter(mImgCategory, mContext).execute(Constant.dom_kino_icons[position-1]);
        		}
        	}
        }else if(item.getContainer() == null){
        	// Headings hide the count and keep the icon's space with INVISIBLE. They use a larger
        	// 18 text size in the title colour and are made non-clickable and disabled.
        	mTxtCountVideos.setVisibility(View.GONE);
        	mImgCategory.setVisibility(View.INVISIBLE);
        	mTxtCategory.setText(item.getName());
        	mTxtCategory.setTextSize(18);
        	mTxtCategory.setTextColor(resources.getColor(R.color.title_menu_color));
        	mLlmainContainer.setClickable(false);
        	mLlmainContainer.setEnabled(false);
        	mLlmainContainer.setOnClickListener(null);
        }
		return row;
	}

	/**
	 * The static selected name must be non-null, since equals is called on it. A matching entry
	 * gets the pressed background and on colours, any other the selector drawable and off colours,
	 * so a reused view is always reset one way or the other.
	 */
	private void changeSelector(ItemDomKinoCategorySlidingMenu item, LinearLayout mLlmainContainer, TextView mTxtCategory, TextView mTxtCountVideos) {
		if(AndroidApplication.mSelectedMenuItemName.equals(item.getName())){
			mLlmainContainer.setBackgroundColor(resources.getColor(R.color.bg_sliding_menu_item_pressed));
			
			mTxtCategory.setTextColor(resources.getColor(R.color.text_on));
			mTxtCountVideos.setTextColor(resources.getColor(R.color.text_on));
		}else{
			mLlmainContainer.setBackgroundResource(R.drawable.selector_left_sliding_menu);
		    mTxtCategory.setTextColor(mContext.getResources().getColor(R.color.text_off));
		    mTxtCountVideos.setTextColor(mContext.getResources().getColor(R.color.text_off));
		}
	}
}
