package ru.elrivo.tv.five.online.item;

public class AutoCompleteDomKinoItem {

    public AutoCompleteDomKinoItem() {
    }

    /**
     * Empty defaults keep toString from returning null, unless setName is called with null.
     */
    private String name = "";
    private String url = "";
    private String description = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // The suggestion list filters and fills the text field by this text, so it is the name.
        return name;
    }
}
