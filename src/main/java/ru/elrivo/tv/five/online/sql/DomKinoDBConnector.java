/*
 * Keeps VideoDomKinoItem records in a separate SQLite file, storing each item only as its JSON
 * plus the "url" value copied out of that JSON. As in DBConnector, openDB must come before any
 * data method, and lookups by item rebuild every row and compare with equals. Rows are turned back
 * into items from the JSON column alone, so the flags that selectVideos filters on come only from
 * what VideoDomKinoItem builds from that JSON.
 */
package ru.elrivo.tv.five.online.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.item.VideoDomKinoItem;
import ru.elrivo.tv.five.online.utils.LoggerUtils;

/**
 * Класс для сохранения видео в БД, для дальнейшего использование.
 */

public class DomKinoDBConnector {

    /**
     * Same filter codes as in DBConnector, used by selectVideos.
     */
    public static final int ALL_VIDEOS = 0;
    public static final int FAVORITE_VIDEOS = 1;
    public static final int RECENT_VIDEOS = 2;

    /**
     * Raising this version makes onUpgrade drop and recreate the table, losing the saved items.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMN_ID = "_id";
    /**
     * Cursor positions that match the column order in CREATE TABLE and in ALL_COLUMN.
     */
    private static final int NUM_COLUMN_ID = 0;
    private static final String COLUMN_VIDEO_URL = "Video_url";
    private static final int NUM_COLUMN_VIDEO_URL = 1;
    private static final String COLUMN_VIDEO_JSON = "Video_json";
    private static final int NUM_COLUMN_VIDEO_JSON = 2;

    /**
     * Set only by openDB, and null until the first successful call.
     */
    private SQLiteDatabase mDataBase;
    private String DATABASE_NAME = "online_cinema_dom_kino.db";
    private String[] ALL_COLUMN = new String[]{COLUMN_ID, COLUMN_VIDEO_URL, COLUMN_VIDEO_JSON};
    private String TABLE_NAME = "online_cinema_serials";
    OpenHelper mOpenHelper;

    public DomKinoDBConnector(Context context) {
        mOpenHelper = new OpenHelper(context);
    }

    public DomKinoDBConnector openDB() {
        try {
            // A failure is printed and swallowed, leaving mDataBase unchanged.
            mDataBase = mOpenHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    public void closeDB() {
        try {
            mDataBase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isOpen() {
        return (mDataBase.isOpen());
    }

    /**
     * Writes both columns only when the JSON has a "url" key. Without one, cv stays empty and
     * SQLite rejects an empty insert, so insert returns -1.
     */
    private void putJson(ContentValues cv, JSONObject jsonObject) {
        try {
            if (jsonObject.has("url")) {
                // The url is copied into its own column so that queries can sort by it.
                String url = jsonObject.getString("url");
                cv.put(COLUMN_VIDEO_URL, url);
                cv.put(COLUMN_VIDEO_JSON, jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the stored text does not parse or the item constructor throws
     * JSONException; every row read is also logged.
     */
    private VideoDomKinoItem getVideoFromCursor(Cursor cursor) {
        JSONObject json = null;
        VideoDomKinoItem videoItem = null;
        try {
            json = new JSONObject(cursor.getString(NUM_COLUMN_VIDEO_JSON));
            LoggerUtils.i("INFO:DomKinoDBHelper " + json);
            videoItem = new VideoDomKinoItem(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoItem;
    }

    public long insert(VideoDomKinoItem video) {
        ContentValues cv = new ContentValues();
        putJson(cv, video.getJsonObject());
        // Returns the new row's _id, or -1 if SQLite rejects the row.
        return mDataBase.insert(TABLE_NAME, null, cv);
    }

    /**
     * Same PNG encoder as in DBConnector; a null bitmap gives null.
     */
    byte[] getBitesFromBitmap(Bitmap bitmap) {
        byte[] bytes = null;
        if(bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bytes = bos.toByteArray();
        }
        return bytes;
    }

    public int update(VideoDomKinoItem video, long index) {
        ContentValues cv = new ContentValues();
        putJson(cv, video.getJsonObject());
        // index is the row's _id; returns the number of rows changed, which is 0 when no row has
        // that _id.
        return mDataBase.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(index)});
    }

    public void deleteAll() {
        mDataBase.delete(TABLE_NAME, null, null);
    }

    public void delete(long id) {
        mDataBase.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * A row with this _id must exist. The result is whatever getVideoFromCursor builds, including
     * null for unparsable JSON.
     */
    public VideoDomKinoItem select(long id) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, COLUMN_VIDEO_URL);
        cursor.moveToFirst();
        VideoDomKinoItem videoItem = getVideoFromCursor(cursor);
        cursor.close();
        return videoItem;
    }

    /**
     * Decodes the bytes back into a Bitmap; null input gives null.
     */
    Bitmap byteArrayToBitmap(byte[] bytes) {
        Bitmap bmp = null;
        if(bytes != null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bmp;
    }

    public ArrayList<VideoDomKinoItem> selectAllVideos() {
        return selectVideos(ALL_VIDEOS);
    }

    public ArrayList<VideoDomKinoItem> selectRecentVideos() {
        return selectVideos(RECENT_VIDEOS);
    }

    public ArrayList<VideoDomKinoItem> selectFavoriteVideos() {
        return selectVideos(FAVORITE_VIDEOS);
    }

    /**
     * Reads every row and filters in Java. An empty table or an unknown type gives an empty list.
     * For ALL_VIDEOS, a row whose JSON failed to parse is added as null.
     */
    private ArrayList<VideoDomKinoItem> selectVideos(int videoType) {
        Cursor cursor = mDataBase.query(TABLE_NAME, ALL_COLUMN, null, null, null, null, null);
        VideoDomKinoItem videoItem;
        ArrayList<VideoDomKinoItem> arr = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                videoItem = getVideoFromCursor(cursor);
                switch (videoType) {
                    case ALL_VIDEOS:
                        arr.add(videoItem);
                        break;
                    case FAVORITE_VIDEOS:
                        if (videoItem.isFavorite()) {
                            arr.add(videoItem);
                        }
                        break;
                    case RECENT_VIDEOS:
                        if (videoItem.isViewed()) {
                            arr.add(videoItem);
                        }
                        break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arr;
    }

    /**
     * Scans rows in url order and returns the _id of the first item equal to video, or -1 when
     * nothing matches.
     */
    public long getVideoId(VideoDomKinoItem video) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, null, null, null, null, COLUMN_VIDEO_URL);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long index = cursor.getLong(NUM_COLUMN_ID);
                VideoDomKinoItem videoItem = getVideoFromCursor(cursor);
                if (video.equals(videoItem)) {
                    cursor.close();
                    return index;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return -1;
    }

    /**
     * Uses the same scan as getVideoId but returns the stored item, or null when nothing matches.
     */
    public VideoDomKinoItem getEqualsVideo(VideoDomKinoItem video) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, null, null, null, null, COLUMN_VIDEO_URL);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                VideoDomKinoItem videoItem = getVideoFromCursor(cursor);
                if (video.equals(videoItem)) {
                    cursor.close();
                    return videoItem;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String query;
            // Both the url and the full JSON are stored as TEXT, and _id is the key used by
            // update, delete and select.
            query = "CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VIDEO_URL + " TEXT,"
                    + COLUMN_VIDEO_JSON + " TEXT"
                    + "); ";
            db.execSQL(query);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all rows and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

}
