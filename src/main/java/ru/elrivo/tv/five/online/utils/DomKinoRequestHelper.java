/*
 * Gives the UI one shared entry point to KinoDomApis: each execute method starts a request there,
 * and the single RequestCompleted callback registered in the constructor passes each result to the
 * listener currently set for that kind. There are five listener slots (categories, search, video
 * list, play list, autocomplete), each starting as a no-op and replaced wholesale by its setter.
 * Because the helper is process-wide, only the most recently set listener of a kind receives
 * results, so a screen should set its listener before it calls the matching execute method.
 */
package ru.elrivo.tv.five.online.utils;

import org.json.JSONObject;

import tk.zalledex.kinodom.parser.KinoDomApis;

public class DomKinoRequestHelper {

    /**
     * Starts as a no-op, so a result that arrives before any setter has run is dropped instead of
     * reaching a null field.
     */
    private CategoriesResponseListener categoriesResponseListener = new CategoriesResponseListener() {
        @Override
        public void responseCompleted(JSONObject responcse) {

        }
    };

    private SearchResponseListener searchResponseListener = new SearchResponseListener() {
        @Override
        public void responseCompleted(JSONObject responcse) {

        }
    };


    private VideoListResponseListener videoListResponseListener = new VideoListResponseListener() {
        @Override
        public void responseCompleted(JSONObject responcse) {

        }
    };

    private PlayListResponseListener playListResponseListener = new PlayListResponseListener() {
        @Override
        public void responseCompleted(String responcse) {

        }
    };

    private AutoCompleteResponseListener autoCompleteResponseListener = new AutoCompleteResponseListener() {
        @Override
        public void responseCompleted(JSONObject jsonObject) {

        }
    };


    /**
     * Created on the first getInstance call; every caller shares it, along with its listeners.
     */
    private static DomKinoRequestHelper domKinoRequestHelper;
    /**
     * Created once in the constructor and used by every execute method.
     */
    private KinoDomApis kinoDomApis;


    /**
     * Replaces the previous listener; it does not add another one, so the earlier listener stops
     * receiving categories results.
     */
    public void setCategoriesResponseListener(CategoriesResponseListener categoriesResponseListener) {
        this.categoriesResponseListener = categoriesResponseListener;
    }

    public void setSearchResponseListener(SearchResponseListener searchResponseListener) {
        this.searchResponseListener = searchResponseListener;
    }

    public void setVideoListResponseListener(VideoListResponseListener videoListResponseListener) {
        this.videoListResponseListener = videoListResponseListener;
    }

    public void setPlayListResponseListener(PlayListResponseListener playListResponseListener) {
        this.playListResponseListener = playListResponseListener;
    }

    public void setAutoCompleteResponseListener(AutoCompleteResponseListener autoCompleteResponseListener) {
        this.autoCompleteResponseListener = autoCompleteResponseListener;
    }


    public static DomKinoRequestHelper getInstance() {
        if (domKinoRequestHelper == null) {
            domKinoRequestHelper = new DomKinoRequestHelper();
        }
        return domKinoRequestHelper;
    }

    /**
     * The callback reads the listener fields at the moment a result arrives, not when the request
     * started, so a listener set after a request is issued still receives that request's result.
     */
    private DomKinoRequestHelper() {
        kinoDomApis = new KinoDomApis();
        kinoDomApis.setRequestCompleted(new KinoDomApis.RequestCompleted() {

            @Override
            public void categoriesRequestCompleted(JSONObject categoriesJson) {
                categoriesResponseListener.responseCompleted(categoriesJson);
            }

            @Override
            public void searchRequestCompleted(JSONObject searchJson) {
                searchResponseListener.responseCompleted(searchJson);
            }

            @Override
            public void videosListRequestCompleted(JSONObject videosListJson) {
                videoListResponseListener.responseCompleted(videosListJson);
            }

            @Override
            public void playListRequestJson(String playListJson) {
                // The play-list result is passed on as a raw String, not as a JSONObject like the
                // other four.
                playListResponseListener.responseCompleted(playListJson);
            }

            @Override
            public void autoCompleteCompleted(JSONObject autoCompleteJson) {
                autoCompleteResponseListener.responseCompleted(autoCompleteJson);
            }
        });
    }

    public void executeCategories() {
        kinoDomApis.executeCategoriesJson();
    }

    public void executeVideosList(String url) {
        kinoDomApis.executeVideosListJson(url);
    }

    /**
     * This method and getSearchResultsList call the same KinoDomApis method; this one passes no
     * page number, the other passes one.
     */
    public void executeSearchResultsList(String query) {
        kinoDomApis.executeSearchResultJson(query);
    }

    /**
     * Despite its name it returns nothing; it starts a request just as the execute methods do.
     */
    public void getSearchResultsList(String query, int page) {
        kinoDomApis.executeSearchResultJson(query, page);
    }

    public void executeAutoComplete(String query) {
        kinoDomApis.getAutoComplete(query);
    }

    public void executePlayList(String videoPageLink) {
        kinoDomApis.executePlayListJson(videoPageLink);
    }


    public interface CategoriesResponseListener {
        void responseCompleted(JSONObject responcse);
    }

    public interface SearchResponseListener {
        void responseCompleted(JSONObject responcse);
    }

    public interface VideoListResponseListener {
        void responseCompleted(JSONObject responcse);
    }

    /**
     * The only listener type that takes a String; the other four take a JSONObject.
     */
    public interface PlayListResponseListener {
        void responseCompleted(String responcse);
    }


    public interface AutoCompleteResponseListener {
        void responseCompleted(JSONObject responcse);
    }
}
