/*
 * Fetches the hospital's news category page, scrapes its news table into NewsItems ordered newest
 * first, and notifies the callback activity with a CommandPool code. startGetNewsList empties
 * newsList, rebinds the activity from its Context argument, and starts a background task. Callers
 * should read getNewsList only after the finish code. isGetNewsList becomes true only once a page
 * has parsed without throwing, and setNewsList swaps in a different list object that later runs
 * then fill.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetNewsList {
    private Context context;
    CommonFunctionCallBackActivity parentFunction;
    private ArrayList<NewsItem> newsList;
    private String detalUrlString;
    private boolean isGetNewsList;
    private int totalPage;
    private int nowPage;
    private String detailItemUrlString;

    public GetNewsList(Context context) {
        this.context = context;
        isGetNewsList = false;
        // The Context has to implement CommonFunctionCallBackActivity for this cast to succeed.
        parentFunction = (CommonFunctionCallBackActivity)context;
        newsList = new ArrayList<NewsItem>();
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    public void setNewsList(ArrayList<NewsItem> newsList) {
        this.newsList = newsList;
    }

    public boolean isGetNewsList() {
        return isGetNewsList;
    }
    public void setGetNewsList(boolean getNewsList) {
        isGetNewsList = getNewsList;
    }

    public void startGetNewsList(Context context) {
        newsList.clear();
        parentFunction = (CommonFunctionCallBackActivity)context;
        new StartGetNewPageCount().execute();
    }

    private class StartGetNewPageCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://hospital.example/category/news1/");
            params.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.get(params);
                if (tr.getResponseCode()==200) {
                    // Clearing again just before parsing keeps rows from repeated runs from piling
                    // up.
                    newsList.clear();
                    parseNews(tr.getResponseMessage());
                    isGetNewsList = true;
                    parentFunction.callBackFunction(CommandPool.isGetNewsList_Finish);
                }else {
                    parentFunction.callBackFunction(CommandPool.isGetNewsList_Fail_NetworkError);
                }
            }catch (Exception exp) {
                nslog(exp.getMessage());
                // Exceptions from the request or from parseNews, such as a page lacking the table
                // marker, send the unknown-failure code, not the network one.
                parentFunction.callBackFunction(CommandPool.isGetNewsList_Fail_unknow);
            }
            return null;
        }
    }

    /**
     * Keeps only the text between the table with class at-depart-news-list at-post-list and the
     * following closing table tag, then splits it on <tr>. Piece 0, which comes before the first
     * row, is skipped, as is any row without a <td>. A page without the marker makes the index-1
     * access throw out of this method.
     */
    public void parseNews(String retString) {
        String[] cleanStringArray = retString.split("\\<table class='at-depart-news-list at-post-list'\\>");
        retString = cleanStringArray[1];
        String cleanString = retString.split("\\</table\\>")[0];
        String[] newArray = cleanString.split("\\<tr\\>");
        for (int index=1;index<newArray.length;index++) {
            if (newArray[index].contains("<td>")) {
                NewsItem nItem = new NewsItem();
                // Each row takes its date from the first td cell, its title from the first
                // title='...' and its url from the first href='...'; a row lacking a single-quoted
                // attribute throws.
                String dateStr = newArray[index].split("\\<td\\>")[1].split("\\</td\\>")[0];
                nItem.setDateString(dateStr);
                String titleStr = newArray[index].split("title='")[1].split("'")[0];
                nItem.setTitle(titleStr);
                String urlStr = newArray[index].split("href='")[1].split("'")[0];
                nItem.setUrlString(urlStr);
                newsList.add(nItem);
            }
        }
        // Newest first
        Collections.sort(newsList, new Comparator<NewsItem>() {

            @Override
            public int compare(NewsItem arg0, NewsItem arg1) {
                // Swapping the arguments gives descending string order, which matches newest-first
                // only if all date strings share one year-first, zero-padded format.
                return arg1.getDateString().compareToIgnoreCase(arg0.getDateString());
            }
        });
    }

    private String cleanXml(String xmlString) {
        return xmlString.split("<!\\[CDATA\\[")[1].split("\\]")[0];
    }

    public void nslog(String msg) {
        if (msg!=null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public String getDetailItemUrlString() {
        return detailItemUrlString;
    }

    public void setParentFunction(CommonFunctionCallBackActivity parentFunction) {
        this.parentFunction = parentFunction;
    }
}
