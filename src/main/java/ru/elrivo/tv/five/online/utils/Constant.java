/*
 * Holds the app's shared string keys, URL templates, numeric settings and asset file-name arrays,
 * grouped in nested classes by where they are used: server URLs, search query pieces, JSON field
 * names for videos, categories, products and app status, extra keys, and a parallel set for a
 * second video source. Fields built from AndroidApplication getters are computed when their class
 * is first initialized and keep that value afterwards. Final fields set to plain literals are
 * compile-time constants, copied into the code that uses them. The genre arrays are read by
 * position, so entries at the same index belong together.
 */
package ru.elrivo.tv.five.online.utils;

import ru.elrivo.tv.five.online.app.AndroidApplication;

public class Constant {

    public static final int SPLASH_TIME = 2000;
    public static final String ID_APPLICATION = "online_cinema";
    /**
     * Built from AndroidApplication.getUkozUrl() when Constant is initialized, so a later change
     * in what that getter returns is not seen here. URL_MESSAGE_APP reads the same getter, while
     * URL_ENABLE_APP reads getZalledexUrl().
     */
    public static final String URL_OUR_PRODUCTS = AndroidApplication.getUkozUrl() + "/apps.txt";
    public static final String URL_ENABLE_APP = AndroidApplication.getZalledexUrl() + "/json/apps.php";
    public static final String URL_MESSAGE_APP = AndroidApplication.getUkozUrl() + "/json/message.txt";
    public static final String AD_BUDDIZ_APP_ID = "YOUR_ADBUDDIZ_APP_ID";
    public static final String IVENGO_APP_ID = "YOUR_IVENGO_APP_ID";
    public static final int DELAY_HANDLER = 500;
    public static final String AGREEMENT = "AGREEMENT_STATUS";
    public static final String RESULT = "result";
    public static final int FIRST_YEAR = 1901;
    /**
     * Typed float so a ratio against it is computed in floating point, for example 1920 / 1280f
     * gives 1.5 rather than the 1 that int division would give; the landscape value works the same
     * way, 1080 / 720f giving 1.5.
     */
    public static final float ETALON_HEIGHT = 1280;
    public static final float ETALON_HEIGHT_IN_LANDSCAPE = 720;
    /**
     * Lower-case literals; an equals comparison is case-sensitive, so "Banner" would not match
     * AD_TYPE_BANNER.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_CLIP = "clip";
    /**
     * Device.isDisableAds compares the device serial with this text in both directions, ignoring
     * case. Ads count as disabled when either string contains the other; an empty serial matches
     * nothing.
     */
    public static final String DEVICE_ID = "non device id";

    /**
     * url for android application
     */
    public static class Url {
        /**
         * Url is its own nested class, so these getter-based fields are computed on the first
         * access to Url, not when Constant itself loads; each getter is still read only once.
         */
        public static final String HOLDERS_LINK =
                AndroidApplication.getUkozUrl() + "/serial_holder.txt";

        /**
         * getBaseUrl() is joined with no separator added, so the result is whatever the base
         * returns followed directly by "categories&version=1".
         */
        public static final String ALL_CATEGORIES =
                AndroidApplication.getBaseUrl() + "categories&version=1";

        /**
         * Three %s slots filled in order by String.format: category id, page, count. Formatting
         * with "7", "2", "20" appends "category&category_id=7&page=2&videos_count=20" to the base.
         */
        public static final String ALL_VIDEOS_CATEGORY =
                AndroidApplication.getBaseUrl() + "category&category_id=%s&page=%s&videos_count=%s";

        /**
         * A plain literal, unlike its neighbours, so it is a compile-time constant and callers
         * keep the value they were compiled with.
         */
        public static final String UPDATE_URL =
                "http://updates.example/v.php";

        /**
         * One %s between hyphens: formatting with "abc" ends in "q=-abc-". The template inserts
         * the value as given, with no URL encoding.
         */
        public static final String AUTO_COMPLETE_URL =
                AndroidApplication.get5tv5ServerUrl() + "/autoand.php?q=-%s-";
    }

