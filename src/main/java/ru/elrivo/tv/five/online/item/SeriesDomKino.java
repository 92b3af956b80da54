package ru.elrivo.tv.five.online.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Episode of a playlist: its title (comment) and the file URL.
 */
public class SeriesDomKino {

    private String comment;
    private String file;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * With no comment the episode yields null, as SeasonDomKino does for a season.
     */
    public JSONObject getJson() {
        if (comment == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("comment", comment);
            // org.json drops a key that is put with a null value. A null file therefore yields an
            // object holding only the comment.
            jsonObject.put("file", file);
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, which these constant names
            // and string values never are.
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }
}
