/*
 * Actor record with a name and a URL, each null until its setter runs.
 */
package ru.elrivo.tv.five.online.item;

public class ActorsDomKinoItem {

    private String name;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
