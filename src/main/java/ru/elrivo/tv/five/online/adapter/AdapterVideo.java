/*
 * Shows VideoItem entries as list or grid rows. Each row has a poster loaded by the shared
 * universal image loader, names, genres, country, date, playback time and a read-only IMDb rating.
 * getView inflates a row only when none is recycled, caching its views in a RecordHolder. It then
 * derives margins and a striped background from the position and the column count given to the
 * constructor. getCount and getItem read the adapter's own mVideos field, so setVideos changes
 * what is shown while the list handed to the superclass stays as it was.
 */
package ru.elrivo.tv.five.online.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.VideoItem;
import ru.elrivo.tv.five.online.utils.AndroidVersion;
import ru.elrivo.tv.five.online.utils.Device;

public class AdapterVideo extends ArrayAdapter<VideoItem> {

	/** The m activity. */
	private Activity mContext;

	/** The m video items. */
	private ArrayList<VideoItem> mVideos;

	/** The m layout inflater. */
	private LayoutInflater mLayoutInflater;

	/** The m layout resource id. */
	private int mLayoutResourceId;

	/** The options. */
	private DisplayImageOptions options;
	/**
	 * Columns per line. getView divides by this value, so it must be at least 1, and only the
	 * value 2 changes the row margins.
	 */
	private int columnNumber = 1;
	private Device mDevice;

	/**
	 * Sets the videos.
	 * 
	 * @param videos
	 *            the new videos
	 */
	public void setVideos(ArrayList<VideoItem> videos) {
		// Only the reference is swapped and no change notification is sent here, so the list
		// redraws only once the adapter is notified.
		this.mVideos = videos;
	}

	/**
	 * Instantiates a new adapter video.
	 * 
	 * @param context
	 *            the context
	 * @param layoutResourceId
	 *            the layout resource id
	 * @param videos
	 *            the videos
	 */
	public AdapterVideo(Activity context, int columnNumber, int layoutResourceId, ArrayList<VideoItem> videos) {
		super(context, layoutResourceId, videos);
		this.mContext = context;
		this.mLayoutResourceId = layoutResourceId;
		this.mVideos = videos;

		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Recycled images are cleared before loading, and a missing or failing URL shows the empty
		// drawable. Results are cached on disc, scaled exactly, decoded as RGB_565 with EXIF
		// orientation applied and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty)
				.showImageOnFail(R.drawable.empty)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		this.columnNumber = columnNumber;
		this.mDevice = Device.getInstance(mContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mVideos.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	public VideoItem getItem(int position) {
		return mVideos.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		RecordHolder holder = null;

		if (row == null) {
			row = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
			holder = new RecordHolder();
			holder.mainLayout = (LinearLayout) row.findViewById(R.id.liearMain);
			holder.imgVideo = (ImageView) row.findViewById(R.id.imgVideo);
			holder.txtTimeVideo = (TextView) row.findViewById(R.id.timeVideo);
			holder.txtNameVideo = (TextView) row.findViewById(R.id.nameVideo);
			holder.txtEnNameVideo= (TextView) row.findViewById(R.id.enNameVideo);
			holder.txtGenreVideo = (TextView) row.findViewById(R.id.genreVideo);
			holder.txtMainVideoGenre= (TextView) row.findViewById(R.id.mainVideoGenre);
			holder.txtDateCreatedVideo = (TextView) row
					.findViewById(R.id.dateCreatedVideo);
			holder.txtCountry= (TextView) row
					.findViewById(R.id.txtCountry);
			holder.ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
			
			holder.imgVideo.setTag(Integer.valueOf(position));

			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		// With two columns the outer edge gets 6 dp and the inner edge 3 dp. Even positions sit on
		// the left (6 left, 3 right) and odd positions on the right (3 left, 6 right).
		if(columnNumber == 2){
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imgParams.setMargins((int)mDevice.convertDpToPixel(position % 2 == 0 ? 6 : 3), 0, (int)mDevice.convertDpToPixel(position % 2 == 0 ? 3 : 6), 0);
			holder.mainLayout.setLayoutParams(imgParams);
		}
		
		int currentLine = position / columnNumber;
		if (currentLine % 2 == 0) {
			if (AndroidVersion.isJellyBeanOrHigher()) {
				row.setBackground(mContext.getResources().getDrawable(R.drawable.bg_video_item_blue));
			} else {
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_video_item_blue));
			}
			
		} else {
			if (AndroidVersion.isJellyBeanOrHigher()) {
				row.setBackground(mContext.getResources().getDrawable(R.drawable.bg_video_item));
			} else {
				row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_video_item));
			}
		}

		final ProgressBar pb = (ProgressBar) row.findViewById(R.id.progress);

		VideoItem videoItem = mVideos.get(position);
		// Clearing the image first stops a recycled row from showing the previous poster while the
		// new one loads.
		holder.imgVideo.setImageDrawable(null);
		AndroidApplication.nostraImageLoader.displayImage(videoItem.getPictureUrl(), holder.imgVideo, options);
		// A current time of zero shows only the total time. Otherwise the current position is
		// shown above the total, as "current /" on one line and the total on the next.
		if(videoItem.getCurrentTime() == 0)
			holder.txtTimeVideo.setText(videoItem.getTime());
		else
			holder.txtTimeVideo.setText(videoItem.getFormattedCurrentTime()+" /\n"+videoItem.getTime());
		holder.txtNameVideo.setText(videoItem.getName_ru());
		holder.txtEnNameVideo.setText(videoItem.getName_en());
		holder.txtGenreVideo.setText(getGenre(videoItem));
		holder.txtCountry.setText(videoItem.getCountry());
		holder.txtDateCreatedVideo.setText(videoItem.getCreated());
		// Ten stars hold the IMDb rating as given, and the bar is disabled so it only displays.
		holder.ratingBar.setNumStars(10);
		holder.ratingBar.setRating(videoItem.getImdbRating());
		holder.ratingBar.setEnabled(false);
		return row;
	}

	/**
	 * Joins the genre and up to two subgenres with commas, skipping empty subgenres. For example,
	 * Drama, an empty subgenre and Crime give "Drama, Crime". When the main genre is empty the
	 * result is empty whatever the subgenres hold, and all three values must be non-null because
	 * isEmpty is called on them.
	 */
	private String getGenre(VideoItem videoItem) {
		StringBuilder stringBuilder = new StringBuilder();
		if(!videoItem.getGenre().isEmpty()){
			stringBuilder = stringBuilder.append(videoItem.getGenre());
			
			if(!videoItem.getSubgenre1().isEmpty())
				stringBuilder = stringBuilder.append(", "+videoItem.getSubgenre1());
			if(!videoItem.getSubgenre2().isEmpty())
				stringBuilder = stringBuilder.append(", "+videoItem.getSubgenre2());
		}
		
		return stringBuilder.toString();
	}

	/**
	 * The Class RecordHolder.
	 */
	static class RecordHolder {

		/** The img video. */
		ImageView imgVideo;

		/** The txt time video. */
		TextView txtTimeVideo;

		/** The txt name video. */
		TextView txtNameVideo;
		TextView txtEnNameVideo;
		
		/** The txt genre video. */
		TextView txtGenreVideo;

		/** The txt main video genre. */
		TextView txtMainVideoGenre;

		/** The txt date created video. */
		TextView txtDateCreatedVideo;
		TextView txtCountry;
		
		/** The rating bar. */
		RatingBar ratingBar;

		/** The main layout. */
		LinearLayout mainLayout;

	}
}
