package com.dradetor.mobile.library.his.data;

/**
 * One item of informationAPI: iType "Creg" or "Cinfo", its HTML content and its status.
 */
public class InformationItem {
    private String iType;
    private String iContent;
    private String apiStatus;

    public String getiType() {
        return iType;
    }

    public String getiContent() {
        return iContent;
    }

    public void setiContent(String iContent) {
        this.iContent = iContent;
    }

    public String getApiStatus() {
        return apiStatus;
    }
}
