/*
 * Wraps a link string and parses its scheme, host and query values by hand on each call, so opaque
 * or unusual links still give answers. getScheme decides where the scheme ends, and afterScheme
 * and getHost build on it. getQuery and the shared queryValue, which NetworkUtilities also calls,
 * find decoded parameter values. A null string is accepted and yields null or empty results.
 */
package com.belravel.common.android.util;

import java.io.Serializable;

/**
 * A link as text, with its parts read off on demand. Any scheme parses (opaque ones such as
 * "fish:?fishid=1" too). The app's own links use {@link #SCHEME}, e.g. "yinz://cardlist?path=/x".
 */
public class YCUrl implements Serializable {
    public static final String SCHEME = "yinz";

    private final String url;

    public YCUrl(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public String toString() {
        return String.valueOf(url);
    }

    public boolean isYCLink() {
        return SCHEME.equalsIgnoreCase(getScheme());
    }

    /** The part before the first ':', lower-cased, or null when there is none. */
    public String getScheme() {
        int colon = url == null ? -1 : url.indexOf(':');
        int stop = firstOf(url, "/?#");
        // A colon counts only when it is not first and comes before any '/', '?' or '#'. So
        // "fish:?fishid=1" gives "fish", while "/a:b" gives null because the '/' at 0 comes first.
        return colon <= 0 || colon > stop ? null : url.substring(0, colon).toLowerCase();
    }

    /** The authority of a "scheme://host/path" link, lower-cased; "" when there is none. */
    public String getHost() {
        String rest = afterScheme();
        if (!rest.startsWith("//")) {
            return "";
        }
        rest = rest.substring(2);
        return rest.substring(0, firstOf(rest, "/?#")).toLowerCase();
    }

    public String getQueryParameter(String name) {
        return queryValue(getQuery(), name, false);
    }

    public String getQueryParameterIgnoreCase(String name) {
        return queryValue(getQuery(), name, true);
    }

    private String getQuery() {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        // The query runs from the first '?' to the first '#' after it, so "a?b=1#c" gives "b=1".
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        return hash < 0 ? query : query.substring(0, hash);
    }

    private String afterScheme() {
        if (url == null) {
            return "";
        }
        // With no scheme the whole string is kept, so a "//host" link still gets a host.
        return getScheme() == null ? url : url.substring(url.indexOf(':') + 1);
    }

    private static int firstOf(String text, String chars) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        // With no match the length is returned, so substring(0, result) keeps the whole text.
        return text.length();
    }

    static String queryValue(String query, String name, boolean ignoreCase) {
        if (query == null || name == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Key and value are decoded separately, and a decode failure keeps the raw text.
            String key = NetworkUtilities.decode(eq < 0 ? pair : pair.substring(0, eq));
            if (ignoreCase ? key.equalsIgnoreCase(name) : key.equals(name)) {
                // The first match wins. A key with no '=' gives "", so for "a=1&flag", asking for
                // "flag" returns "" and asking for "x" returns null.
                return eq < 0 ? "" : NetworkUtilities.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }
}
