/*
 * Holds an update's download URL and version, and sorts the URL into a source category. Setting
 * the URL recomputes the category at once, so getResourceInfo always matches the last URL set;
 * before any URL is set it reports UNKNOWN_RES.
 */
package ru.elrivo.tv.five.online.item;

public class UpdateProduct {

    public enum Resource {
        MARKET_RES, TV5_RES, UNKNOWN_RES
    }

    private String applicationUrl;
    private String applicationVersion;
    private Resource resource = Resource.UNKNOWN_RES;

    public String getApplicationUrl() {
        return applicationUrl;
    }

    public Resource getResourceInfo() {
        return resource;
    }

    public void setResourceInfo() {
        // A null URL gives UNKNOWN_RES, a URL containing "5tv5" anywhere gives TV5_RES, and any
        // other non-null URL, including an empty one, gives MARKET_RES.
        if (applicationUrl != null && !applicationUrl.contains("5tv5")) {
            resource = Resource.MARKET_RES;
        } else if (applicationUrl != null && applicationUrl.contains("5tv5")) {
            resource = Resource.TV5_RES;
        } else {
            resource = Resource.UNKNOWN_RES;
        }
    }

    public void setApplicationUrl(String applicationUrl) {
        this.applicationUrl = applicationUrl;

        setResourceInfo();
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
