/*
 * Holds an advertisement's kind and source URL, both set through setters after the no-argument
 * constructor. It classifies the kind as banner or clip by exact string match.
 */
package ru.elrivo.tv.five.online.item;

public class Advertisement {

    /**
     * Both fields start as empty strings, so isBanner and isClip return false before setType is
     * called. Passing null to setType would make both of them throw.
     */
    private String type = "";
    private String httpSrc = "";

    public Advertisement(){
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The match is case-sensitive, so "Banner" counts as neither a banner nor a clip.
     */
    public boolean isBanner(){
        return type.equals("banner") ? true : false;
    }

    public boolean isClip(){
        return type.equals("clip") ? true : false;
    }

    public void setHttpSrc(String httpSrc) {
        this.httpSrc = httpSrc;
    }

    public String getType() {
        return type;
    }

    public String getHttpSrc() {
        return httpSrc;
    }

    @Override
    public String toString() {
        return "Advertisement{" +
                "type='" + type + '\'' +
                ", httpSrc='" + httpSrc + '\'' +
                '}';
    }
}
