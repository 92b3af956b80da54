/*
 * Static wrappers that keep the shared DBConnector from AndroidApplication in step with a
 * VideoItem's favorite and viewed flags. Each public method opens the database, does its work and
 * closes it again; the private update methods rely on the caller having opened it. A row is kept
 * while either flag is set and is deleted once both are cleared. After each favorite or recent
 * change, the count on add-on category 0 or 1 is refreshed from the table.
 */
package ru.elrivo.tv.five.online.sql;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.Series;
import ru.elrivo.tv.five.online.item.VideoItem;

public class DBHelper {

    /**
     * Returns the row's _id. After a fresh insert, updateFavoriteVideoItem returns -1, so the id
     * is looked up again to give the caller the new row's _id.
     */
    public static long favoriteVideoItem(VideoItem videoItem) {
        AndroidApplication.getDataBase().openDB();
        long index = updateFavoriteVideoItem(videoItem);
        if (videoItem.isFavorite() && index == -1)
            index = AndroidApplication.getDataBase().getVideoId(videoItem);
        AndroidApplication.getDataBase().closeDB();
        return index;
    }

    /**
     * Only serial items are saved. The URL from series.getRtmpUrl becomes the item's last episode,
     * and then the existing row is updated or a new one is inserted. Non-serial items leave the
     * table untouched.
     */
    public static void updateCurrentSeries(VideoItem videoItem, Series series) {
        AndroidApplication.getDataBase().openDB();
        if (videoItem.isSerial()) {
            long index = AndroidApplication.getDataBase().getVideoId(videoItem);
            videoItem.setLastEpisode(series.getRtmpUrl());
            if (index != -1) {
                AndroidApplication.getDataBase().update(videoItem, index);
            } else {
                AndroidApplication.getDataBase().insert(videoItem);
            }
        }
        AndroidApplication.getDataBase().closeDB();
    }

    /**
     * Decision rules, where index is the current _id or -1. A favorite that is already stored is
     * updated. An item that is not a favorite but was viewed is updated, so it keeps its row for
     * the recent list. A favorite that is not stored is inserted. An item with neither flag is
     * deleted; for example, unfavoriting a video that was never watched removes its row. The index
     * read before any change is returned, so it is -1 after an insert.
     */
    private static long updateFavoriteVideoItem(VideoItem videoItem) {
        long index = AndroidApplication.getDataBase().getVideoId(videoItem);

        if ((videoItem.isFavorite() && (index != -1)) || (!videoItem.isFavorite() && videoItem.isViewed())) {
            AndroidApplication.getDataBase().update(videoItem, index);
        } else if (videoItem.isFavorite() && (index == -1)) {
            AndroidApplication.getDataBase().insert(videoItem);
        } else if (!videoItem.isFavorite() && !videoItem.isViewed()) {
            AndroidApplication.getDataBase().delete(index);
        }
        // Category 0 shows the favorite count, recounted by reading every row; getAddonsCategory
        // must hold at least one entry.
        AndroidApplication.getAddonsCategory().get(0).setCountCategoryVideos(AndroidApplication.getDataBase().selectFavoriteVideos().size());
        return index;
    }

    /**
     * Works like favoriteVideoItem, but is driven by the viewed flag.
     */
    public static long recentVideoItem(VideoItem videoItem) {
        AndroidApplication.getDataBase().openDB();
        long index = updateRecentVideoItem(videoItem);
        if (videoItem.isViewed() && (index == -1))
            index = AndroidApplication.getDataBase().getVideoId(videoItem);
        AndroidApplication.getDataBase().closeDB();
        return index;
    }

    /**
     * Mirror of updateFavoriteVideoItem with the flags swapped: a viewed item is updated or
     * inserted, an unviewed favorite is updated, and an item with neither flag is deleted.
     */
    private static long updateRecentVideoItem(VideoItem videoItem) {
        long index = AndroidApplication.getDataBase().getVideoId(videoItem);

        if ((videoItem.isViewed() && (index != -1)) || (!videoItem.isViewed() && videoItem.isFavorite())) {
            AndroidApplication.getDataBase().update(videoItem, index);
        } else if (videoItem.isViewed() && (index == -1)) {
            AndroidApplication.getDataBase().insert(videoItem);
        } else if (!videoItem.isViewed() && !videoItem.isFavorite()) {
            AndroidApplication.getDataBase().delete(index);
        }
        // Category 1 shows the recent count, so the category list needs at least two entries.
        AndroidApplication.getAddonsCategory().get(1).setCountCategoryVideos(AndroidApplication.getDataBase().selectRecentVideos().size());
        return index;
    }

