/*
 * Loads a list of questionnaires, each with a name, two image names and a URL, from a JSON array
 * cached in a doctor folder under the app's files directory. It downloads and caches the array
 * when the file is missing or will not parse. startToGetSurveryList chooses between the cached
 * file and GetSurveyListTable; both paths hand the text to reloadData, which fills qCheckList.
 * Progress is reported to the current CommonFunctionCallBackActivity with CommandPool codes.
 * nowhCheckFileName, set by the start call, names both the cache file and the download's last path
 * segment, so it must be set before reloadData or the task runs.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.Questionaire;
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

public class GetSurveryList {
    private boolean isGetInternetData;
    private boolean isBack;
    CommonFunctionCallBackActivity parentFunction;
    private ArrayList<Questionaire> qCheckList;
    /**
     * Set by startToGetSurveryList; used both as the cache file name and as the name appended to
     * the download address.
     */
    private String nowhCheckFileName;
    /**
     * Allows one automatic re-download per instance after a parse failure; once false, later parse
     * failures only delete the cache.
     */
    private boolean downloadOnes = true;
    private Context context;

    public GetSurveryList(Context context) {
        this.context = context;
        // The context must implement CommonFunctionCallBackActivity, or this cast throws
        // ClassCastException.
        parentFunction = (CommonFunctionCallBackActivity) context;
        qCheckList = new ArrayList<Questionaire>();
        setGetInternetData(false);
    }

    /**
     * Rebinds to the given context, which must implement CommonFunctionCallBackActivity. With a
     * cached file that parses the result is reported at once with isGetSurveryList_Finish; otherwise
     * it follows a download.
     */
    public void startToGetSurveryList(Context context, boolean isBack, String fileName) {
        this.context = context;
        parentFunction = (CommonFunctionCallBackActivity) context;

        // The list is cleared here rather than in reloadData, which only appends.
        qCheckList.clear();
        this.isBack = isBack;
        nowhCheckFileName = fileName;
        StringBuilder stringBuilder = new StringBuilder();
        File qFile = new File
                (context.getFilesDir() + "/doctor/" + fileName);
        if (qFile.exists()) {
            try {
                BufferedReader bufferedReader;
                bufferedReader = new BufferedReader(new FileReader(qFile));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append('\n');
                }
                bufferedReader.close();
            } catch (IOException e) {

            }
            reloadData(stringBuilder.toString());
            // A list that did not parse has been deleted and reported already.
            if (qFile.exists())
                parentFunction.callBackFunction(CommandPool.isGetSurveryList_Finish);
        } else {
            new GetSurveyListTable().execute();
        }

    }

    public void reloadData(String inputString) {
        try {
            JSONTokener jsonTokener = new JSONTokener(inputString);
            JSONArray jsonArray = new JSONArray(jsonTokener);
            // Each element must be an object with string fields name, image_normal,
            // image_highlight and url; a missing field throws JSONException, and items added
            // before it stay in qCheckList.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Questionaire questionaire = new Questionaire();

                questionaire.setName(jsonObject.getString("name"));
                questionaire.setImage_normal(jsonObject.getString("image_normal"));
                questionaire.setImage_highlight(jsonObject.getString("image_highlight"));
                questionaire.setUrlString(jsonObject.getString("url"));
                questionaire.checkImage(context);
                qCheckList.add(questionaire);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            parentFunction.callBackFunction(CommandPool.isGetSurveryList_Fail_JsonError);
            File file = new File(context.getFilesDir() + "/doctor/" + nowhCheckFileName);
            if (file.exists()) {
                file.delete();
            }
            // Worked case: a corrupt cache is deleted and one download starts with the flag now
            // false; if that download is also bad, its file is deleted again and no further
            // request is made.
            if (downloadOnes) {
                downloadOnes = false;
                new GetSurveyListTable().execute();
            }

        }
    }

    public void saveIt(String keyString, String inputString) {
        try {
            // mkdir creates just this one folder level under the files directory.
            File dir = new File(context.getFilesDir() + "/doctor");
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            File file = new File(context.getFilesDir() + "/doctor/" + keyString);
            // FileWriter replaces any existing file of the same name.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(inputString);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            // A write failure is reported as a disk error, but the download path still goes on to
            // parse the response.
            parentFunction.callBackFunction(CommandPool.isGetSurveryList_Fail_DiskError);
        }

    }

    public void nslog(String s) {
        if (s != null) {
            Log.d(this.getClass().getSimpleName(), s);
        }
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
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
     * Also rebinds the callback, so the new context must implement CommonFunctionCallBackActivity.
     */
    public void setContext(Context context) {
        this.context = context;
        parentFunction = (CommonFunctionCallBackActivity) context;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public ArrayList<Questionaire> getqCheckList() {
        return qCheckList;
    }

    public void setqCheckList(ArrayList<Questionaire> qCheckList) {
        this.qCheckList = qCheckList;
    }

    private class GetSurveyListTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            TaskParams taskParams = new TaskParams();
            // The file name is appended to the base address as given, without encoding.
            taskParams.setUrlString("https://storage.example/team/list/" + nowhCheckFileName);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    StringBuilder content = new StringBuilder();
                    content.append(taskReturn.getResponseMessage());
                    // A trailing newline is added, as the line-by-line reader also ends each line
                    // with one.
                    content.append("\n");
                    saveIt(nowhCheckFileName, content.toString());
                    // isGetInternetData becomes true once a 200 response has been saved, before
                    // the JSON is parsed.
                    isGetInternetData = true;
                    reloadData(content.toString());
                    parentFunction.callBackFunction(CommandPool.isGetSurveryList_Finish);

                } else {
                    parentFunction.callBackFunction(CommandPool.isGetSurveryList_Fail_NetworkError);
                }
            } catch (Exception ex) {
                // A network exception, like a non-200 response, is reported as 10261.
                parentFunction.callBackFunction(CommandPool.isGetSurveryList_Fail_NetworkError);
            }
            return null;
        }
    }
}
