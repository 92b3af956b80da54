/*
 * Lists OurProduct entries as rows with an icon, a name with version, a price and an action button
 * for downloading or installing the product's package. getView binds each row through a
 * RecordHolder and loads the icon with the shared universal image loader, keeping the result on
 * the product. It colours the row by position parity and starts an UpdateChecker task, which
 * receives the button together with clickListener and installListener. clickListener compares the
 * installed version of the package, as reported by Device, with the product's version and starts a
 * DownloadService task when they differ. Download state is also read from the static
 * AndroidApplication.ourProductStates list, indexed by position.
 */
package ru.elrivo.tv.five.online.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.OurProduct;
import ru.elrivo.tv.five.online.item.OurProductState;
import ru.elrivo.tv.five.online.utils.AndroidVersion;
import ru.elrivo.tv.five.online.utils.Device;
import ru.elrivo.tv.five.online.utils.DownloadService;
import ru.elrivo.tv.five.online.utils.UpdateChecker;

public class AdapterOurProduct extends BaseAdapter {
	
	private ArrayList<OurProduct> ourProducts;
	private Context mContext;
	private int layoutResourceId;
	private LayoutInflater layoutInflater;
	/**
	 * The Device singleton is used to look up installed versions and application names by package.
	 */
	private Device mDevide;
		
	/**
	 * The context must be an Activity: it is cast when fetching Device and again when starting the
	 * checker and download tasks.
	 */
	public AdapterOurProduct(Context context, int layoutResourceId, ArrayList<OurProduct> data) {
		mContext = context;
		this.layoutResourceId = layoutResourceId;
		ourProducts = data;
		this.layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDevide = Device.getInstance((Activity)context);
	}