    public static long getVideoItemIndex(VideoItem videoItem) {
        AndroidApplication.getDataBase().openDB();
        long index = AndroidApplication.getDataBase().getVideoId(videoItem);
        AndroidApplication.getDataBase().closeDB();
        return index;
    }

    /**
     * videoId must be the row's _id, such as the value from getVideoItemIndex.
     */
    public static void updateVideo(VideoItem videoItem, long videoId) {
        AndroidApplication.getDataBase().openDB();
        AndroidApplication.getDataBase().update(videoItem, videoId);
        AndroidApplication.getDataBase().closeDB();
    }

    /**
     * When a matching row exists, the stored copy is returned, so its saved position and flags
     * replace the caller's values. Otherwise the item passed in is reset and returned.
     */
    public static VideoItem getVideoItem(VideoItem videoItem) {
        AndroidApplication.getDataBase().openDB();
        long index = AndroidApplication.getDataBase().getVideoId(videoItem);
        if (index != -1)
            videoItem = AndroidApplication.getDataBase().select(index);
        else
            videoItem.reset();
        AndroidApplication.getDataBase().closeDB();
        return videoItem;
    }

    public static ArrayList<VideoItem> getAllVideoItems() {
        return getVideos(DBConnector.ALL_VIDEOS);
    }

    public static ArrayList<VideoItem> getAllFavoriteVideoItems() {
        return getVideos(DBConnector.FAVORITE_VIDEOS);
    }

    public static ArrayList<VideoItem> getAllRecentVideoItems() {
        return getVideos(DBConnector.RECENT_VIDEOS);
    }

    /**
     * An unknown type leaves the result null rather than an empty list.
     */
    private static ArrayList<VideoItem> getVideos(int videoItemType) {
        AndroidApplication.getDataBase().openDB();
        ArrayList<VideoItem> videoItems = null;
        switch (videoItemType) {
            case DBConnector.ALL_VIDEOS:
                videoItems = AndroidApplication.getDataBase().selectAllVideos();
                break;
            case DBConnector.FAVORITE_VIDEOS:
                videoItems = AndroidApplication.getDataBase().selectFavoriteVideos();
                break;
            case DBConnector.RECENT_VIDEOS:
                videoItems = AndroidApplication.getDataBase().selectRecentVideos();
                break;
        }
        AndroidApplication.getDataBase().closeDB();
        return videoItems;
    }

    public static void removeAllVideos() {
        removeVideos(DBConnector.ALL_VIDEOS);
    }

    public static void removeAllFavoriteVideos() {
        removeVideos(DBConnector.FAVORITE_VIDEOS);
    }

    public static void removeAllRecentVideos() {
        removeVideos(DBConnector.RECENT_VIDEOS);
    }

    /**
     * Clearing favorites or recents does not delete rows directly. Each item's flag is cleared and
     * the item is passed through the update methods, so a video that is still in the other list
     * keeps its row. For recents, the playback position also goes to 0, and for serials the
     * episode data is cleared.
     */
    private static void removeVideos(int videoType) {
        AndroidApplication.getDataBase().openDB();
        switch (videoType) {
            case DBConnector.ALL_VIDEOS:
                AndroidApplication.getDataBase().deleteAll();
                break;
            case DBConnector.FAVORITE_VIDEOS:
                // The whole list is read before the loop starts, so rows deleted inside the loop
                // do not disturb the iteration.
                for (VideoItem video : AndroidApplication.getDataBase().selectFavoriteVideos()) {
                    video.setFavorite(false);
                    updateFavoriteVideoItem(video);
                }
                break;
            case DBConnector.RECENT_VIDEOS:
                for (VideoItem video : AndroidApplication.getDataBase().selectRecentVideos()) {
                    video.setViewed(false);
                    video.setCurrentTime(0);
                    if (video.isSerial()) {
                        video.setLastEpisode(null);
                        video.setEpisodesInfo(null);
                    }
                    updateRecentVideoItem(video);
                }
                break;
        }
        AndroidApplication.getDataBase().closeDB();
    }

}