    public static class URL_TAG {
        public static final String CATEGORY = "category";
        public static final String SEARCH = "search";
    }

    /**
     * Every piece except SEARCH begins with "&", so they chain after SEARCH into one query: SEARCH
     * + QUERY + "war" + PAGE + "1" gives "search&query=war&page=1". Values appended after the
     * pieces are not escaped here.
     */
    public static class SEARCH_URL_TAG {
        public static final String SEARCH = "search";
        public static final String CATEGORY_ID = "&category_id=";
        public static final String ORDER_BY = "&order_by=";
        public static final String VIDEOS_COUNT = "&videos_count=";
        public static final String PAGE = "&page=";
        public static final String DIRECTED = "&directed=";
        public static final String TAG_ = "&tag=";
        public static final String QUERY = "&query=";
        public static final String QUALITY = "&quality=";
        public static final String CREATED = "&created=";
        /**
         * Opening and closing markers with no leading "&"; wrapping "x" gives "-|x|-".
         */
        public static final String LEFT_BRACKET = "-|";
        public static final String RIGHT_BRACKET = "|-";

    }

    /**
     * Keys must match the response text exactly, spelling included, because JSON lookups compare
     * names character by character.
     */
    public static class AutoComplete {
        public static final String VIDEO_NAME = "nam";
        public static final String VIDEO_NAME_EN = "ang";
        public static final String VIDEO_YEAR = "god";
        public static final String AUTO_COMPLETE = "autocomplite";
    }

    /**
     * update tag
     */
    public static class UpdateTag {
        public static final String APP_URL = "url";
        public static final String APP_VERSION = "version";
    }

    /**
     * Keys are matched as exact strings, so writer and reader must use the same constant; a key
     * that differs even in case is a different key.
     */
    public static class BudleTag {
        public static final String ACTION_BAR_TITLE = "action_bar_title";

        public static final String SERIAL_EXTRA_TAG = "SERIAL";
        public static final String VIDEO_INDEX_EXTRA_TAG = "videoIndex";
        public static final String HTTP_EXTRA_TAG = "HttpUrl";
        public static final String RTMP_EXTRA_TAG = "RtmpUrl";
        public static final String IS_SHOW_ADS_EXTRA_TAG = "isShowAds";

        public static final String AD_HTTP = "http_advertisement";
        public static final String AD_TYPE = "type_advertisement";
        public static final String HTTP_CHOOSE_PLAYER = "http_choose_player";
    }

    /**
     * CATEGORY and SEARCH hold the same text as URL_TAG's constants but are separate fields, so
     * changing one set leaves the other unchanged.
     */
    public static class ArrayTag {
        public static final String CATEGORY_DON_KINO = "videos_list";
        public static final String CATEGORY = "category";
        public static final String SEARCH = "search";
        public static final String CATEGORIES = "categories";

    }

    /**
     * These fields are static but not final, so each can be reassigned at runtime and is read from
     * the field on every use instead of being copied into callers.
     */
    public static class CategoryTag {
        public static String ID = "id";
        public static String NAME = "name";
        public static String C_VIDEOS = "count_content";
        public static String PICTURE1 = "picture1";
        public static String PICTURE2 = "picture2";
        public static String PICTURE3 = "picture3";
    }

    /**
     * Each lower-case field holds its own name as its value; APPS is the only upper-case one.
     */
    public static class OurProduct {
        public static final String APPS = "apps";
        public static final String id = "id";
        public static final String app_name = "app_name";
        public static final String app_package = "app_package";
        public static final String app_version = "app_version";
        public static final String app_url = "app_url";
        public static final String app_url_market = "app_url_market";
        public static final String picture = "picture";
        public static final String price = "price";
        public static final String description = "description";
    }

