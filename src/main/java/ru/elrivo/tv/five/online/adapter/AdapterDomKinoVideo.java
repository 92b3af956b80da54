/*
 * Binds a list or two-column grid of VideoDomKinoItem entries to rows inflated from a
 * caller-chosen layout. For each row, getView first reuses or creates a RecordHolder. It then
 * applies grid margins and an alternating background per visual line, and starts the poster load
 * through the application's shared Universal Image Loader. Last, it fills the Russian and English
 * titles, the genres, the directors and the release date. getGenre and getDirectors join name
 * lists into comma-separated text. setVideos swaps the list that every count, lookup and bind
 * reads from.
 */
package ru.elrivo.tv.five.online.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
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
import ru.elrivo.tv.five.online.item.DirectorsDomKinoItem;
import ru.elrivo.tv.five.online.item.GenresDomKinoItem;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.utils.AndroidVersion;
import ru.elrivo.tv.five.online.utils.Device;

public class AdapterDomKinoVideo extends ArrayAdapter<VideoDomKinoItem> {
    /**
     * This is the list that getCount, getItem and getView read, not the superclass's copy of the
     * constructor argument, and setVideos can replace it.
     */
    private ArrayList<VideoDomKinoItem> mVideos;

    private Activity mContext;
    private int mLayoutResourceId;
    private DisplayImageOptions options;
    private LayoutInflater mLayoutInflater;
    /**
     * getView uses this as the divisor that turns a position into a visual line number, and it
     * turns on the left and right margins only when it is 2.
     */
    private int columnNumber = 1;
    private Device mDevice;

    public AdapterDomKinoVideo(Activity context, int columnNumber, int textViewResourceId, ArrayList<VideoDomKinoItem> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;

        this.mLayoutResourceId = textViewResourceId;
        this.mVideos = objects;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Missing or failed posters show the empty drawable. The view is cleared before each load,
        // and images are downsampled by powers of two. RGB_565 takes 2 bytes per pixel instead of
        // 4, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty)
                .showImageOnFail(R.drawable.empty)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.columnNumber = columnNumber;

        // Device is used here only for dp-to-pixel conversion of the grid margins.
        mDevice = Device.getInstance(mContext);
    }

    /**
     * Later count, item and bind calls read the new list at once. The superclass still holds the
     * list given to the constructor.
     */
    public void setVideos(ArrayList<VideoDomKinoItem> mVideos) {
        this.mVideos = mVideos;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mVideos.size();
    }

    @Override
    public VideoDomKinoItem getItem(int position) {
        return mVideos.get(position);
    }

