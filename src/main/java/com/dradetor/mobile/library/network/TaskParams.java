/*
 * Mutable description of one request: URL, integer tag, header and form-parameter maps, and a
 * charset name. The constructor gives every field except Tag (which starts at 0) a usable default,
 * so callers can put entries into the maps straight away.
 */
package com.dradetor.mobile.library.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for NetworkHelper: its URL, headers, form parameters and charset.
 */
public class TaskParams {
    private String UrlString;
    private int Tag;
    private Map<String, String> Header;
    private Map<String, String> Params;
    private String CharsetString;

    public TaskParams() {
        UrlString = "";
        Header = new HashMap<String, String>();
        Params = new HashMap<String, String>();
        // No setter exists for the charset, so it stays utf-8.
        CharsetString = "utf-8";
    }

    public String getUrlString() {
        return UrlString;
    }

    public void setUrlString(String urlString) {
        UrlString = urlString;
    }

    public int getTag() {
        return Tag;
    }

    public void setTag(int tag) {
        Tag = tag;
    }

    /**
     * Returns the live map; callers add headers by putting into it.
     */
    public Map<String, String> getHeader() {
        return Header;
    }

    public Map<String, String> getParams() {
        return Params;
    }

    /**
     * Replaces the whole map, dropping entries added earlier through getParams; the caller's map
     * object itself is stored.
     */
    public void setParams(HashMap<String, String> params) {
        Params = params;
    }

    public String getCharsetString() {
        return CharsetString;
    }
}
