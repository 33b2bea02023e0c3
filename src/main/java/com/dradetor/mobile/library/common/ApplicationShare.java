/*
 * Process-wide shared state: it holds helpers for memos, register tables, reminders and other
 * data, plus flags exposed through getters and setters. restart builds or reuses the memo and
 * register helpers and fetches once. It then schedules syncData on a Handler to refetch register
 * data every 60 seconds until isContinue is cleared. The logger cf is created only in
 * changeParent, so that call must come before restart, onTerminate or callBackFunction use it.
 * Saved department settings are parsed from a newline-separated string into userDeptList.
 */
package com.dradetor.mobile.library.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetHealthCheckList;
import com.dradetor.mobile.library.SubFunction.GetHealthList;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.SubFunction.GetRegisterTable;
import com.dradetor.mobile.library.SubFunction.GetSurveryList;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.adhelper.ADHelper;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;

import java.util.ArrayList;
import java.util.Map;

public class ApplicationShare extends Application implements CommonFunctionCallBack {
    private boolean isFirstTime;
    private boolean isGotoNextPage;
    private boolean isContinue;
    public RemindHelper remindHelper;
    public GetRegisterTable getRegisterTable;
    public CommonFunction cf;
    public UserInfo newUserInfo;
    public GetMemoList getMemoList;
    public GetClinicHourList getClinicHourList;
    public GetNewsList getNewsList;
    public GetHealthList getHealthList;
    public GetHealthCheckList gethCheckList;
    public GetSurveryList getSurveryList;
    public ADHelper adHelper;
    /**
     * Public and never filled here; callers set and read it directly.
     */
    public Map<String,HospitalInfoItem> hospitalInfoItemByCode;
    private CommonFunctionCallBackActivity currentActivity;
    /**
     * Counts syncData runs, including the run that ends the loop.
     */
    private int counter;
    private FCMHelper fcmHelper;
    private String userDeptString;
    private ArrayList<UserDefaultDeptItem> userDeptList;
    @Override
    public void onCreate() {
        super.onCreate();
        this.isFirstTime = true;
        this.isGotoNextPage = true;
        this.newUserInfo = new UserInfo(this);
        this.fcmHelper = new FCMHelper(this);
        this.counter = 0;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.cf.nslog("on terminate");
    }

    private Handler mHandlerTime;
    public void restart(){//init
        this.cf.nslog("Share is restart");
        if (this.mHandlerTime != null){
            // Clears any pending syncData first, so calling restart twice does not leave two
            // 60-second loops on the handler.
            this.mHandlerTime.removeCallbacksAndMessages(null);
        }

        this.isContinue = true;
        if(this.mHandlerTime == null){
            // The no-argument Handler binds to the calling thread's Looper, so restart must run on
            // a thread that has one.
            this.mHandlerTime = new Handler();
        }
        if (this.getMemoList == null){
            this.getMemoList = new GetMemoList(this);
        }
        this.getMemoList.readMemoAndTeam();
        this.getMemoList.startToGetTeamList(false);

        if (this.getRegisterTable == null){
            // Created once with the doc list the memo helper holds at that moment. Later restarts
            // reuse it and do not pass a new list.
            this.getRegisterTable = new GetRegisterTable(this,getMemoList.getDocList());
        }
        this.getRegisterTable.startToGetRegisterData();
        mHandlerTime.postDelayed(syncData,60*1000);
        this.reloadUserDeptList();
/////here is reminder
        SharedPreferences prf  = getSharedPreferences("RemindPlst",MODE_PRIVATE);
        // A missing token yields the string "null", not a null reference. A new RemindHelper
        // replaces the previous one on every restart.
        String token = prf.getString("token","null");
        this.remindHelper = new RemindHelper(token,this,"RemindPlst");
    }
    private final Runnable syncData = new Runnable(){  //reloads the register data every minute while isContinue is set
        @Override
        public void run(){
            if (isContinue){
                // Reschedules itself before fetching. Once isContinue is false, it drops all
                // pending callbacks and messages on the handler, which ends the loop.
                mHandlerTime.postDelayed(this, 60 * 1000);
                getRegisterTable.startToGetRegisterData();
            }else{
                mHandlerTime.removeCallbacksAndMessages(null);
            }
                counter++;
        }
    };
    public void close(){
        // The loop stops only at its next tick, up to 60 seconds later; removeHandle cancels the
        // pending run at once.
        this.isContinue = false;

    }
    public CommonFunctionCallBackActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(CommonFunctionCallBackActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void changeParent(String tagName,Context parentContent){
        if (this.cf == null){
            this.cf = new CommonFunction(tagName,parentContent);
        }else {
            this.cf.changeParentFunction(tagName,parentContent);
        }
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }
    public void removeHandle(){
        // Needs restart to have created mHandlerTime. It removes only syncData and leaves
        // isContinue unchanged.
        this.mHandlerTime.removeCallbacks(syncData);
    }


    public boolean isGotoNextPage() {
        return isGotoNextPage;
    }

    public void setGotoNextPage(boolean gotoNextPage) {
        isGotoNextPage = gotoNextPage;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    @Override
    public void callBackFunction(int functionID) {
        // Only these two IDs are logged; any other ID is ignored.
        switch (functionID){
            case CommandPool.ADisReady:
                this.cf.nslog("AD is Ready");
                break;
            case CommandPool.isGetRegisterListData_Finsh:
                this.cf.nslog("Get register list");
                break;
        }
    }

    @Override
    public void callBackFunction(int functionID, String accessKey) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    public String getUserDeptString() {
        return userDeptString;
    }

    public void setUserDeptString(String userDeptString) {
        this.userDeptString = userDeptString;
    }

    public ArrayList<UserDefaultDeptItem> getUserDeptList() {
        return userDeptList;
    }

    public void setUserDeptList(ArrayList<UserDefaultDeptItem> userDeptList) {
        this.userDeptList = userDeptList;
    }
    public void reloadUserDeptList(){
        // Reads "deptInfoString" from the "setup" store. A missing value becomes an empty string,
        // which splits into one empty line that is skipped, so the list ends up empty.
        SharedPerferenceHelper sharedPerferenceHelper =new SharedPerferenceHelper(this,"setup");
        this.userDeptString = sharedPerferenceHelper.getData("deptInfoString");
        if (this.userDeptString == null){
            this.userDeptString = "";
        }
        // A new list is assigned on every call, so a caller still holding the list from
        // getUserDeptList keeps the old contents.
        this.userDeptList = new ArrayList<>();
        if (this.userDeptString!=null) {
            String[] userDeptStringList = this.userDeptString.split("\n");
            UserDefaultDeptItem deptItem;
            for (String item : userDeptStringList) {
                if(item.length()>0){
                    deptItem = new UserDefaultDeptItem(item);
                    // Lines that produce an item without a name are dropped.
                    if (deptItem.getName()!=null){
                        this.userDeptList.add(deptItem);
                    }
                }

            }

        }
    }
}
