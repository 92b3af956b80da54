/*
 * Extends Season with a list of SeriesDomKino episodes and a comment, and can write both into a
 * JSON object with "comment" and "series" keys. getJson builds the array from each series' own
 * getJson, so its output depends on how SeriesDomKino serializes itself.
 */
package ru.elrivo.tv.five.online.item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeasonDomKino extends Season {

    private ArrayList<SeriesDomKino> listSeries;
    private String comment;

    public SeasonDomKino() {
        listSeries = new ArrayList<>();
    }

    public ArrayList<SeriesDomKino> getListSeries() {
        return listSeries;
    }

    public void addSeries(SeriesDomKino current) {
        listSeries.add(current);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public JSONObject getJson(){
        // Without a comment there is no JSON at all, even if series were added.
        if(comment==null)
            return null;

        JSONArray jsonArray = new JSONArray();
        for (SeriesDomKino current : listSeries) {
            // Null series, and series whose getJson returns null, are skipped, so the array may
            // hold fewer entries than listSeries. An empty list gives an empty array.
            if(current==null){
                continue;
            }
            JSONObject seriesJsonObject = current.getJson();
            if(seriesJsonObject==null){
                continue;
            }
            jsonArray.put(seriesJsonObject);
        }

        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("comment", comment);
                jsonObject.put("series", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsonObject;
        }


    }


}
