package ru.elrivo.tv.five.online.item;

/**
 * Serials category. The url is a format template with one %s slot for the page number, e.g.
 * "http://kino-dom.tv/page/%s/"; the films entry has an empty url.
 */
public class CategoryDomKino {

    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Keep exactly one %s in the template. Formatting it with page 2 fills that slot with 2.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