    /**
     * "error_message" and "error_message2" are two distinct keys. APP_NAME and APP_PACKAGE hold
     * the same text as OurProduct.app_name and app_package.
     */
    public static class EnableApp {
        public static final String ENABLED = "enabled";
        public static final String APP_NAME = "app_name";
        public static final String APP_PACKAGE = "app_package";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String ERROR_MESSAGE_2 = "error_message2";

    }


    /**
     * DomKino.VideoTag repeats all 25 of these names with the same values; they are independent
     * copies, so editing one leaves the other as it was.
     */
    public static class VideoTag {

        public static final String ID = "id";
        public static final String NAME_RU = "name_ru";
        public static final String NAME_EN = "name_en";
        public static final String TIME = "time";
        /**
         * Holds "url", the same text as UpdateTag.APP_URL and DomKino.CategoryTag.URL.
         */
        public static final String WEB_URL = "url";
        public static final String PICTURE = "picture";
        public static final String BIG_PICTURE = "big_picture";
        public static final String DESCRIPTION = "description";
        public static final String FULL_DESCRIPTION = "full_description";
        public static final String CREATED = "created";
        public static final String RATING = "rating";
        public static final String USER_RATING = "user_rating";
        public static final String TRANSLATION = "translation";
        public static final String COUNTRY = "country";
        public static final String DIRECTED = "directed";
        public static final String HTTPSTR = "httpstream";
        public static final String RTMPSTR = "rtmpstream";
        public static final String GENRE = "genre";
        public static final String SUBGENRE_1 = "subgenre_1";
        public static final String SUBGENRE_2 = "subgenre_2";
        public static final String SEASONS = "seasons";
        public static final String SERIES = "series";

        public static final String ADVERTISEMENT = "advertisement";
        public static final String ADVERTISEMENT_TYPE = "type";
        public static final String ADVERTISEMENT_SRC = "httpsrc";

    }


    /*
     * Keys and urls for Dom Kino
     */
    public static class DomKino {

        /**
         * The same 25 keys as the outer VideoTag in a different order; declaration order has no
         * effect on the values.
         */
        public static class VideoTag {
            public static final String ID = "id";
            public static final String NAME_RU = "name_ru";
            public static final String NAME_EN = "name_en";

            public static final String WEB_URL = "url";
            public static final String RATING = "rating";
            public static final String USER_RATING = "user_rating";
            public static final String TRANSLATION = "translation";
            public static final String COUNTRY = "country";
            public static final String DIRECTED = "directed";
            public static final String HTTPSTR = "httpstream";
            public static final String RTMPSTR = "rtmpstream";
            public static final String GENRE = "genre";
            public static final String SUBGENRE_1 = "subgenre_1";
            public static final String SUBGENRE_2 = "subgenre_2";
            public static final String CREATED = "created";
            public static final String TIME = "time";
            public static final String SERIES = "series";
            public static final String SEASONS = "seasons";
            public static final String FULL_DESCRIPTION = "full_description";
            public static final String DESCRIPTION = "description";
            public static final String BIG_PICTURE = "big_picture";

            public static final String ADVERTISEMENT = "advertisement";
            public static final String ADVERTISEMENT_TYPE = "type";
            public static final String ADVERTISEMENT_SRC = "httpsrc";

            public static final String PICTURE = "picture";

        }

        /**
         * Non-final like the outer CategoryTag, with a URL key in place of the count and picture
         * keys.
         */
        public static class CategoryTag {
            public static String ID = "id";
            public static String NAME = "name";
            public static String URL = "url";
        }

        public static class Urls {
            /**
             * Non-final template with one %s for the page number: String.format with 3 gives a
             * path ending in /page/3/.
             */
            public static String MAIN_DOM_KINO_URL = "http://kino-dom.tv/page/%s/";
        }

