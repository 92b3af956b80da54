/*
 * Value holder for a search suggestion: a video name, an English name and a year, with toString
 * giving the display text.
 */
package ru.elrivo.tv.five.online.item;

public class AutoCompleteItem {

    public AutoCompleteItem() {
    }

    private String videoName = "";
    private String enVideoName = "";
    private String year = "";

    public String getEnVideoName() {
        return enVideoName;
    }

    public void setEnVideoName(String enVideoName) {
        this.enVideoName = enVideoName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getYear() {
        // The year is lowercased and trimmed when read, not when stored, so " 2010 " is kept as
        // given and returned as "2010".
        return year.toLowerCase().trim();
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        // Uses the raw stored year, so a year set as " 2010" shows as "Name |  2010" here.
        return videoName + " | " + year;
    }
}
