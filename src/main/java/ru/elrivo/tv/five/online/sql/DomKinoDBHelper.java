/*
 * Each public method brackets its work between openDB and closeDB on
 * AndroidApplication.getDataBaseDomKino(). The private update helpers assume the database is
 * already open. A video keeps a single row, and the favorite and viewed flags decide together
 * whether that row is updated, inserted or deleted. After every change, the helpers recount the
 * favorites and recent videos into entries 0 and 1 of getDomKinoAddonsCategory(). removeVideos
 * loops the helpers inside one open, so a bulk clear touches each row under the same rules.
 */
package ru.elrivo.tv.five.online.sql;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.VideoDomKinoItem;

/**
 * Static wrappers around the shared DomKinoDBConnector, the serials twin of DBHelper. Each public
 * method opens and closes the database itself, so private helpers must only run between those
 * calls.
 */
public class DomKinoDBHelper {

    /**
     * Returns the id found before the update. When the update inserted a new favorite (index was
     * -1), the id is looked up again so the caller gets the new row's id.
     */
    public static long favoriteVideoItem(VideoDomKinoItem videoItem) {
        AndroidApplication.getDataBaseDomKino().openDB();
        long index = updateFavoriteVideoItem(videoItem);
        if (videoItem.isFavorite() && index == -1)
            index = AndroidApplication.getDataBaseDomKino().getVideoId(videoItem);
        AndroidApplication.getDataBaseDomKino().closeDB();
        return index;
    }

    /**
     * One row holds both flags inside its JSON. The row is updated while either flag is set,
     * inserted when it turns favorite with no row yet, and deleted when both are clear.
     */
    private static long updateFavoriteVideoItem(VideoDomKinoItem videoItem) {
        long index = AndroidApplication.getDataBaseDomKino().getVideoId(videoItem);

        // E.g. favorite false and viewed true: the row is updated and stays in the recent list.
        // Favorite false and viewed false: the row is deleted.
        if ((videoItem.isFavorite() && (index != -1)) || (!videoItem.isFavorite() && videoItem.isViewed())) {
            AndroidApplication.getDataBaseDomKino().update(videoItem, index);
        } else if (videoItem.isFavorite() && (index == -1)) {
            AndroidApplication.getDataBaseDomKino().insert(videoItem);
        } else if (!videoItem.isFavorite() && !videoItem.isViewed()) {
            AndroidApplication.getDataBaseDomKino().delete(index);
        }
        // Recounted with a full select after each change; entry 0 shows the favorites count.
        AndroidApplication.getDomKinoAddonsCategory().get(0).setCountCategoryVideos(AndroidApplication.getDataBaseDomKino().selectFavoriteVideos().size());
        return index;
    }

    /**
     * Same id rule as favoriteVideoItem, keyed on the viewed flag.
     */
    public static long recentVideoItem(VideoDomKinoItem videoItem) {
        AndroidApplication.getDataBaseDomKino().openDB();
        long index = updateRecentVideoItem(videoItem);
        if (videoItem.isViewed() && (index == -1))
            index = AndroidApplication.getDataBaseDomKino().getVideoId(videoItem);
        AndroidApplication.getDataBaseDomKino().closeDB();
        return index;
    }

    private static long updateRecentVideoItem(VideoDomKinoItem videoItem) {
        long index = AndroidApplication.getDataBaseDomKino().getVideoId(videoItem);

        // Mirror of the favorite rule with the flags swapped: a row with viewed set is updated, a
        // first view inserts, and a row with neither flag is deleted.
        if ((videoItem.isViewed() && (index != -1)) || (!videoItem.isViewed() && videoItem.isFavorite())) {
            AndroidApplication.getDataBaseDomKino().update(videoItem, index);
        } else if (videoItem.isViewed() && (index == -1)) {
            AndroidApplication.getDataBaseDomKino().insert(videoItem);
        } else if (!videoItem.isViewed() && !videoItem.isFavorite()) {
            AndroidApplication.getDataBaseDomKino().delete(index);
        }
        // Entry 1 shows the recent videos count.
        AndroidApplication.getDomKinoAddonsCategory().get(1).setCountCategoryVideos(AndroidApplication.getDataBaseDomKino().selectRecentVideos().size());
        return index;
    }

    /**
     * When the video has a row, a new item read from the database replaces the argument. Otherwise
     * the argument itself is reset, so callers must use the return value.
     */
    public static VideoDomKinoItem getVideoItem(VideoDomKinoItem videoItem) {
        AndroidApplication.getDataBaseDomKino().openDB();
        long index = AndroidApplication.getDataBaseDomKino().getVideoId(videoItem);
        if (index != -1)
            videoItem = AndroidApplication.getDataBaseDomKino().select(index);
        else
            videoItem.reset();
        AndroidApplication.getDataBaseDomKino().closeDB();
        return videoItem;
    }

    public static ArrayList<VideoDomKinoItem> getAllFavoriteVideoItems() {
        return getVideos(DomKinoDBConnector.FAVORITE_VIDEOS);
    }

    public static ArrayList<VideoDomKinoItem> getAllRecentVideoItems() {
        return getVideos(DomKinoDBConnector.RECENT_VIDEOS);
    }

    /**
     * A type other than the two constants leaves the result null.
     */
    private static ArrayList<VideoDomKinoItem> getVideos(int videoItemType) {
        AndroidApplication.getDataBaseDomKino().openDB();
        ArrayList<VideoDomKinoItem> videoItems = null;
        switch (videoItemType) {
            case DomKinoDBConnector.FAVORITE_VIDEOS:
                videoItems = AndroidApplication.getDataBaseDomKino().selectFavoriteVideos();
                break;
            case DomKinoDBConnector.RECENT_VIDEOS:
                videoItems = AndroidApplication.getDataBaseDomKino().selectRecentVideos();
                break;
        }
        AndroidApplication.getDataBaseDomKino().closeDB();
        return videoItems;
    }

    public static void removeAllFavoriteVideos() {
        removeVideos(DomKinoDBConnector.FAVORITE_VIDEOS);
    }

    public static void removeAllRecentVideos() {
        removeVideos(DomKinoDBConnector.RECENT_VIDEOS);
    }

    /**
     * The helpers are called directly here, not through the public methods, because those would
     * close the database after the first video.
     */
    private static void removeVideos(int videoType) {
        AndroidApplication.getDataBaseDomKino().openDB();
        switch (videoType) {
            case DomKinoDBConnector.FAVORITE_VIDEOS:
                for (VideoDomKinoItem video : AndroidApplication.getDataBaseDomKino().selectFavoriteVideos()) {
                    // The flag is cleared before the update, so a row still marked viewed is kept
                    // for the recent list and only rows with neither flag are deleted.
                    video.setFavorite(false);
                    updateFavoriteVideoItem(video);
                }
                break;
            case DomKinoDBConnector.RECENT_VIDEOS:
                for (VideoDomKinoItem video : AndroidApplication.getDataBaseDomKino().selectRecentVideos()) {
                    video.setViewed(false);
                    updateRecentVideoItem(video);
                }
                break;
        }
        AndroidApplication.getDataBaseDomKino().closeDB();
    }

}
