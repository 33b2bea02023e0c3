/*
 * Loads a health-check list of dated, titled links for the callback activity passed in as the
 * Context. It reads a JSON array from a file under the app's files/doctor folder or, when that
 * file is missing, downloads it from storage and caches it there. startToGetHealchCHeckList picks
 * the path, and both paths end with reloadData filling hCheckList and a callback carrying a
 * CommandPool code, so callers should read gethCheckList only after the finish code arrives. The
 * Context must implement CommonFunctionCallBackActivity, because the constructor and each start
 * call cast it. isGetInternetData records whether the list came from the network rather than the
 * cache.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetHealthCheckList {

    private Context context;
    private boolean isBack;
    CommonFunctionCallBackActivity parentFunction;
    private ArrayList<NewsItem> hCheckList;
    private String nowhCheckFileName;
    private boolean isGetInternetData;


    public GetHealthCheckList(Context context) {
        this.context = context;
        parentFunction = (CommonFunctionCallBackActivity)context;
        hCheckList = new ArrayList<NewsItem>();
        setGetInternetData(false);
    }

    public void startToGetHealchCHeckList(Context context, boolean isBack, String fileName) {
        this.context = context;
        parentFunction = (CommonFunctionCallBackActivity)context;
        // The list is cleared before either path runs, so a repeat call replaces the earlier
        // entries instead of appending to them.
        hCheckList.clear();
        this.isBack = isBack;
        // The name is kept in a field because the download task builds its URL and its cache path
        // from it after this method has returned.
        nowhCheckFileName = fileName;
        // For example, fileName "a.json" reads files/doctor/a.json under getFilesDir().
        String txtFilePath = context.getFilesDir()+"/doctor/" + fileName;
        File memoFile = new File(txtFilePath);
        StringBuilder sb = new StringBuilder();
        // Use the cached copy when present, otherwise download it
        if (memoFile.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(memoFile));
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
                br.close();
            } catch (IOException exp) {
            }
            // A read error is swallowed, so whatever lines were read before it, possibly none, are
            // still parsed. An empty string makes reloadData send the JSON error code, and the
            // finish code below still fires after it.
            reloadData(sb.toString());
            parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Finish);
        } else {
            // Nothing is reported here when there is no file; the task sends the success or
            // failure code later.
            new GetHealthCheckList.GetHealthCheckListTable().execute();
        }
    }

    /**
     * Only an HTTP 200 caches, parses and reports 1025. Any other status, as when the network is
     * down, and an exception report 10251.
     */
    private class GetHealthCheckListTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://storage.example/team/hospital/"+nowhCheckFileName);
            params.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.get(params);
                if (tr.getResponseCode()==200) {
                    StringBuilder sb = new StringBuilder();
                    // A trailing newline is added because the cache reader adds one after each
                    // line, so both paths hand reloadData the same kind of text.
                    sb.append(tr.getResponseMessage());
                    sb.append("\n");
                    // The cache is written before parsing, so a body that later fails JSON parsing
                    // is still stored and will be read from disk on the next call.
                    saveIt(nowhCheckFileName, sb.toString());
                    // This flag is set before the posted Runnable runs, so isGetInternetData can
                    // return true while hCheckList is still empty.
                    isGetInternetData = true;
                    // The list is filled and reported on the main thread, where it is shown.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            reloadData(sb.toString());
                            parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Finish);
                        }
                    });
                } else {
                    // Failure codes are sent from inside doInBackground itself, not through the
                    // main-looper post that the success path uses.
                    parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Fail_NetworkError);
                }
            } catch (Exception exp) {
                parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Fail_NetworkError);
            }
            return null;
        }
    }



    /**
     * Parses a JSON array of objects with Date, Title and Url string fields into NewsItems with
     * empty messages, appending them to hCheckList without clearing it. A missing field or
     * malformed text stops the loop at that point, keeps the items already added, and sends the
     * JSON error code; callers still send their own finish code afterwards.
     */
    public void reloadData(String txt) {
        try {

            JSONTokener stringTokener = new JSONTokener(txt);
            JSONArray jArray = new JSONArray(stringTokener);
            for (int index = 0; index < jArray.length(); index++) {
                JSONObject jobj = jArray.getJSONObject(index);
                NewsItem nItem=new NewsItem();
                nItem.setDateString(jobj.getString("Date"));
                nItem.setTitle(jobj.getString("Title"));
                nItem.setUrlString(jobj.getString("Url"));
                nItem.setMessage("");
                hCheckList.add(nItem);
            }
        } catch (Exception exp) {
            parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Fail_JsonError);
        }
    }

    /**
     * Writes content to files/doctor/<fileName>, replacing any earlier file; mkdir creates only
     * that last folder, which is enough because getFilesDir() already exists. An IOException sends
     * the disk error code but is not rethrown, so the download path still parses the text and
     * reports finish.
     */
    public void saveIt(String fileName, String content) {
        try {
            File dir = new File(context.getFilesDir()+"/doctor" );
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            String txtFilePath = context.getFilesDir()+ "/doctor/" + fileName;
            File memoFile = new File(txtFilePath);
            FileWriter fr = new FileWriter(memoFile);
            fr.append(content);
            fr.flush();
            fr.close();
            nslog("Save it");
        } catch (IOException e) {
            parentFunction.callBackFunction(CommandPool.isGetHealthCheckList_Fail_DiskError);
        }
    }

    public void nslog(String msg) {
        if (msg!=null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    }

    public CommonFunctionCallBackActivity getParentFunction() {
        return parentFunction;
    }

    public void setParentFunction(CommonFunctionCallBackActivity parentFunction) {
        this.parentFunction = parentFunction;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps parentFunction in step with the context, so the new Context must implement
     * CommonFunctionCallBackActivity.
     */
    public void setContext(Context context) {
        this.context = context;
        parentFunction = (CommonFunctionCallBackActivity)context;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public ArrayList<NewsItem> gethCheckList() {
        return hCheckList;
    }

    public void sethCheckList(ArrayList<NewsItem> hCheckList) {
        this.hCheckList = hCheckList;
    }

}