        /**
         * A separate key set from the outer AutoComplete: "auto_complete" with an underscore, plus
         * "name", "description" and "url" fields.
         */
        public static class AutoComplete {
            public static final String AUTO_COMPLETE = "auto_complete";
            public static final String VIDEO_NAME = "name";
            public static final String VIDEO_DESCRIPTION = "description";
            public static final String VIDEO_URL = "url";
        }

    }


    /**
     * Holds 36 names. The first 29 line up by position with the 29 entries of icons_white,
     * icons_white_small, pictures_small and pictures; position 21 is tv_plus here and film_plus
     * there. The last seven have no counterpart in those arrays. The array is public, static and
     * non-final, so both the reference and its entries can be changed at runtime.
     */
    public static String[] icons = new String[]{
            "icon_all_video_200.png",
            "icon_anime_200.png",
            "icon_biography_200.png",
            "icon_action_200.png",
            "icon_western_200.png",
            "icon_war_200.png",
            "icon_detective_200.png",
            "icon_documentary_200.png",
            "icon_drama_200.png",
            "icon_history_200.png",
            "icon_comedy_200.png",
            "icon_short_200.png",
            "icon_crime_200.png",
            "icon_melodrama_200.png",
            "icon_mystic_200.png",
            "icon_music_200.png",
            "icon_cartoon_200.png",
            "icon_musical_200.png",
            "icon_adventures_200.png",
            "icon_family_200.png",
            "icon_soap_opera_200.png",
            "icon_tv_plus_200.png",
            "icon_sport_200.png",
            "icon_thriller_200.png",
            "icon_horror_200.png",
            "icon_fantastic_200.png",
            "icon_fantasy_200.png",
            "icon_black_and_white_200.png",
            "icon_humor_200.png",
            "icon.png",
            "icon_blue_star.png",
            "icon_gray_star.png",
            "play_video.png",
            "icon_about_us_200.png",
            "icon_favorites_200.png",
            "icon_last_200.png",
    };

    /**
     * Holds 24 names in an order of its own, not aligned with icons: comedy is at index 4 here and
     * at index 10 in icons.
     */
    public static String[] dom_kino_icons = new String[]{
            "icon_cinema_200.png",
            "icon_all_serials.png",
            "icon_asian_200.png",
            "icon_domestic_200.png",
            "icon_comedy_200.png",
            "icon_fantastic_200.png",
            "icon_drama_200.png",
            "icon_action_200.png",
            "icon_thriller_200.png",
            "icon_mystic_200.png",
            "icon_adventures_200.png",
            "icon_fantasy_200.png",
            "icon_cartoon_200.png",
            "icon_horror_200.png",
            "icon_melodrama_200.png",
            "icon_history_200.png",
            "icon_war_200.png",
            "icon_crime_200.png",
            "icon_detective_200.png",
            "icon_music_200.png",
            "icon_sport_200.png",
            "icon_documentary_200.png",
            "icon_teleshow_200.png",
            "icon_new_200.png",
    };

    /**
     * Every entry ends in _white_big except index 21, icon_film_plus_200_big.png, which has no
     * "_white"; a name built from the shared pattern would not find that file.
     */
    public static String[] icons_white = new String[]{
            "icon_all_video_200_white_big.png",
            "icon_anime_200_white_big.png",
            "icon_biography_200_white_big.png",
            "icon_action_200_white_big.png",
            "icon_western_200_white_big.png",
            "icon_war_200_white_big.png",
            "icon_detective_200_white_big.png",
            "icon_documentary_200_white_big.png",
            "icon_drama_200_white_big.png",
            "icon_history_200_white_big.png",
            "icon_comedy_200_white_big.png",
            "icon_short_200_white_big.png",
            "icon_crime_200_white_big.png",
            "icon_melodrama_200_white_big.png",
            "icon_mystic_200_white_big.png",
            "icon_music_200_white_big.png",
            "icon_cartoon_200_white_big.png",
            "icon_musical_200_white_big.png",
            "icon_adventures_200_white_big.png",
            "icon_family_200_white_big.png",
            "icon_soap_opera_200_white_big.png",
            "icon_film_plus_200_big.png",
            "icon_sport_200_white_big.png",
            "icon_thriller_200_white_big.png",
            "icon_horror_200_white_big.png",
            "icon_fantastic_200_white_big.png",
            "icon_fantasy_200_white_big.png",
            "icon_black_and_white_200_white_big.png",
            "icon_humor_200_white_big.png",
    };

