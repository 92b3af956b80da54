/*
 * Data holder for a sliding-menu entry that has a single url in place of picture and image URLs.
 * It carries a title flag, category id, name, icon resource, video count and container View, plus
 * the bitmap list from BaseItem.
 */
package ru.elrivo.tv.five.online.item;

import android.view.View;

public class ItemDomKinoCategorySlidingMenu extends BaseItem {

    /**
     * False after construction, so each entry is a category row until setTitle(true) marks it as a
     * header.
     */
    private boolean isTitle;
    private int countCategoryVideos;
    private int idCategory;
    private int iconResource;
    private String name;
    /**
     * url, name and container stay null until set, and the numeric fields start at 0.
     */
    private String url;
    private View container = null;

    public ItemDomKinoCategorySlidingMenu() {
        isTitle = false;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public int getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(int idCategory) {
        this.idCategory = idCategory;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCountCategoryVideos() {
        return countCategoryVideos;
    }

    public void setCountCategoryVideos(int countCategoryVideos) {
        this.countCategoryVideos = countCategoryVideos;
    }
}
