package ru.elrivo.tv.five.online.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes the words typed for a search safe to put between the "-|" and "|-" markers of a search
 * URL: they are percent-encoded as UTF-8, with spaces as "%20" (the way KinoDomApis encodes its
 * search words), so neither the markers nor "&" can appear inside the value.
 */
public class SearchKeywordsConverter {

    /**
     * For example "star wars" gives "star%20wars", and "д" gives "%D0%B4".
     */
    public static String getConvertedKeywordForSearch(String keyword) {
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so this replacement
            // touches only spaces.
            return URLEncoder.encode(keyword, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so falling back to the raw keyword stays unreached.
            LoggerUtils.e("getConvertedKeywordForSearch: " + e.getMessage());
            return keyword;
        }
    }
}
