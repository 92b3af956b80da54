package ru.elrivo.tv.five.online.parser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
    Храним json объекты как строки, при сборке добавляем разделитель где нужно,
    оборачиваем в {"category":[ ... ]} и в конце создаем json object.
 */
public class JSONBuilder {
    // Begin of json array
    private final String header  = "{\"category\":[";
    // Split json objects in json array
    private final String splitObj  = ",";
    // End of json array
    private final String footer = "]}";
    // Current json string object , like to {}
    private ArrayList<String> arrayJsonObjects = new ArrayList<String>();


    public void addJsonObject(String jsonObjContent) {
        this.arrayJsonObjects.add(jsonObjContent);
    }

    /**
     * Joins the stored strings with commas inside {"category":[ ... ]}; with no objects added the
     * result is {"category":[]}.
     */
    public JSONObject createJSON() throws JSONException {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(header);
        for(int j = 0; j < this.arrayJsonObjects.size(); j++) {
            strBuilder.append(this.arrayJsonObjects.get(j));
            // The comma is skipped after the last element so the array stays valid JSON.
            if(j != arrayJsonObjects.size() - 1)
                strBuilder.append(splitObj);
        }
        strBuilder.append(footer);

        // Strings are not checked when added, so one malformed piece makes this throw
        // JSONException for the whole build.
        return new JSONObject(strBuilder.toString());
    }


}
