package ru.elrivo.tv.five.online.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import ru.elrivo.tv.five.online.app.AndroidApplication;

/**
 * Shows an image from the assets in an ImageView. The image is decoded off the main thread, or
 * taken from AndroidApplication.bitmapMemoryCache when it is already there, and put in that cache
 * after decoding. The argument of execute is the asset path, e.g. "splash.png".
 */
public class BitmapResourcesSetter extends AsyncTask<String, Void, Bitmap> {

    private ImageView mImageView;
    private Activity mActivity;

    public BitmapResourcesSetter(ImageView imageView, Activity activity) {
        this.mImageView = imageView;
        this.mActivity = activity;
    }

    /**
     * Runs on a worker thread and reads only params[0], so execute needs at least one path. A
     * cached bitmap skips reading the asset.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        String path = params[0];
        Bitmap bitmap = AndroidApplication.bitmapMemoryCache.getBitmap(path);
        if (bitmap == null) {
            InputStream inputStream = null;
            try {
                inputStream = mActivity.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                LoggerUtils.e("BitmapResourcesSetter: " + path + ": " + e.getMessage());
            } finally {
                // Closing in finally releases the asset stream even when decoding fails. A failed
                // close is only printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A missing or unreadable asset leaves nothing in the cache and the view unchanged.
            if (bitmap != null) {
                AndroidApplication.bitmapMemoryCache.putBitmap(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Runs on the main thread. When mImageView is null, the bitmap is still decoded and cached but
     * shown nowhere.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && mImageView != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
