package com.beldanex.fans.basic.util;

/**
 * Page names taken from H5 urls.
 */
public class PageNameUtil {

    /**
     * The url as host and page file: scheme, query, fragment and the folders between are dropped,
     * so "https://host/www/index.html?tab=calendar" gives "host/index.html". A null url gives "".
     */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        String page = url;
        int end = indexOfAny(page, '?', '#');
        if (end >= 0) {
            page = page.substring(0, end);
        }
        int scheme = page.indexOf("://");
        if (scheme >= 0) {
            page = page.substring(scheme + 3);
        }
        int firstSlash = page.indexOf('/');
        int lastSlash = page.lastIndexOf('/');
        if (firstSlash >= 0 && lastSlash > firstSlash) {
            page = page.substring(0, firstSlash) + page.substring(lastSlash);
        }
        return page;
    }

    /**
     * The page's url without its query and fragment, so "https://host/p/index.html?tab=1" gives
     * "https://host/p/index.html". A null url gives "".
     */
    public static String getPageName(String url) {
        if (url == null) {
            return "";
        }
        int end = indexOfAny(url, '?', '#');
        return end >= 0 ? url.substring(0, end) : url;
    }

    /** The number the text holds, or the fallback when it holds none. */
    public static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        return i < 0 ? j : (j < 0 ? i : Math.min(i, j));
    }
}