    /**
     * The annotation covers the setBackground call, which is guarded by the version check below.
     * Older devices take the setBackgroundDrawable branch instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        RecordHolder holder;

        if (row == null) {
            // Inflating with the parent but without attaching lets the row keep the layout params
            // from its XML.
            row = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
            holder = new RecordHolder();

            holder.mainLayout = (LinearLayout) row.findViewById(R.id.liearMain);
            holder.imgVideo = (ImageView) row.findViewById(R.id.imgVideo);
            holder.txtTimeVideo = (TextView) row.findViewById(R.id.timeVideo);
            holder.txtNameVideo = (TextView) row.findViewById(R.id.nameVideo);
            holder.txtEnNameVideo = (TextView) row.findViewById(R.id.enNameVideo);
            holder.txtGenreVideo = (TextView) row.findViewById(R.id.genreVideo);
            holder.txtMainVideoGenre = (TextView) row.findViewById(R.id.mainVideoGenre);
            holder.txtDateCreatedVideo = (TextView) row.findViewById(R.id.dateCreatedVideo);
            holder.txtCountry = (TextView) row.findViewById(R.id.txtCountry);
            holder.ratingBar = (RatingBar) row.findViewById(R.id.ratingBar);
            holder.txtTitleDirector = (TextView) row.findViewById(R.id.textView2);

            holder.imgVideo.setTag(position);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        // In two columns, even positions are in the left column and get 6 dp outside and 3 dp
        // inside. Position 4 gets margins 6/3, and position 5 gets 3/6, so the gap between columns
        // totals 6 dp, the same as each outer edge.
        if (columnNumber == 2) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins((int) mDevice.convertDpToPixel(position % 2 == 0 ? 6 : 3), 0, (int) mDevice.convertDpToPixel(position % 2 == 0 ? 3 : 6), 0);
            holder.mainLayout.setLayoutParams(params);
        }
        int currentLine = position / columnNumber;
        if (currentLine % 2 == 0) {
            if (AndroidVersion.isJellyBeanOrHigher())
                row.setBackground(mContext.getResources().getDrawable(R.drawable.bg_video_item_blue));
            else
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_video_item_blue));
        } else {
            if (AndroidVersion.isJellyBeanOrHigher())
                row.setBackground(mContext.getResources().getDrawable(R.drawable.bg_video_item));
            else
                row.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_video_item));
        }

        ProgressBar progress = (ProgressBar) row.findViewById(R.id.progress);

        VideoDomKinoItem video = mVideos.get(position);
        // Clearing the image first stops a recycled row from briefly showing the previous item's
        // poster while the new one loads.
        holder.imgVideo.setImageDrawable(null);
        AndroidApplication.nostraImageLoader.displayImage(video.getPicture_url(), holder.imgVideo, options);
        holder.txtTitleDirector.setText(mContext.getString(R.string.director));

        // The duration field and the rating bar are always hidden in these rows. The rating bar is
        // also disabled, so its star count of 10 has no visible effect.
        holder.txtTimeVideo.setVisibility(View.GONE);
        holder.txtNameVideo.setText(video.getTitle_ru());
        holder.txtEnNameVideo.setText(video.getTitle_en());
        holder.txtGenreVideo.setText(getGenre(video));
        // txtCountry is used to show the joined director names, under the director label set
        // above.
        holder.txtCountry.setText(getDirectors(video));
        holder.txtDateCreatedVideo.setText(video.getRelease_date());
        holder.ratingBar.setNumStars(10);
        holder.ratingBar.setVisibility(View.GONE);
        holder.ratingBar.setEnabled(false);


        return row;
    }

    /**
     * Every name is appended with ", " and the last two characters are cut off. For Drama and
     * Comedy this builds "Drama, Comedy, " and returns "Drama, Comedy". A null or empty genre list
     * returns "".
     */
    private String getGenre(VideoDomKinoItem video) {
        String genres = "";
        StringBuilder builder = new StringBuilder();
        if (video.getGenres() != null && video.getGenres().size() != 0) {
            for (GenresDomKinoItem genre : video.getGenres()) {
                builder.append(genre.getName() + ", ");
            }
            genres = builder.toString();
            genres = genres.substring(0, genres.length() - 2);
        }
        return genres;
    }

    /**
     * Uses the same join as getGenre: two directors A and B give "A, B", and a null or empty list
     * gives "", which leaves the field blank.
     */
    private String getDirectors(VideoDomKinoItem video) {
        String dir = "";
        StringBuilder builder = new StringBuilder();
        if (video.getDirectors() != null && video.getDirectors().size() != 0) {
            for (DirectorsDomKinoItem director : video.getDirectors()) {
                builder.append(director.getName() + ", ");
            }
            dir = builder.toString();
            dir = dir.substring(0, dir.length() - 2);
        }
        return dir;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     * Some fields are looked up but never set by getView.
     */
    static class RecordHolder {
        LinearLayout mainLayout;
        ImageView imgVideo;
        TextView txtTimeVideo;
        TextView txtNameVideo;
        TextView txtEnNameVideo;
        TextView txtGenreVideo;
        TextView txtMainVideoGenre;
        TextView txtDateCreatedVideo;
        TextView txtCountry;
        RatingBar ratingBar;
        TextView txtTitleDirector;
    }
}
