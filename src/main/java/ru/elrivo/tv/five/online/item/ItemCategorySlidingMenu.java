/*
 * Data holder for one entry in a sliding category menu. An entry is either a title row or a
 * category with an id, name, video count, icon resource, picture URL and up to three image URLs.
 * It also keeps an attached container View and the bitmap list from BaseItem. All state is set
 * through setters after construction.
 */
package ru.elrivo.tv.five.online.item;

import android.view.View;

public class ItemCategorySlidingMenu extends BaseItem{

    /**
     * Separates header rows from category rows. It stays false unless setTitle(true) is called.
     */
    private boolean isTitle;
    private int countCategoryVideos;
    private int idCategory;
    private int iconResource;
    private String name;
    /**
     * pictureUrl is separate from the three image URLs and, like them, stays null until set.
     */
    private String pictureUrl;
    private String imageUrl1 = null;
    private String imageUrl2 = null;
    private String imageUrl3 = null;
    /**
     * container starts null, so getContainer returns null until setContainer runs. The numeric
     * fields start at 0.
     */
    private View container = null;

    public ItemCategorySlidingMenu() {
        isTitle = false;
    }

    public View getContainer() {
        return container;
    }

    public void setContainer(View container) {
        this.container = container;
    }

    public void setImageUrl1(String url){
        imageUrl1 = url;
    }

    public void setImageUrl2(String url){
        imageUrl2 = url;
    }

    public void setImageUrl3(String url){
        imageUrl3 = url;
    }

    public String getImageUrl1(){
        return imageUrl1;
    }

    public String getImageUrl2(){
        return imageUrl2;
    }

    public String getImageUrl3(){
        return imageUrl3;
    }

    public int getCountCategoryVideos() {
        return countCategoryVideos;
    }

    public void setCountCategoryVideos(int countCategoryVideos) {
        this.countCategoryVideos = countCategoryVideos;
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

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getName() {
        return name;
    }
}
