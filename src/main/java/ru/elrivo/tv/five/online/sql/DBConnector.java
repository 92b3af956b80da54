/*
 * Stores VideoItem records in one SQLite table, one row per video, holding the item's JSON plus
 * playback position, favorite, viewed and serial flags, and episode text. Callers must call openDB
 * before any data method and closeDB afterwards, because every query goes through the mDataBase
 * handle that openDB sets. putVideoItem and getVideoFromCursor are the only mapping points between
 * a VideoItem and a row, so a new column needs changes there, in ALL_COLUMN, in the NUM_COLUMN_*
 * indexes and in OpenHelper.onCreate. Lookups by item identity scan the whole table and compare
 * with VideoItem.equals rather than querying a column.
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

import ru.elrivo.tv.five.online.item.VideoItem;

/**
 * Класс для сохранения видео в БД, для дальнейшего использование.
 */

public class DBConnector {

    /**
     * Filter codes for selectVideos: ALL keeps every row, FAVORITE keeps only rows with Favorite =
     * 1, and RECENT keeps only rows with Viewed = 1. DBHelper passes the same codes.
     */
    public static final int ALL_VIDEOS = 0;
    public static final int FAVORITE_VIDEOS = 1;
    public static final int RECENT_VIDEOS = 2;

    /**
     * Version handed to SQLiteOpenHelper; raising it makes onUpgrade drop and recreate the table,
     * losing every stored video.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMN_ID = "_id";
    /**
     * NUM_COLUMN_* values are cursor positions that match the column order in CREATE TABLE and in
     * ALL_COLUMN. Queries that pass null columns get the table's own order, so inserting a column
     * in the middle would shift every index.
     */
    private static final int NUM_COLUMN_ID = 0;
    private static final String COLUMN_VIDEO_ID = "Video_id";
    private static final int NUM_COLUMN_VIDEO_ID = 1;
    private static final String COLUMN_VIDEO_JSON = "Video_json";
    private static final int NUM_COLUMN_VIDEO_JSON = 2;

    private static final String COLUMN_CURRENT_TIME_POSITION = "Current_time_position";
    private static final int NUM_COLUMN_CURRENT_TIME_POSITION = 3;

    private static final String COLUMN_FAVORITE = "Favorite";
    private static final int NUM_COLUMN_FAVORITE = 4;

    private static final String COLUMN_VIEWED = "Viewed";
    private static final int NUM_COLUMN_VIEWED = 5;

    private static final String COLUMN_SERIAL = "Serial";
    private static final int NUM_COLUMN_SERIAL = 6;

    private static final String COLUMN_EPISODES_INFO = "Episodes_info";
    private static final int NUM_COLUMN_EPISODES_INFO = 7;

    private static final String COLUMN_LAST_EPISODE = "Last_episode";
    private static final int NUM_COLUMN_LAST_EPISODE = 8;

    /**
     * Set only by openDB; it is null before the first openDB, and after closeDB it still points to
     * the closed database.
     */
    private SQLiteDatabase mDataBase;
    private String DATABASE_NAME = "online_cinema.db";
    private String[] ALL_COLUMN = new String[]{COLUMN_ID, COLUMN_VIDEO_ID, COLUMN_VIDEO_JSON,
        COLUMN_CURRENT_TIME_POSITION, COLUMN_FAVORITE, COLUMN_VIEWED, COLUMN_SERIAL, COLUMN_EPISODES_INFO, COLUMN_LAST_EPISODE};
    private String TABLE_NAME = "online_cinema";
    OpenHelper mOpenHelper;

    public DBConnector(Context context) {
        mOpenHelper = new OpenHelper(context);
    }

