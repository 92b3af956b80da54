/*
 * Director record with a name and a URL; only the name can be read back, and both start null.
 */
package ru.elrivo.tv.five.online.item;

public class DirectorsDomKinoItem {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