	@Override
	public int getCount() {
		return ourProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return ourProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * TargetApi(16) covers setBackground, which is only called after the Jelly Bean version check.
	 */
	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final RecordHolder holder;
		final OurProduct ourProduct = (OurProduct) getItem(position);
		
		// Rows are inflated only once; a recycled row keeps its views and is bound to this item below.
		if (row == null) {
			row = layoutInflater.inflate(layoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.include = row.findViewById(R.id.include);
			holder.progressBar =  (ProgressBar) holder.include.findViewById(R.id.progressBar);
			holder.progressBarDownload =  (ProgressBar) row.findViewById(R.id.pb_download);
			holder.txtName = (TextView) row.findViewById(R.id.nameOurProduct);
			holder.txtPrice = (TextView) row.findViewById(R.id.priceOurProduct);
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgOurProduct);
			holder.mainRl = (RelativeLayout) row.findViewById(R.id.rl_main_our_product);
			holder.lineUnderActionButton = row.findViewById(R.id.under_action_button);
			holder.actionBtnContainer = (LinearLayout) row.findViewById(R.id.btn_action_container);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}
		// The download bar carries the row position as its tag, and clickListener reads it back to
		// find the product. It is reset on every bind because a recycled row may have shown
		// another position.
		holder.progressBarDownload.setTag(position);
		holder.progressBarDownload.setMax(100);
		
		// Icons load once per product. On completion the bitmap is stored on the product as a
		// drawable, so later binds take that drawable and hide the spinner without going through
		// the loader.
		if (ourProduct.getDrawable() == null){
			AndroidApplication.nostraImageLoader.displayImage(ourProduct.getUrlPicture(), holder.imgIcon, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {	
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
					ourProduct.setDrawable(new BitmapDrawable(mContext.getResources(), loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			holder.imgIcon.setImageDrawable(ourProduct.getDrawable());
			holder.progressBar.setVisibility(View.GONE);
		}
		holder.txtPrice.setText(ourProduct.getPrice());
		// A version of "-1" means no version is shown. For example, name X with version 1.2 gives
		// "X v1.2", while "-1" gives just "X".
		holder.txtName.setText(ourProduct.getAppName() + (ourProduct.getVersion().equals("-1") ? "" : (" v" + ourProduct.getVersion())));
		
		// The button is looked up on every bind and tagged with the holder, which is how
		// clickListener gets from the clicked view to the row position.
		final Button button_action = (Button) row.findViewById(R.id.btn_action);
		button_action.setTag(holder);
		button_action.setEnabled(true);
		// Odd positions get an orange row with the bg_search_btn button background, and even
		// positions a blue row with the bg_orange_button background. The button container is blue
		// in both cases.
		if(position % 2 != 0){
			holder.mainRl.setBackgroundColor(mContext.getResources().getColor(R.color.main_orange_color));
			holder.actionBtnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.main_blue_color));
			if(AndroidVersion.isJellyBeanOrHigher()){
				button_action.setBackground(mContext.getResources().getDrawable(R.drawable.bg_search_btn));
			}else {
				button_action.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_search_btn));
			}
		} else{
			holder.mainRl.setBackgroundColor(mContext.getResources().getColor(R.color.main_blue_color));
			holder.actionBtnContainer.setBackgroundColor(mContext.getResources().getColor(R.color.main_blue_color));
			if(AndroidVersion.isJellyBeanOrHigher()){
				button_action.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_button));
			}else {
				button_action.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_orange_button));
			}
		} 
		
		// A new checker task starts on every bind, including binds of recycled rows. It is handed
		// the button, the product, the position, both listeners and the line under the button.
		new UpdateChecker(button_action, ourProduct,(Activity)mContext, position,clickListener,installListener,holder.lineUnderActionButton).execute();
		// The size guard keeps positions beyond the static state list from throwing. A position
		// marked as downloading gets a grey button.
		if(position < AndroidApplication.ourProductStates.size())
			if(AndroidApplication.ourProductStates.get(position).equals(OurProductState.DOWNLOAD_IN_PROGRESS))
				button_action.setBackgroundColor(mContext.getResources().getColor(R.color.our_prod_gray));
		
		return row;
	}
	
	/**
	 * Finds the product through the holder tag and the position tag. It installs when the package
	 * is missing (null version) or its installed version differs from the product's; an equal
	 * version makes the click do nothing. Before the download starts, the button is relabelled,
	 * disabled and greyed so it cannot start a second download.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	RecordHolder holder = (RecordHolder) v.getTag();
	    	int position = Integer.parseInt(holder.progressBarDownload.getTag().toString());
	    	OurProduct ourProduct = (OurProduct)getItem(position);
			String version = mDevide.getApplicationVersionByPackage(ourProduct.getPackageName());
			boolean needToInstall = (version == null || !version.equals(ourProduct.getVersion()));

	    	if (needToInstall) {
	    		((Button)v).setText("Загрузка приложения");
	    		v.setEnabled(false);
	    		doDownloadApp(ourProduct, position);
	    		v.setBackgroundColor(mContext.getResources().getColor(R.color.our_prod_gray));
	    	} 
	    }
	};
	
	/**
	 * Marks the product as downloading before the task starts. The task receives the package's
	 * application name, the product, its position, the activity and this adapter.
	 */
	private void doDownloadApp(OurProduct ourProduct, int position){
		ourProduct.setState(OurProductState.DOWNLOAD_IN_PROGRESS);
		DownloadService downloadService = new DownloadService(mDevide.getApplicationNameFromPackage(ourProduct.getPackageName()),
				ourProduct, position, (Activity)mContext, AdapterOurProduct.this);
		downloadService.execute();
    }
	
	/**
	 * Expects the clicked view's tag to hold a file path. The path becomes a file URI that is
	 * opened with the Android package-archive MIME type, which hands the file to the system
	 * installer.
	 */
	View.OnClickListener installListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	String filepath = v.getTag().toString();
	    	Uri fileLoc = Uri.fromFile(new File(filepath)); 
	    	Intent myIntent = new Intent( Intent.ACTION_VIEW );
	    	myIntent.setDataAndType( fileLoc, "application/vnd.android.package-archive" );
	    	mContext.startActivity( myIntent );  	
	    }
	};

	/**
	 * Holds the views of one inflated row so recycled rows skip the lookups. progressBar is the
	 * icon spinner inside the included layout, and progressBarDownload is the download bar.
	 */
	private static class RecordHolder {
		public View include;
		public RelativeLayout mainRl;
		public ProgressBar progressBar, progressBarDownload;
		public TextView txtName, txtPrice;
		public ImageView imgIcon;
		public View lineUnderActionButton ;
		public LinearLayout actionBtnContainer;
	}
}
