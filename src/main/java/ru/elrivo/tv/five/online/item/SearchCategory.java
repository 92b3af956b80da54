/*
 * Collects search filters (category, page, sort order, quality, year, director and query) and
 * turns them into a request URL. Each createUrl call rebuilds the URL from the current fields and
 * adds a parameter only when its field is set. Director and query text pass through
 * SearchKeywordsConverter and are wrapped in -| and |- markers. The scrolling and search-results
 * flags are only stored for callers and play no part in the URL.
 */
package ru.elrivo.tv.five.online.item;

import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.utils.SearchKeywordsConverter;

public class SearchCategory {

    public SearchCategory() {
        isScrolling = false;
        isSearchResults = false;
    }

    private boolean isScrolling;

    /**
     * Defaults are category 1, page 1 and 30 videos per page. The other filters start null, which
     * leaves them out of the URL.
     */
    private int idCurrentCategory = 1;
    private int numberPage = 1;
    /**
     * No setter exists for videos_count, so it stays 30.
     */
    private int videos_count = 30;
    private String order_by = null;
    private String quality = null;
    private String created = null;
    private String directed = null;
    private String query = null;
    private boolean isSearchResults;
    private StringBuilder searchUrl = null;

    public boolean isSearchResults() {
        return isSearchResults;
    }

    public void setSearchResults(boolean isSearchResults) {
        this.isSearchResults = isSearchResults;
    }

    public void setScrolling(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public int getNumberPage(){
        return numberPage;
    }

    public void setNumberPage(int numberPage) {
        this.numberPage = numberPage;
    }

    public int getVideos_count() {
        return videos_count;
    }

    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    /**
     * A fresh StringBuilder is made on each call, so earlier results never carry into the next
     * URL. Example with the defaults and a query set: base +
     * "search&category_id=1&tag=&page=1&videos_count=30&query=-|" + converted query + "|-".
     */
    public String createUrl(){
        searchUrl = new StringBuilder();
        String url = AndroidApplication.getBaseUrl();
        searchUrl.append(url);
        // The path and parameters are appended straight after the base URL with no "?" inserted,
        // so the result depends on how the base URL ends.
        searchUrl.append("search");
        searchUrl.append("&category_id=");
        searchUrl.append(getIdCurrentCategory());
        // tag is always sent, with an empty value.
        searchUrl.append("&tag=");
        searchUrl.append("&page=");
        searchUrl.append(getNumberPage());
        searchUrl.append("&videos_count=");
        searchUrl.append(getVideos_count());
        // order_by and quality only need to be non-null, so an empty string still adds an empty
        // parameter. created, directed and query also skip empty strings.
        if (order_by != null) {
            searchUrl.append("&order_by=");
            searchUrl.append(order_by);
        }
        if (quality != null) {
            searchUrl.append("&quality=");
            searchUrl.append(quality);
        }
        if (created != null && created.length() > 0) {
            searchUrl.append("&created=");
            searchUrl.append(created);
        }
        if (directed != null && directed.length() > 0) {
            searchUrl.append("&directed=");
            searchUrl.append("-|");
            searchUrl.append(SearchKeywordsConverter.getConvertedKeywordForSearch(directed));
            searchUrl.append("|-");
        }
        if (query != null && query.length() > 0) {
            searchUrl.append("&query=");
            searchUrl.append("-|");
            searchUrl.append(SearchKeywordsConverter.getConvertedKeywordForSearch(query));
            searchUrl.append("|-");
        }
        return searchUrl.toString();
    }

    /**
     * Clears quality, year, director, query and the stored URL and returns to page 1. The
     * category, order_by and the two flags keep their values.
     */
    private void updateSearch(){
        quality = null;
        created = null;
        directed = null;
        query = null;
        searchUrl = null;
        numberPage = 1;
    }

    public int getIdCurrentCategory() {
        return idCurrentCategory;
    }

    /**
     * The director and year accessors map onto the directed and created fields, which become the
     * directed and created parameters.
     */
    public String getDirector() {
        return directed;
    }

    public String getQuery() {
        return query;
    }

    public String getYear() {
        return created;
    }

    public void setIdCurrentCategory(int idCurrentCategory) {
        this.idCurrentCategory = idCurrentCategory;
    }

    public void setDirector(String director) {
        this.directed = director;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setYear(String year) {
        this.created = year;
    }
}
