package com.vellaren.myindomaret.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells an HTML page (a proxy or server error page) from the JSON the services expect.
 */
public class DetectHtml {

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static boolean isHtml(String text) {
        if (text == null) {
            return false;
        }
        String start = text.trim().toLowerCase();
        return start.startsWith("<!doctype html") || start.startsWith("<html") || start.contains("<body");
    }

    /**
     * The page's title, or "" when it has none.
     */
    public static String getHtmlTitle(String html) {
        Matcher matcher = TITLE.matcher(html);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