    public DBConnector openDB() {
        try {
            // getWritableDatabase creates the file and runs onCreate on first use. A failure is
            // only printed, so mDataBase keeps its previous value and the next query fails
            // instead.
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
        // Needs a prior openDB; with mDataBase still null this throws NullPointerException.
        return (mDataBase.isOpen());
    }

    /**
     * Fills every column except _id, so the same values serve both insert and update. Booleans are
     * stored as 1 or 0; for example, a favorite film that has not been watched gives Favorite = 1
     * and Viewed = 0.
     */
    private void putVideoItem(ContentValues cv, VideoItem videoItem) {
        cv.put(COLUMN_VIDEO_ID, videoItem.getId());
        cv.put(COLUMN_VIDEO_JSON, videoItem.getJsonObject().toString());
        cv.put(COLUMN_CURRENT_TIME_POSITION, videoItem.getCurrentTime());
        cv.put(COLUMN_FAVORITE, videoItem.isFavorite() ? 1 : 0);
        cv.put(COLUMN_VIEWED, videoItem.isViewed() ? 1 : 0);
        cv.put(COLUMN_SERIAL, videoItem.isSerial() ? 1 : 0);
        cv.put(COLUMN_EPISODES_INFO, videoItem.getEpisodesInfo());
        cv.put(COLUMN_LAST_EPISODE, videoItem.getLastEpisode());
    }

    /**
     * Rebuilds a VideoItem from the row at the cursor's current position. If the stored JSON does
     * not parse, the error is printed and the item is built with a null JSON object. The serial
     * flag goes to the constructor, and the other fields are then set from their own columns, so
     * column values replace anything the constructor derived.
     */
    private VideoItem getVideoFromCursor(Cursor cursor) {
        JSONObject json = null;
        try {
            json = new JSONObject(cursor.getString(NUM_COLUMN_VIDEO_JSON));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VideoItem videoItem = new VideoItem(json, cursor.getInt(NUM_COLUMN_SERIAL) == 1);
        // The row's own _id is kept apart from the video id read from Video_id.
        videoItem.setDateBaseId(cursor.getInt(NUM_COLUMN_ID));
        videoItem.setId(cursor.getLong(NUM_COLUMN_VIDEO_ID));
        videoItem.setCurrentTime(cursor.getLong(NUM_COLUMN_CURRENT_TIME_POSITION));
        videoItem.setFavorite(cursor.getInt(NUM_COLUMN_FAVORITE) == 1);
        videoItem.setViewed(cursor.getInt(NUM_COLUMN_VIEWED) == 1);
        videoItem.setEpisodesInfo(cursor.getString(NUM_COLUMN_EPISODES_INFO));
        videoItem.setLastEpisode(cursor.getString(NUM_COLUMN_LAST_EPISODE));
        return videoItem;
    }

    public long insert(VideoItem video) {
        ContentValues cv = new ContentValues();
        putVideoItem(cv, video);
        // Returns the new row's _id, or -1 if SQLite rejects the row.
        return mDataBase.insert(TABLE_NAME, null, cv);
    }

    /**
     * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality value of 100 has no effect. A
     * null bitmap gives null.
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

    public int update(VideoItem video, long index) {
        ContentValues cv = new ContentValues();
        putVideoItem(cv, video);
        // index is the row's _id, not the video id; returns the number of rows changed, which is 0
        // when no row has that _id.
        return mDataBase.update(TABLE_NAME, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(index)});
    }

    public void deleteAll() {
        mDataBase.delete(TABLE_NAME, null, null);
    }

    public void delete(long id) {
        mDataBase.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Precondition: a row with this _id must exist, such as one returned by getVideoId, since the
     * cursor is read straight after moveToFirst.
     */
    public VideoItem select(long id) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, COLUMN_VIDEO_ID);
        cursor.moveToFirst();
        VideoItem videoItem = getVideoFromCursor(cursor);
        cursor.close();
        return videoItem;
    }

    /**
     * Inverse of getBitesFromBitmap: decodes the bytes back into a Bitmap, and null input gives
     * null.
     */
    Bitmap byteArrayToBitmap(byte[] bytes) {
        Bitmap bmp = null;
        if(bytes != null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bmp;
    }

    public ArrayList<VideoItem> selectAllVideos() {
        return selectVideos(ALL_VIDEOS);
    }

    public ArrayList<VideoItem> selectRecentVideos() {
        return selectVideos(RECENT_VIDEOS);
    }

    public ArrayList<VideoItem> selectFavoriteVideos() {
        return selectVideos(FAVORITE_VIDEOS);
    }

    /**
     * Reads every row and filters in Java on the flags, not in SQL. An empty table gives an empty
     * list, and so does an unknown videoType, which matches no case.
     */
    private ArrayList<VideoItem> selectVideos(int videoType) {
        Cursor cursor = mDataBase.query(TABLE_NAME, ALL_COLUMN, null, null, null, null, null);
        VideoItem videoItem;
        ArrayList<VideoItem> arr = new ArrayList<>();
        cursor.moveToFirst();
        // moveToFirst on an empty cursor leaves it past the end, so this check skips the loop for
        // an empty table.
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
     * Returns the _id of the first row whose item equals video under VideoItem.equals, scanning
     * rows in Video_id order, or -1 when none matches. Each row is turned into a VideoItem on the
     * way, so the cost grows with the size of the table.
     */
    public long getVideoId(VideoItem video) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, null, null, null, null, COLUMN_VIDEO_ID);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                long index = cursor.getLong(NUM_COLUMN_ID);
                VideoItem videoItem = getVideoFromCursor(cursor);
                if (video.equals(videoItem)) {
                    // The cursor is closed on both the match path and the fall-through path.
                    cursor.close();
                    return index;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return -1;
    }

    /**
     * Uses the same scan as getVideoId but returns the stored item itself, with its saved position
     * and flags, or null when nothing matches.
     */
    public VideoItem getEqualsVideo(VideoItem video) {
        Cursor cursor = mDataBase.query(TABLE_NAME, null, null, null, null, null, COLUMN_VIDEO_ID);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                VideoItem videoItem = getVideoFromCursor(cursor);
                if (video.equals(videoItem)) {
                    cursor.close();
                    return videoItem;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * Declared as an inner class so it can read the instance fields DATABASE_NAME and TABLE_NAME.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String query;
            // This column order fixes the NUM_COLUMN_* positions. LONG is not a built-in SQLite
            // type; under SQLite's affinity rules it gets NUMERIC affinity, which still stores
            // whole numbers as integers.
            query = "CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_VIDEO_ID + " LONG,"
                    + COLUMN_VIDEO_JSON + " TEXT, "
                    + COLUMN_CURRENT_TIME_POSITION + " LONG, "
                    + COLUMN_FAVORITE + " INTEGER, "
                    + COLUMN_VIEWED + " INTEGER, "
                    + COLUMN_SERIAL + " INTEGER, "
                    + COLUMN_EPISODES_INFO + " TEXT, "
                    + COLUMN_LAST_EPISODE + " TEXT"
                    + "); ";
            db.execSQL(query);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table with all its rows and builds an empty one.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

}
