/*
 * Plain data holder in two groups. The listing fields (name, package, version, description, price,
 * links and picture URL) are set one by one through setters, and the screen fields hold what the
 * about screen tracks while the item is shown. Nothing is checked or derived: each getter returns
 * the value last set, or null or 0 before any set.
 */
package ru.elrivo.tv.five.online.item;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * One of our applications as listed in apps.txt, plus what the about screen keeps while showing
 * it: the loaded icon, the download states and the download progress.
 */
public class OurProduct {

    private int id;
    private String appName;
    private String packageName;
    private String version;
    private String description;
    /**
     * Price is kept as display text, not as a number, so no arithmetic is done on it.
     */
    private String price;
    private String urlApp;
    /**
     * The direct download link and the market link are stored separately, and either may be null.
     */
    private String urlAppMarket;
    private String urlPicture;
    /**
     * Null until the icon has been loaded once.
     */
    private Drawable drawable;
    /**
     * Two independent states of the same type: the general state and the download state change
     * separately through their own setters.
     */
    private OurProductState state;
    private OurProductState downloadState;
    private ProgressBar progressBar;
    /**
     * The setter accepts any int with no clamping, so any range is up to the code that sets it.
     */
    private int progress;
    /**
     * Held as an int, so it cannot exceed Integer.MAX_VALUE in whatever unit is stored.
     */
    private int fileSize;

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrlApp() {
        return urlApp;
    }

    public void setUrlApp(String urlApp) {
        this.urlApp = urlApp;
    }

    public String getUrlAppMarket() {
        return urlAppMarket;
    }

    public void setUrlAppMarket(String urlAppMarket) {
        this.urlAppMarket = urlAppMarket;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setState(OurProductState state) {
        this.state = state;
    }

    public void setDownloadState(OurProductState downloadState) {
        this.downloadState = downloadState;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
