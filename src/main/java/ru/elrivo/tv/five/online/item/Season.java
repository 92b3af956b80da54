package ru.elrivo.tv.five.online.item;

/**
 * Season record; the number is one-based and follows the order of the list, not the id.
 */
public class Season {

    private int id;
    private int number;
    private String pictureUrl;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Given as list position plus one, whatever the id. For example, the third season in the list
     * gets 3.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
