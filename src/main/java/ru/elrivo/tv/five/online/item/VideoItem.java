/*
 * Models one catalogue video, either a film or a serial, built from a JSON object, with
 * HTML-escaped text decoded into plain strings and getters that return display-ready values. Both
 * JSON constructors go through setupVideoObject. It reads the common fields, then branches:
 * serials get seasons and episode lists, and films get stream URLs, extra details and an
 * advertisement. Per-user state sits beside the parsed data: favourite, viewed and playback
 * position, plus, for serials, each episode's position and the last-played episode. Episode
 * positions round-trip through a packed "url:::time|" string in getEpisodesInfo and
 * setEpisodesInfo. Equality and hashing depend on the id alone.
 */
package ru.elrivo.tv.five.online.item;

import android.graphics.Bitmap;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItem extends BaseItem {

    /**
     * The parsed JSON as it was passed in; it is stored before any field is read, so it is kept
     * even when parsing fails partway.
     */
    private JSONObject jsonObject;
    private long id;
    private String name_ru;
    private String name_en;
    private String country;
    private String directed;
    private String time;
    private String created;
    private String rating;
    private String user_rating;
    private String genre;
    private String subgenre1;
    private String subgenre2;
    private String translation;
    private String pictureUrl;
    private String bigPictureUrl;
    private String httpUrl;
    private String rtmpUrl;
    private String webUrl;
    private String description;
    private String fullDescription;
    private Bitmap bitmap;
    private long currentTime = 0;
    private boolean isFavorite = false;
    private boolean isViewed = false;
    private boolean isSerial = false;
    /**
     * One inner list of episodes per season, in JSON order. Index i here matches index i of
     * mSeasonsArray.
     */
    private ArrayList<ArrayList<Series>> mGroups = new ArrayList<>();
    private ArrayList<Season> mSeasonsArray = new ArrayList<>();
    private Advertisement advertisement;
    /**
     * Not filled by parsing; it changes only through setDateBaseId.
     */
    private int dateBaseId;
    /**
     * Packed per-episode playback positions. For serials it is rebuilt from the Series objects on
     * every getEpisodesInfo call.
     */
    private String mEpisodesInfo = "";
    /**
     * rtmp URL of the last-played episode; currentSeries holds the Series whose URL matched it.
     */
    private String mLastEpisode = "";
    private Series currentSeries = null;

    public VideoItem() {
    }

    /**
     * If the text is not valid JSON, the error is printed and setupVideoObject never runs, so
     * every field keeps its default, including isSerial = false.
     */
    public VideoItem(String json, boolean isSerial) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            setupVideoObject(jsonObject, isSerial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public VideoItem(JSONObject jsonObject, boolean isSerial) {
        setupVideoObject(jsonObject, isSerial);
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Clears favourite, position and the episode strings only. isViewed, each Series' own time and
     * currentSeries are left as they were.
     */
    public void reset() {
        this.setFavorite(false);
        this.setCurrentTime(0L);
        mEpisodesInfo = "";
        mLastEpisode = "";
    }

    /**
     * Each getString or getInt throws JSONException when its key is missing, and the single catch
     * ends parsing there. Fields read before the missing key stay set, and later ones stay null.
     * isSerial is stored first so the branch and later getters agree.
     */
    private void setupVideoObject(JSONObject jsonObject, boolean isSerial) {

        try {
            setJsonObject(jsonObject);
            setSerial(isSerial);
            setWebUrl(jsonObject.getString("url"));
            this.setId(jsonObject.getInt("id"));
            this.setPictureUrl(jsonObject.getString("picture"));
            this.setFullDescription(jsonObject.getString("full_description"));
            this.setGenre(jsonObject.getString("genre"));
            this.setName_en(StringEscapeUtils.unescapeJava(jsonObject.getString("name_en")));
            this.setName_ru(StringEscapeUtils.unescapeJava(jsonObject.getString("name_ru")));
            this.setSubgenre1(jsonObject.getString("subgenre_1"));
            this.setSubgenre2(jsonObject.getString("subgenre_2"));
            this.setTime(jsonObject.getString("time"));
            this.setTranslation(jsonObject.getString("translation"));
            this.setUser_rating(jsonObject.getString("user_rating"));

            // Serials skip the film-only keys, so those fields stay null and their getters fall
            // back to "" or placeholder text where they have a fallback.
            if (isSerial) {
                this.setSeasons(parseJsonSeasons(jsonObject));
            } else {
                this.setBigPictureUrl(jsonObject.getString("big_picture"));
                this.setCountry(jsonObject.getString("country"));
                this.setCreated(jsonObject.getString("created"));
                this.setDescription(jsonObject.getString("description"));
                this.setDirected(jsonObject.getString("directed"));
                this.setHttpUrl(jsonObject.getString("httpstream"));
                this.setRating(jsonObject.getString("rating"));
                this.setRtmpUrl(jsonObject.getString("rtmpstream"));
                this.setAdvertisement(parseJsonSeriesAdvertisment(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also stores the Season list through setSeasonsArray as a side effect. If any season or
     * episode is malformed, the exception escapes before either list is stored, so both keep their
     * initial empty lists.
     */
    private ArrayList<ArrayList<Series>> parseJsonSeasons(JSONObject json) throws JSONException {
        ArrayList<ArrayList<Series>> groups = new ArrayList<>();

        ArrayList<Season> seasons = new ArrayList<>();
        JSONArray jsonSeasonsArray = json.getJSONArray("seasons");
        int numberSeason = 0;
        for (int i = 0; i < jsonSeasonsArray.length(); i++) {
            JSONObject jsonSeason = jsonSeasonsArray.getJSONObject(i);

            Season season = new Season();
            season.setPictureUrl(jsonSeason.getString("picture"));
            season.setId(jsonSeason.getInt("id"));

            // Numbers come from array position, starting at 1, not from the JSON. Three seasons
            // get 1, 2 and 3.
            season.setNumber(++numberSeason);

            seasons.add(season);
            groups.add(parseJsonSeries(jsonSeason));
        }
        setSeasonsArray(seasons);

        return groups;
    }

    /**
     * Every episode needs id, time, name_ru, rtmpstream and advertisement. One missing key aborts
     * the whole serial parse.
     */
    private ArrayList<Series> parseJsonSeries(JSONObject jsonSeason) throws JSONException {
        ArrayList<Series> seriesArray = new ArrayList<>();
        JSONArray jsonSeriesArray = jsonSeason.getJSONArray("series");
        for (int i = 0; i < jsonSeriesArray.length(); i++) {
            JSONObject jsonSeriesObject = jsonSeriesArray.getJSONObject(i);
            Series series = new Series();

            series.setId(jsonSeriesObject.getInt("id"));
            series.setTime(jsonSeriesObject.getString("time"));
            series.setName_ru(StringEscapeUtils.unescapeJava(jsonSeriesObject.getString("name_ru")));
            series.setRtmpUrl(jsonSeriesObject.getString("rtmpstream"));
            series.setAdvertisement(parseJsonSeriesAdvertisment(jsonSeriesObject));

            seriesArray.add(series);
        }

        return seriesArray;
    }

    /**
     * Only element 0 of the array is read. An empty array yields an Advertisement with nothing
     * set.
     */
    private Advertisement parseJsonSeriesAdvertisment(JSONObject json) throws JSONException {
        Advertisement advertisement = new Advertisement();

        JSONArray advert = json.getJSONArray("advertisement");
        if (advert != null && advert.length() > 0) {
            JSONObject firstAdvert = advert.getJSONObject(0);

            advertisement.setType(firstAdvert.getString("type"));
            advertisement.setHttpSrc(firstAdvert.getString("httpsrc"));
        }

        return advertisement;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setSeasonsArray(ArrayList<Season> mSeasonArray) {
        this.mSeasonsArray = mSeasonArray;
    }

    public ArrayList<Season> getSeasonsArray() {
        return mSeasonsArray;
    }

    public void setSeasons(ArrayList<ArrayList<Series>> mGroups) {
        this.mGroups = mGroups;
    }

    public ArrayList<ArrayList<Series>> getSeasons() {
        return mGroups;
    }

    public boolean isSerial() {
        return isSerial;
    }

    public void setSerial(boolean isSerial) {
        this.isSerial = isSerial;
    }

    /**
     * Created lazily so callers get an object even for serials, where parsing never sets one.
     */
    public Advertisement getAdvertisement() {
        if (advertisement == null) {
            advertisement = new Advertisement();
        }
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public int getDateBaseId() {
        return dateBaseId;
    }

    public void setDateBaseId(int dateBaseId) {
        this.dateBaseId = dateBaseId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Html.fromHtml decodes entities and drops tags. For example, "Tom &amp; Jerry" is stored as
     * "Tom & Jerry".
     */
    public void setName_ru(String name_ru) {
        this.name_ru = Html.fromHtml(name_ru).toString();
    }

    public void setName_en(String name_en) {
        this.name_en = Html.fromHtml(name_en).toString();
    }

    /**
     * Null or empty input is stored as "" without calling fromHtml. The same guard is used for
     * directed, description and fullDescription.
     */
    public void setCountry(String country) {
        if (country != null && !country.isEmpty()) {
            this.country = Html.fromHtml(country).toString();
        } else {
            this.country = "";
        }
    }

    public void setDirected(String directed) {
        if (directed != null && !directed.isEmpty()) {
            this.directed = Html.fromHtml(directed).toString();
        } else {
            this.directed = "";
        }
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }

    /**
     * Unlike country, genre has no null or empty guard before fromHtml.
     */
    public void setGenre(String genre) {
        this.genre = Html.fromHtml(genre).toString();
    }

    public void setSubgenre1(String subgenre1) {
        this.subgenre1 = subgenre1;
    }

    public void setSubgenre2(String subgenre2) {
        this.subgenre2 = subgenre2;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }

    public void setDescription(String description) {
        if (description != null && !description.isEmpty()) {
            this.description = Html.fromHtml(description).toString();
        } else {
            this.description = "";
        }
    }

    public void setFullDescription(String fullDescription) {
        if (fullDescription != null && !fullDescription.isEmpty()) {
            this.fullDescription = Html.fromHtml(fullDescription).toString();
        } else {
            this.fullDescription = "";
        }

    }

    public long getId() {
        return id;
    }

    public String getName_ru() {
        // Null and empty both become "", so callers need no null check.
        return name_ru != null && !name_ru.isEmpty() ? name_ru : "";
    }

    public String getName_en() {
        return name_en != null && !name_en.isEmpty() ? name_en : "";
    }

    public String getCountry() {
        // An empty or missing country is shown as a fixed placeholder text. getCreated does the
        // same for the creation field.
        return country != null && !country.isEmpty() ? country : "Не указана";
    }

    public String getDirected() {
        // Can return null when the field was never set, as for serials, whose parse skips
        // "directed".
        return directed;
    }

    public String getTime() {
        return time;
    }

    public String getCreated() {
        return created != null && !created.isEmpty() ? created : "Не указан";
    }

    public String getRating() {
        return rating;
    }

    /**
     * A decimal comma is accepted, so "7,5" gives 7.5. Unparseable text gives 0. A null rating, as
     * for serials, falls back to getUserRating.
     */
    public float getImdbRating() {
        float imdbRating = 0;
        try {
            String userRating = rating.replaceAll(",", ".");
            imdbRating = Float.parseFloat(userRating);
        } catch (NumberFormatException e) {
        } catch (NullPointerException e) {
            imdbRating = getUserRating();
        }

        return imdbRating;
    }

    public String getUser_rating() {
        return user_rating;
    }

    /**
     * Uses the same comma-to-dot conversion. Null or unparseable text gives 0.
     */
    public float getUserRating() {
        float rating = 0;
        try {
            String userRating = user_rating.replaceAll(",", ".");
            rating = Float.parseFloat(userRating);
        } catch (NumberFormatException | NullPointerException e) {
        }

        return rating;
    }

    public String getGenre() {
        return genre != null ? genre : "";
    }

    public String getSubgenre1() {
        return subgenre1 != null ? subgenre1 : "";
    }

    public String getSubgenre2() {
        return subgenre2 != null ? subgenre2 : "";
    }

    public String getTranslation() {
        return translation != null ? translation : "";
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    /**
     * Treats currentTime as milliseconds. Subtracting the zone's raw offset counters the
     * local-time shift that the formatter applies, so in UTC 3,725,000 ms gives "01:02:05". Values
     * of a day or more wrap around, so 90,000,000 ms gives "01:00:00".
     */
    public String getCurrentTimeFormatted() {
        Date date = new Date((getCurrentTime() - TimeZone.getDefault().getRawOffset()));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Items with the same id are equal even if every other field differs. hashCode uses the same
     * id, so the two stay consistent for hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null) {
            VideoItem videoItem = (VideoItem) obj;
            isEqual = (this.getId() == videoItem.getId());
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

    /**
     * Entries are written season by season, then episode by episode. Episodes "a" at 10 and "b" at
     * 0 give "a:::10|b:::0|". For films, the last stored string is returned unchanged.
     */
    public String getEpisodesInfo() {

        if (isSerial()) {
            // One "url:::time|" entry per episode
            mEpisodesInfo = "";
            for (ArrayList<Series> serieses : this.getSeasons()) {
                for (Series series : serieses) {
                    mEpisodesInfo += series.getRtmpUrl()+":::"+series.getCurrentTime()+"|";
                }
            }
        }

        return mEpisodesInfo ;
    }

    /**
     * Null is stored as "". For serials, an empty string resets every episode to 0. Otherwise each
     * episode whose URL appears in the string takes that time, and episodes with no entry keep
     * their previous time.
     */
    public void setEpisodesInfo(String episodesInfo) {

        mEpisodesInfo = episodesInfo == null ? "" : episodesInfo;

        if (isSerial()) {
            for (ArrayList<Series> serieses : this.getSeasons()) {
                for (Series series : serieses) {
                    if (!mEpisodesInfo.isEmpty()) {
                        String rtmpUrl = series.getRtmpUrl().replaceAll("\\\\", "").replaceAll("/", "");
                        // Pattern.quote makes the URL match literally. The digit group may be
                        // empty, and Long.parseLong then throws, which is caught and leaves the
                        // time unchanged.
                        Pattern pattern = Pattern.compile(Pattern.quote(rtmpUrl)+":::(\\d{0,})\\|");

                        episodesInfo = episodesInfo.replaceAll("\\\\", "").replaceAll("/", "");
                        Matcher m = pattern.matcher(episodesInfo);
                        if (m.find()) {

                            if (m.groupCount() == 1) {
                                String time = m.group(1);
                                try {
                                    series.setCurrentTime(Long.parseLong(time));
                                } catch (Exception e) {

                                }
                            }

                        }
                    }else {
                        series.setCurrentTime(0L);
                    }
                }
            }
        }
    }

    public String getFormattedCurrentTime() {

        Date date = new Date((getCurrentTime() - TimeZone.getDefault().getRawOffset()));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Returns a zero-based index across all seasons, in order. With seasons of 3 and 2 episodes,
     * the second episode of season 2 is 4. Films and unmatched URLs give -1. URLs are compared
     * as-is, without the stripping that setEpisodesInfo applies.
     */
    public int getSeriesNumber(String seriesUrl) {
        int seriesNumber = -1;

        if (isSerial()) {

            for (ArrayList<Series> serieses : this.getSeasons()) {
                for (Series series : serieses) {
                    ++seriesNumber;
                    
                    if (series.getRtmpUrl().equals(seriesUrl)) {
                        return seriesNumber;
                    }
                }                
            }
        }

        return -1;
    }

    public String getLastEpisode() {
        return mLastEpisode;
    }

    /**
     * The URL is stored as given. Null clears currentSeries. For serials, the first episode with
     * an equal URL becomes current. A URL that matches no episode, or a call on a film, leaves
     * currentSeries unchanged.
     */
    public void setLastEpisode(String seriesUrl) {
        this.mLastEpisode = seriesUrl;

        if (mLastEpisode == null) {
            currentSeries = null;
        } else if (isSerial()) {

            outer:for (ArrayList<Series> serieses : this.getSeasons()) {
                for (Series series : serieses) {

                    if (mLastEpisode != null && mLastEpisode.equals(series.getRtmpUrl())) {
                        currentSeries = series;
                        break outer;
                    }
                }                
            }
        }
    }

    public Series getCurrentSeries() {
        return currentSeries;
    }

    /**
     * Returns the episode that follows the matching one in flat order, crossing into the next
     * season when needed. For example, after the last episode of season 1 it returns the first of
     * season 2. A match on the final episode, no match, or a film gives null.
     */
    public Series getNextSeries(String mVideoUrl) {
        Series nextSeries = null;

        if (isSerial) {
            boolean isNecessarySeriesFound = false;
            outer:for (ArrayList<Series> serieses : this.getSeasons()) {
                for (Series series : serieses) {

                    if (series.getRtmpUrl().equals(mVideoUrl)) {
                        isNecessarySeriesFound = true;
                        continue;
                    }

                    if (isNecessarySeriesFound) {
                        nextSeries = series;
                        break outer;
                    }
                }
            }
        }

        return nextSeries;
    }

    /**
     * Keeps mLastEpisode in step with the new episode. Passing null leaves mLastEpisode as it was.
     */
    public void setCurrentSeries(Series currentSeries) {
        this.currentSeries = currentSeries;

        if (this.currentSeries != null) {
            mLastEpisode = this.currentSeries.getRtmpUrl();
        }
    }
        
}
