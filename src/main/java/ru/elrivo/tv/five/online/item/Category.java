/*
 * Plain data holder for a content category: an id, a name, a content count, up to three image URLs
 * and an attached row View, plus the bitmap list inherited from BaseItem.
 */
package ru.elrivo.tv.five.online.item;

import android.view.View;

public class Category extends BaseItem {

    /**
     * The implicit super() call gives each category an empty bitmap list. The id and count start
     * at 0 and the name at null.
     */
    public Category() {
    }

    private int id;
    private String name;
    private int count_content;
    private View row;
    /**
     * Image URLs stay null until set, so readers must handle null for any slot that was never
     * filled.
     */
    private String imageUrl1 = null;
    private String imageUrl2 = null;
    private String imageUrl3 = null;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setCount_content(int count_content) {
        this.count_content = count_content;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount_content() {
        return count_content;
    }

    @Override
    public String toString() {
        // Numbers are turned into strings before formatting, as in "id:3, name:Drama,
        // count_content:12". A null name prints as "null".
        return String.format("id:%s, name:%s, count_content:%s", id+"", name, count_content+"");
    }

    public View getRow() {
        return row;
    }

    /**
     * Keeping a reference here keeps that View reachable for as long as the Category is reachable.
     */
    public void setRow(View row) {
        this.row = row;
    }
}
