/*
 * Holds a dynamic token with start and end time strings, all read through getters.
 */
package com.dradetor.mobile.library.his.data;

public class HISTokenItem {
    private String DynamicToken;
    private String StartTime;
    private String EndTime;

    /**
     * Starts every field as an empty string, so the getters return "" rather than null until
     * something else assigns a value.
     */
    public HISTokenItem() {
        DynamicToken = "";
        StartTime = "";
        EndTime = "";
    }

    public String getDynamicToken() {
        return DynamicToken;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }
}
