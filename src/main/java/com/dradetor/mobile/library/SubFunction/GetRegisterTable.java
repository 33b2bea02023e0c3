/*
 * Downloads the clinic's register page, scrapes its HTML table into RegisterItem objects and
 * groups them by department. startToGetRegisterData launches GetRegisterTableTask. Its
 * doInBackground does the request, parsing, sorting and grouping, then reports the outcome to the
 * current CommonFunctionCallBack with a CommandPool code. The callback target starts as the
 * constructor's context and can be swapped by changeParent or setParentFunction. Results are read
 * afterwards through getRegisterList, getDeptList and getRegisterByDept, and the caller-supplied
 * doctorList fills in each row's title and picture ID.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GetRegisterTable {

    CommonFunctionCallBack parentFunction;
    /**
     * Keyed by the doctor name as it appears in the scraped cell, before the first space; the
     * caller's map is held by reference.
     */
    private HashMap<String, TeamItem> doctorList;
    /**
     * Replaced by a new list on every successful fetch, so a reference taken earlier through
     * getRegisterList keeps the old rows.
     */
    private ArrayList<RegisterItem> registerList;
    /**
     * Cleared and refilled in place on each successful fetch: two fixed labels first, then each
     * department in order of first appearance.
     */
    private ArrayList<String> deptList;
    /**
     * Mutated in place; the 所有科別 key holds every row, and each other key holds one department's
     * rows.
     */
    private HashMap<String, ArrayList<RegisterItem>> registerByDept;
    /**
     * Set true only after a fetch has parsed and grouped completely; a later failure does not
     * reset it.
     */
    private boolean isGetInternetData;
    private Context context;
    public AsyncTask<Void, Void, Void> getRegisterTable;

    public GetRegisterTable(Context context, HashMap<String, TeamItem> doctorList) {
        this.setContext(context);
        this.setGetInternetData(false);
        // The context must implement CommonFunctionCallBack, otherwise this cast throws
        // ClassCastException.
        parentFunction = (CommonFunctionCallBack) context;
        this.doctorList = doctorList;
        registerList = new ArrayList<RegisterItem>();

        deptList = new ArrayList<String>();
        registerByDept = new HashMap<String, ArrayList<RegisterItem>>();

    }

    public void changeParent(Context context) {
        parentFunction = (CommonFunctionCallBack) context;
    }

    public void startToGetRegisterData() {
        // Each call starts a new task and overwrites the handle; an earlier task still running is
        // not cancelled and writes to the same fields.
        getRegisterTable = new GetRegisterTableTask().execute();
    }

    /**
     * Logs at debug level under the simple class name; a null message, such as from an exception
     * without one, is dropped.
     */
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

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AsyncTask<Void, Void, Void> getGetRegisterTable() {
        return getRegisterTable;
    }

    public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
        this.getRegisterTable = getRegisterTable;
    }

    public ArrayList<RegisterItem> getRegisterList() {
        return registerList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    }

    public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
        return registerByDept;
    }

    public void setParentFunction(CommonFunctionCallBack parentFunction) {
        this.parentFunction = parentFunction;
    }

    private class GetRegisterTableTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://clinic.example/web/ClinicInfo.aspx");
            taskParams.getHeader().put("Referer", "https://clinic.example/web/ClinicInfo.aspx");
            taskParams.getHeader().put("Cookie", "AspxAutoDetectCookieSupport=1");
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                // Any status other than 200 reports isGetRegisterListData_No and leaves all
                // previous results untouched.
                if (taskReturn.getResponseCode() == 200) {
                    ArrayList<RegisterItem> newRegisterList = new ArrayList<>();
                    // The table body is the text after the header cell ending in 看診號 and before
                    // the next </table>; if that marker is absent, index [1] throws and the catch
                    // reports failure.
                    String table = taskReturn.getResponseMessage().split("看診號\\</font\\>\\</th\\>")[1].split("\\</table\\>")[0];
                    String[] tableArray = table.split("\\</tr\\>");
                    // Pieces are split on </tr>, so piece 0 ends the header row and the last piece
                    // is whatever follows the final </tr>; both are skipped. With 5 pieces, pieces
                    // 1 to 3 are read.
                    for (int i = 1; i < tableArray.length - 1; i++) {
                        // Each cell's text follows a size="6"> tag: piece 4 is the department, 5
                        // the time, 6 the doctor and 7 the number, each cut at the next '<'. A row
                        // with fewer than eight pieces throws and aborts the fetch.
                        String[] item = tableArray[i].split("size=\"6\"\\>");
                        String deptName = item[4].split("\\<")[0];
                        String timeString = item[5].split("\\<")[0];
                        String registerNo = item[7].split("\\<")[0];
                        String doctor = item[6].split("\\<")[0];
                        // A cell holding only "&nbsp;" is an empty slot, and such rows are
                        // dropped. A non-numeric number makes parseInt throw, which abandons the
                        // whole fetch.
                        if (!deptName.equals("&nbsp;")
                                && !timeString.equals("&nbsp;")
                                && !registerNo.equals("&nbsp;")) {
                            RegisterItem registerItem = new RegisterItem();
                            registerItem.setDeptName(deptName);
                            registerItem.setTimeString(timeString);
                            registerItem.setNo(Integer.parseInt(registerNo));
                            // The page's title is used only when the doctor cell splits into
                            // exactly two parts; with three or more, only the name is kept here.
                            String[] doctorParts = doctor.split(" ");
                            registerItem.setDoctor(doctorParts[0]);
                            if (doctorParts.length == 2) {
                                registerItem.setTitle(doctorParts[1]);
                            }
                            //置換醫師的id號碼與職稱
                            TeamItem teamItem = doctorList.get(registerItem.getDoctor());
                            // A name not found in doctorList gets the fixed title 主治醫師 and ID
                            // string 9999, overriding any title taken from the page.
                            if (teamItem == null) {
                                registerItem.setTitle("主治醫師");
                                registerItem.setDoctorIDString("9999");
                            } else {
                                // A known doctor keeps the page's title when the cell had one, and
                                // falls back to the TeamItem title only when the cell was a single
                                // word.
                                if (doctorParts.length < 2) {
                                    registerItem.setTitle(teamItem.getTitle());
                                }
                                registerItem.setDoctorIDString(teamItem.getPictureID());
                            }
                            newRegisterList.add(registerItem);
                        }
                    }
                    // Rows are ordered by ascending getRoomID; Collections.sort is stable, so rows
                    // with the same room keep their page order.
                    Collections.sort(newRegisterList, new Comparator<RegisterItem>() {
                        @Override
                        public int compare(RegisterItem o1, RegisterItem o2) {
                            return o1.getRoomID() - o2.getRoomID();
                        }
                    });
                    // Parsing and sorting work only on newRegisterList, so an exception before
                    // this point leaves the previous results intact.
                    registerList = newRegisterList;
                    deptList.clear();
                    deptList.add("我的科別");
                    deptList.add("所有科別");
                    // The all-departments list is recreated on each run, while the 我的科別 label gets
                    // no map entry here.
                    registerByDept.put("所有科別", new ArrayList<RegisterItem>());

                    for (int i = 0; i < newRegisterList.size(); i++) {
                        RegisterItem registerItem = newRegisterList.get(i);
                        registerByDept.get("所有科別").add(registerItem);
                        // A row whose department name is null is listed only under 所有科別.
                        if (registerItem.getDeptName() != null) {

                            // isNewDept stays true while the name is not yet in deptList. On first
                            // sight the department gets a fresh list, so keys from earlier runs
                            // are overwritten rather than appended to. Departments absent from
                            // this fetch keep their old map entry, but they no longer appear in
                            // deptList.
                            Boolean isNewDept = true;
                            for (int j = 0; j < deptList.size(); j++) {
                                if (deptList.get(j).equals(registerItem.getDeptName())) {
                                    isNewDept = false;
                                }
                            }
                            if (isNewDept) {
                                deptList.add(registerItem.getDeptName());
                                registerByDept.put(registerItem.getDeptName(), new ArrayList<RegisterItem>());
                            }
                            registerByDept.get(registerItem.getDeptName()).add(registerItem);
                        }

                    }

                    // Success is flagged before the callback, so a handler already sees
                    // isGetInternetData as true.
                    isGetInternetData = true;
                    nslog("Get Register finish");
                    // The callback is made from doInBackground itself and is skipped when no
                    // parent is set.
                    if (parentFunction != null)
                        parentFunction.callBackFunction(CommandPool.isGetRegisterListData_Finsh);
                } else if (parentFunction != null) {
                    parentFunction.callBackFunction(CommandPool.isGetRegisterListData_No);
                }
            } catch (Exception ex) {
                nslog(ex.getMessage());
                if (parentFunction != null)
                    parentFunction.callBackFunction(CommandPool.isGetRegisterListData_No);
            }

            return null;
        }
    }
}
