/*
 * Keeps the hospital memo file, files/doctor/memo.txt, in step with its copy on storage and parses
 * it into memo texts by key and doctor rows grouped by department. startToGetTeamList downloads
 * the file on a background task. ckeckMemoAndWrite checks the text first, and only then does
 * saveIt overwrite the local file, which triggers readMemoAndTeam to rebuild every map and list.
 * readMemoAndTeam can also be called alone to load whatever file is already on disk. The download
 * path sends no callback, so readers see new data only by calling the getters again.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.TeamItem;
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
import java.util.HashMap;

public class GetMemoList {

    private Context context;
    CommonFunctionCallBack parentFunction;
    private HashMap<String, String> memoMap;
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    private HashMap<String, TeamItem> docList;
    private ArrayList<String> deptList;

    public GetMemoList(Context context) {
        setContext(context);
        // The Context must implement CommonFunctionCallBack, or this cast throws.
        parentFunction = (CommonFunctionCallBack)context;
        memoMap = new HashMap<String, String>();
        docListByDept = new HashMap<String, ArrayList<TeamItem>>();
        docList = new HashMap<String, TeamItem>();
        deptList = new ArrayList<String>();
    }

    public void startToGetTeamList(boolean check) {
        new GetTeamListTable().execute();
    }

    private class GetTeamListTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString("https://storage.example/team/hospital/doctor/memo.txt");
            params.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.get(params);
                // A non-200 response or an exception only gets logged, leaving the local file and
                // the parsed data as they were.
                if (tr.getResponseCode()==200) {
                    ckeckMemoAndWrite(tr.getResponseMessage());
                }
            }catch (Exception exp) {
                nslog(exp.getLocalizedMessage());
            }
            return null;
        }
    }


    /**
     * Overwrites memo.txt and reparses it at once. The doctor folder is not created here, so a
     * write before that folder exists fails with an IOException that is only printed.
     */
    public void saveIt(String content) {
        try {
            String txtFilePath = context.getFilesDir() + "/doctor/memo.txt";
            File memoFile = new File(txtFilePath);
            FileWriter fr = new FileWriter(memoFile);
            fr.append(content);
            fr.flush();
            fr.close();
            readMemoAndTeam();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown key.
     */
    public String getMemo(String memoKey) {
        return memoMap.get(memoKey);
    }

    /**
     * Returns null when no row named that department.
     */
    public ArrayList<TeamItem> getTeam(String deptKey) {
        return docListByDept.get(deptKey);
    }

    // Saves the memo only if all required keys exist and every memo line is key@value
    public void ckeckMemoAndWrite(String content) {
        boolean isFileOK=true;
        // A key counts as present if it appears anywhere in the text, even inside another line.
        String[] checkKey = {"registerOn","registerOff","timetable","bookingphone","floor"};
        for (String chk:checkKey) {
            if (content.indexOf(chk)==-1) {
                isFileOK = false;
            }
        }
        if (isFileOK) {
            // Every % becomes a tab before the line check and before saving, so the stored file
            // already holds tabs.
            content=content.replaceAll("%","\t");
            String[] lines = content.split("\n");
            for (String line:lines) {
                // Lines of three characters or fewer, such as blank ones, skip the @ check.
                if (line.length()>3) {
                    // Checking stops at the first line that contains teamlist, so the doctor rows
                    // below it are never checked; readMemoAndTeam, however, needs that line to be
                    // exactly teamlist.
                    if (line.indexOf("teamlist") != -1) {
                        break;
                    }
                    if (line.indexOf("@") == -1) {
                        isFileOK = false;
                    }
                }
            }
        }else {
            nslog("Some file not in file. stop sync");
        }
        if (isFileOK) {
            saveIt(content);
        }
    }

    /**
     * Clears all four collections first, so a missing file leaves them empty and a read error
     * leaves them only partly filled, never holding old data.
     */
    public void readMemoAndTeam() {
        memoMap.clear();
        docListByDept.clear();
        docList.clear();
        deptList.clear();
        String txtFilePath = context.getFilesDir()+"/doctor/memo.txt";
        File memoFile = new File(txtFilePath);
        boolean inTeamList = false;
        if (memoFile.exists()) {
            memoMap.clear();
            try {
                BufferedReader br = new BufferedReader(new FileReader(memoFile));
                String line;

                // Lines before "teamlist" are key@value memos, lines after it are comma-separated doctor rows
                while ((line = br.readLine()) != null) {
                    if (line.equals("teamlist")) {
                        inTeamList=true;
                    }else {
                        if (inTeamList) {
                            String[] rowResult = line.split(",");
                            if (rowResult.length>=10) {
                                try {
                                    // Columns used are 0 id, 1 picture, 3 name, 4 title, 7
                                    // department, 8 experience, 9 education and 10 speciality; the
                                    // others are ignored.
                                    TeamItem docItem = new TeamItem();
                                    docItem.setDocID(rowResult[0]);
                                    docItem.setPictureID(rowResult[1]);
                                    docItem.setDeptName(rowResult[7]);
                                    docItem.setTitle(rowResult[4]);
                                    docItem.setDocName(rowResult[3]);
                                    docItem.setEducation(rowResult[9]);
                                    docItem.setExperience(rowResult[8]);
                                    // A row with no field 10 throws here, and the catch below
                                    // drops it before anything is stored.
                                    docItem.setSpeciality(rowResult[10]);
                                    docItem.setEducationShown(false);
                                    docItem.setExperienceShown(false);
                                    docItem.setSpecialityShown(false);
                                    // docList is keyed by name, so a later row with the same name
                                    // replaces the earlier one there, while both rows stay in
                                    // their department lists.
                                    docList.put(docItem.getDocName(), docItem);
                                    ArrayList<TeamItem> teamListTmp = docListByDept.get(docItem.getDeptName());
                                    if (teamListTmp == null) {
                                        teamListTmp = new ArrayList<TeamItem>();
                                        // deptList keeps the departments in the order each one is
                                        // first seen.
                                        deptList.add(docItem.getDeptName());
                                    }
                                    teamListTmp.add(docItem);
                                    docListByDept.put(docItem.getDeptName(), teamListTmp);
                                }catch (ArrayIndexOutOfBoundsException exp) {
                                }
                            }
                        }else  {
                            // Only the first two @ pieces are kept, so a@b@c stores b under a. In
                            // the value, # becomes a newline and % a tab, so floor@B1#2F gives the
                            // two lines B1 and 2F.
                            String[] memoParts = line.split("@");
                            if (memoParts.length>1) {
                                memoMap.put(memoParts[0], memoParts[1].replaceAll("\r", "").replaceAll("#", "\n").replaceAll("%","\t"));
                            }
                        }
                    }
                }
                br.close();
            } catch (IOException exp) {
            }
        }

    }

    public void nslog(String msg) {
        if (msg!=null) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }
}
