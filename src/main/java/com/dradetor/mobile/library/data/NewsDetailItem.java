package com.dradetor.mobile.library.data;

/**
 * The article that HealthDetail shows.
 */
public class NewsDetailItem {
}
