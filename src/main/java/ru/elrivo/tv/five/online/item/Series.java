/*
 * Holds one episode's id, name_ru title, time text, HTTP and RTMP stream URLs, an optional
 * Advertisement and a playback position. The position is read as milliseconds and can be formatted
 * as a clock string.
 */
package ru.elrivo.tv.five.online.item;

import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Series {

    private long id;
    private String name_ru;
    private String time;
    /**
     * httpUrl starts empty, while rtmpUrl and advertisement start null.
     */
    private String httpUrl = "";
    private String rtmpUrl;
    private Advertisement advertisement;
    private long currentTime = 0;

    public Series(){
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setRtmpUrl(String rtmpUrl){
        this.rtmpUrl = rtmpUrl;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setName_ru(String name_ru) {
        // HTML is converted to plain text when stored, so "Tom &amp; Jerry" is kept as "Tom &
        // Jerry". This relies on the Android framework.
        this.name_ru = Html.fromHtml(name_ru).toString();
    }

    public String getName_ru() {
        return name_ru;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public String getFormattedCurrentTime(){
        // The date is formatted in the default zone, and subtracting that zone's raw offset
        // cancels the shift so the output reads as elapsed time. For example, 3,725,000 ms gives
        // 01:02:05. Hours run 00 to 23, so 25 hours shows as 01.
        Date date = new Date(getCurrentTime() - TimeZone.getDefault().getRawOffset());
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(date);
    }
}
