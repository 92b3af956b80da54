/*
 * Base for list items that carries a mutable, initially empty list of bitmaps for each subclass.
 */
package ru.elrivo.tv.five.online.item;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BaseItem {
    public ArrayList<Bitmap> bitmaps;

    public BaseItem() {
        bitmaps = new ArrayList<>();
    }
}
