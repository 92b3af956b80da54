/*
 * Wraps one video record held as JSON. The constructor stores the record, copies its scalar fields
 * and builds the actor, director and genre lists from it. Seasons come later, from a separate
 * playlist object passed to parseSeasons. The favorite and viewed flags are written back into the
 * stored JSON by rebuilding it, unless a two-argument setter is told not to. Other getters join
 * names, strip label prefixes or format the playback time, and equality depends only on the url.
 */
package ru.elrivo.tv.five.online.item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrivo.tv.five.online.utils.LoggerUtils;

public class VideoDomKinoItem extends BaseItem {

    /**
     * The record every JSON helper reads from. updateJson replaces it with a new object instead of
     * editing it, so a reference taken earlier from getJsonObject will not show later flag
     * changes.
     */
    private JSONObject jsonObject;

    private String title_ru = "";
    private String title_en = "";
    private String picture_url = "";
    private String description = "";
    private String release_date = "";
    private String update_date = "";
    private String translate = "";
    private String url = "";
    /**
     * Playback position, read as milliseconds by getFormattedCurrentTime; for example, 65000
     * prints "00:01:05".
     */
    private long currentTime = 0;
    private SeriesDomKino currentSeries;
    private boolean isViewed = false;

    public ArrayList<GenresDomKinoItem> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<GenresDomKinoItem> genres) {
        this.genres = genres;
    }

    public ArrayList<ActorsDomKinoItem> getActors() {
        return actors;
    }

    public void setActors(ArrayList<ActorsDomKinoItem> actors) {
        this.actors = actors;
    }

    public ArrayList<DirectorsDomKinoItem> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<DirectorsDomKinoItem> directors) {
        this.directors = directors;
    }

    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * these lists already exist when the parse methods append to them.
     */
    private ArrayList<GenresDomKinoItem> genres = new ArrayList<>();

    private ArrayList<ActorsDomKinoItem> actors = new ArrayList<>();

    private ArrayList<DirectorsDomKinoItem> directors = new ArrayList<>();
    /**
     * Filled only by parseSeasons; each call appends, so calling it twice duplicates the seasons.
     */
    private ArrayList<SeasonDomKino> seasons = new ArrayList<>();
    private boolean isFavorite = false;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        setFavorite(favorite, true);
    }

    /**
     * Passing false only sets the field and leaves the stored JSON as it was; the constructor does
     * this because the flag value has just been read from that JSON.
     */
    public void setFavorite(boolean favorite, boolean isUpdate) {
        isFavorite = favorite;

        if (isUpdate) {
            updateJson();
        }
    }

    /**
     * Copies every key of the current record into a fresh object, taking the viewed and favorite
     * values from the fields and all other values unchanged. Only keys already present are
     * written, so a record that never had a "favorite" or "viewed" key does not gain one. A key
     * whose put fails is logged and left out of the new object.
     */
    private void updateJson() {
        JSONObject tmp = getJsonObject();
        Iterator keys = tmp.keys();
        jsonObject = new JSONObject();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                LoggerUtils.i("key: " + key);
                if (key.equals("viewed")) {
                    jsonObject.put("viewed", isViewed());
                } else if (key.equals("favorite")) {
                    jsonObject.put("favorite", isFavorite());
                } else {
                    jsonObject.put(key, tmp.get(key));
                }
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }
    }

    public ArrayList<SeasonDomKino> getSeasons() {
        return seasons;
    }

    /**
     * Builds {"seasons": [...]} from each season's own JSON, skipping null seasons and seasons
     * whose getJson returns null. With no seasons the array is empty, and it returns null only if
     * the put throws.
     */
    public JSONObject getSeasonsInformationJson() {
        JSONArray jsonArray = new JSONArray();
        for (SeasonDomKino season : seasons) {
            if (season == null) {
                continue;
            }

            JSONObject jsonObject = season.getJson();
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("seasons", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        setViewed(viewed, true);
    }

    public void setViewed(boolean isViewed, boolean isUpdate) {
        this.isViewed = isViewed;

        if (isUpdate) {
            updateJson();
        }
    }

    public String getFormattedCurrentTime() {
        // Formatting in UTC shows the elapsed duration. For example, 65000 ms prints "00:01:05" in
        // any zone.
        Date date = new Date(getCurrentTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    /**
     * setJsonObject must run first, because every read below goes through getJsonObject. Missing
     * string keys return null and replace the "" defaults, so fields such as description or url
     * can end up null. Missing boolean keys give false.
     */
    public VideoDomKinoItem(JSONObject jsonObject) {
        LoggerUtils.i("#####JSON VIDEO: " + jsonObject);
        setJsonObject(jsonObject);

        setFavorite(getBooleanValueFromJson("favorite"), false);
        setViewed(getBooleanValueFromJson("viewed"), false);
        setTitle_en(getStringValueFromJson("title_en"));
        setTitle_ru(getStringValueFromJson("title_ru"));
        setPicture_url(getStringValueFromJson("picture_url"));
        LoggerUtils.i("picture url : " + getPicture_url());
        setDescription(getStringValueFromJson("description"));
        setRelease_date(getStringValueFromJson("release_date"));
        setUpdate_date(getStringValueFromJson("update_date"));
        setTranslate(getStringValueFromJson("translate"));
        setUrl(getStringValueFromJson("url"));

        parseActors();
        parseDirectors();
        parseGenres();
    }

    /**
     * Joins the director names with ", " and no trailing separator: names A and B give "A, B", and
     * an empty list gives "". A null name is appended as the text "null".
     */
    public String getDirector() {
        StringBuilder stringBuilder = new StringBuilder();

        String splash = ", ";

        for (int i = 0; i < directors.size(); i++) {
            DirectorsDomKinoItem directorsDomKinoItem = directors.get(i);
            stringBuilder.append(directorsDomKinoItem.getName());
            if (i < directors.size() - 1) {
                stringBuilder.append(splash);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Joins the genre names the same way as getDirector.
     */
    public String getGenre() {
        StringBuilder stringBuilder = new StringBuilder();

        String splash = ", ";

        for (int i = 0; i < genres.size(); i++) {
            GenresDomKinoItem genresDomKinoItem = genres.get(i);
            stringBuilder.append(genresDomKinoItem.getName());
            if (i < genres.size() - 1) {
                stringBuilder.append(splash);
            }
        }

        return stringBuilder.toString();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public SeriesDomKino getCurrentSeries() {
        return currentSeries;
    }

    public void setCurrentSeries(SeriesDomKino currentSeries) {
        this.currentSeries = currentSeries;
    }

    /**
     * Accepts two shapes of the "playlist" array. If its elements carry their own "playlist", each
     * element becomes a season. Otherwise the whole root object becomes one season. The check is
     * made element by element, so seasons added before the first flat element are kept when the
     * loop breaks. Without a "playlist" key nothing is added, and a JSON error stops the parse but
     * keeps the seasons added so far.
     */
    public void parseSeasons(JSONObject jsonObject) {
        if (jsonObject.has("playlist")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("playlist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                    // No nested playlist: the root playlist itself is a single season
                    if (!jsonChildObject.has("playlist")) {
                        // Passes the root object, not the child, so that parseSeasonChild reads
                        // the root's own "playlist" as the episode list.
                        seasons.add(parseSeasonChild(jsonObject));
                        break;
                    } else {
                        LoggerUtils.i("DETAILS ACTIVITY: OK");
                        seasons.add(parseSeasonChild(jsonChildObject));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a fixed default label when "comment" is missing. A JSON error partway through returns
     * the season with the episodes parsed up to that point.
     */
    private SeasonDomKino parseSeasonChild(JSONObject jsonObject) {
        SeasonDomKino seasonDomKino = new SeasonDomKino();
        try {
            LoggerUtils.i("DETAILS ACTIVITY: parse: " + jsonObject);
            seasonDomKino.setComment(jsonObject.has("comment") ? jsonObject.getString("comment") : "Сезон 1");

            // A season without a "playlist" array throws here, which leaves it with no episodes.
            JSONArray jsonSeriesArray = jsonObject.getJSONArray("playlist");

            for (int j = 0; j < jsonSeriesArray.length(); ++j) {
                JSONObject jsonSeriesChild = jsonSeriesArray.getJSONObject(j);
                seasonDomKino.addSeries(parseSeriesChild(jsonSeriesChild));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return seasonDomKino;
    }

    /**
     * Reads "comment" before "file", so a missing "comment" throws first and the episode is
     * returned with no file set. The broad catch also covers a failure while splitting the file
     * string.
     */
    private SeriesDomKino parseSeriesChild(JSONObject jsonObject) {
        SeriesDomKino seriesDomKino = new SeriesDomKino();

        try {
            seriesDomKino.setComment(jsonObject.getString("comment"));
            LoggerUtils.i("DETAILS ACTIVITY: " + jsonObject.getString("file"));
            // The file value may list alternative sources joined by " or ". Only the first two
            // parts are ever looked at.
            String[] splittedUrl = jsonObject.getString("file").split(" or ");
            // With one part it is used as it is. Otherwise the first part is chosen unless it
            // contains "flv" in any letter case, in which case the second is chosen: "a.FLV or
            // b.mp4" gives "b.mp4".
            String url = splittedUrl.length == 1 ? splittedUrl[0] : splittedUrl[0].toLowerCase().contains("flv") ? splittedUrl[1] : splittedUrl[0];
            seriesDomKino.setFile(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seriesDomKino;
    }

    /**
     * A missing "name" or "url" is stored as null. A bad element ends the loop but keeps the
     * genres added before it.
     */
    private void parseGenres() {
        if (jsonObject.has("genres")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("genres");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                    GenresDomKinoItem genresDomKinoItem = new GenresDomKinoItem();
                    genresDomKinoItem.setName(getStringValueFromJson("name", jsonChildObject));
                    genresDomKinoItem.setUrl(getStringValueFromJson("url", jsonChildObject));

                    genres.add(genresDomKinoItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses directors with the same rules as parseGenres.
     */
    private void parseDirectors() {
        if (jsonObject.has("directors")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("directors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                    DirectorsDomKinoItem directorsDomKinoItem = new DirectorsDomKinoItem();
                    directorsDomKinoItem.setName(getStringValueFromJson("name", jsonChildObject));
                    directorsDomKinoItem.setUrl(getStringValueFromJson("url", jsonChildObject));

                    directors.add(directorsDomKinoItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses actors with the same rules as parseGenres.
     */
    private void parseActors() {
        if (jsonObject.has("actors")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("actors");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonChildObject = jsonArray.getJSONObject(i);
                    ActorsDomKinoItem actorsDomKinoItem = new ActorsDomKinoItem();
                    actorsDomKinoItem.setName(getStringValueFromJson("name", jsonChildObject));
                    actorsDomKinoItem.setUrl(getStringValueFromJson("url", jsonChildObject));

                    actors.add(actorsDomKinoItem);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String getStringValueFromJson(String value) {
        return getStringValueFromJson(value, getJsonObject());
    }

    private boolean getBooleanValueFromJson(String value) {
        return getBooleanValueFromJson(value, getJsonObject());
    }

    /**
     * Returns null both when the key is absent and when getString throws, so callers cannot tell
     * the two cases apart.
     */
    private String getStringValueFromJson(String value, JSONObject jsonObject) {
        if (jsonObject.has(value)) {
            try {
                return jsonObject.getString(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns false both when the key is absent and when the value cannot be read as a boolean.
     */
    private boolean getBooleanValueFromJson(String value, JSONObject jsonObject) {
        LoggerUtils.i("#####value contains: " + value + " = " + jsonObject.has(value));
        if (jsonObject.has(value)) {
            try {
                LoggerUtils.i("######jSonObject: " + jsonObject);
                boolean val = jsonObject.getBoolean(value);
                LoggerUtils.i("######value contains: " + value + " value: " + val);
                return val;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public String getTitle_ru() {
        // Turns a null title into "", unlike the plain getters such as getDescription, which can
        // return null.
        return title_ru != null && !title_ru.isEmpty() ? title_ru : "";
    }

    public void setTitle_ru(String title_ru) {
        this.title_ru = title_ru;
    }

    public String getTitle_en() {
        return title_en != null && !title_en.isEmpty() ? title_en : "";
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRelease_date() {
        // Strips the literal label prefix from the stored field itself, so the work is done only
        // on the first call. Any space after the label is kept: the label followed by " X" becomes
        // " X".
        if (release_date != null && !release_date.isEmpty()) {
            release_date = release_date.replace("Год выпуска:", "");
        }
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getTranslate() {
        // Strips the translation label in place, the same way getRelease_date does.
        if (translate != null && !translate.isEmpty()) {
            translate = translate.replace("Перевод:", "");
        }
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Compares by url alone, so two records with different flags or titles count as equal. This
     * object's url must not be null, because equals is called on it directly.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoDomKinoItem)) {
            return false;
        }

        VideoDomKinoItem anotherObject = (VideoDomKinoItem) o;
        return getUrl().equals(anotherObject.getUrl());
    }

    @Override
    public int hashCode() {
        // Same url, same hash, as equals asks; a null url hashes to 0.
        return getUrl() == null ? 0 : getUrl().hashCode();
    }

    /**
     * Clears both flags through the updating setters, so the stored JSON is rebuilt twice and its
     * existing "viewed" and "favorite" keys become false.
     */
    public void reset() {
        setViewed(false);
        setFavorite(false);
    }
}
