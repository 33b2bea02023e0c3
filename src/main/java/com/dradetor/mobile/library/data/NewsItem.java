/*
 * Mutable holder for one list entry's date, title, URL and message, each a string stored and
 * returned exactly as set, with no parsing, trimming or checks. The date stays text in whatever
 * format the caller gave, and any field never set reads back null.
 */
package com.dradetor.mobile.library.data;

/**
 * One entry of the news, health-education or health-check lists.
 */
public class NewsItem {
    private String dateString;
    private String title;
    private String urlString;
    private String message;

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