    /**
     * The same 29 positions as icons_white with a _small ending, including the same exception at
     * index 21 without "_white".
     */
    public static String[] icons_white_small = new String[]{
            "icon_all_video_200_white_small.png",
            "icon_anime_200_white_small.png",
            "icon_biography_200_white_small.png",
            "icon_action_200_white_small.png",
            "icon_western_200_white_small.png",
            "icon_war_200_white_small.png",
            "icon_detective_200_white_small.png",
            "icon_documentary_200_white_small.png",
            "icon_drama_200_white_small.png",
            "icon_history_200_white_small.png",
            "icon_comedy_200_white_small.png",
            "icon_short_200_white_small.png",
            "icon_crime_200_white_small.png",
            "icon_melodrama_200_white_small.png",
            "icon_mystic_200_white_small.png",
            "icon_music_200_white_small.png",
            "icon_cartoon_200_white_small.png",
            "icon_musical_200_white_small.png",
            "icon_adventures_200_white_small.png",
            "icon_family_200_white_small.png",
            "icon_soap_opera_200_white_small.png",
            "icon_film_plus_200_small.png",
            "icon_sport_200_white_small.png",
            "icon_thriller_200_white_small.png",
            "icon_horror_200_white_small.png",
            "icon_fantastic_200_white_small.png",
            "icon_fantasy_200_white_small.png",
            "icon_black_and_white_200_white_small.png",
            "icon_humor_200_white_small.png",
    };

    /**
     * Index 21 ends in .jpg and all the others in .png, in this array and in pictures alike.
     */
    public static String[] pictures_small = new String[]{
            "picture_all_video_small.png",
            "picture_anime_small.png",
            "picture_biography_small.png",
            "picture_action_small.png",
            "picture_western_small.png",
            "picture_war_small.png",
            "picture_detective_small.png",
            "picture_documentary_small.png",
            "picture_drama_small.png",
            "picture_history_small.png",
            "picture_comedy_small.png",
            "picture_short_small.png",
            "picture_crime_small.png",
            "picture_melodrama_small.png",
            "picture_mystic_small.png",
            "picture_music_small.png",
            "picture_cartoon_small.png",
            "picture_musical_small.png",
            "picture_adventures_small.png",
            "picture_family_small.png",
            "picture_soap_opera_small.png",
            "picture_film_plus_small.jpg",
            "picture_sport_small.png",
            "picture_thriller_small.png",
            "picture_horror_small.png",
            "picture_fantastic_small.png",
            "picture_fantasy_small.png",
            "picture_black_and_white_small.png",
            "picture_humor_small.png",
    };

    public static String[] pictures = new String[]{
            "picture_all_video.png",
            "picture_anime.png",
            "picture_biography.png",
            "picture_action.png",
            "picture_western.png",
            "picture_war.png",
            "picture_detective.png",
            "picture_documentary.png",
            "picture_drama.png",
            "picture_history.png",
            "picture_comedy.png",
            "picture_short.png",
            "picture_crime.png",
            "picture_melodrama.png",
            "picture_mystic.png",
            "picture_music.png",
            "picture_cartoon.png",
            "picture_musical.png",
            "picture_adventures.png",
            "picture_family.png",
            "picture_soap_opera.png",
            "picture_film_plus.jpg",
            "picture_sport.png",
            "picture_thriller.png",
            "picture_horror.png",
            "picture_fantastic.png",
            "picture_fantasy.png",
            "picture_black_and_white.png",
            "picture_humor.png",};

}
