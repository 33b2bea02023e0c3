/*
 * A settings screen where the user keeps a list of frequently visited clinic departments, a list
 * of saved user records and a verification password, all stored under the "setup" shared
 * preferences. onCreate loads both newline-separated lists and the encrypted password, then
 * fetches the department catalogue that addDeptToList offers as choices. Most edits stay in memory
 * until returnSelectPage writes everything back and finishes. The share session's goto-next-page
 * flag is set before each deliberate exit so that onPause keeps the session open; leaving any
 * other way closes it. Delete and clear actions each go through a confirming AlertDialog.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;
import com.dradetor.mobile.library.data.UserInfo;

import java.util.ArrayList;

public class Setup extends CommonFunctionCallBackActivity {

    /**
     * Plain-text password while the screen is open, where empty means none is set.
     * returnSelectPage replaces it with its encrypted form before saving.
     */
    private String password;
    private ArrayList<UserDefaultDeptItem> userDeptList;
    private ArrayList<UserInfo> userList;
    /**
     * Department names from GetClinicHourList, used as the choices in addDeptToList. The field is
     * unset until the fetch in onCreate succeeds.
     */
    private String[] deptList;
    private ListView userListView,deptListView;
    /**
     * True when this screen was opened with Intent.Flag 1001. In that case, leaving with at least
     * one department returns result 1001 to the caller.
     */
    private boolean isBackToRegister;

    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setup);
        // Cleared on entry, so a pause that happens before any deliberate navigation closes the
        // share session in onPause.
        share.setGotoNextPage(false);
        int flag =getIntent().getIntExtra("Intent.Flag", -1);
        isBackToRegister = (flag == 1001);

        deptListView = findViewById(R.id.deptListView);
        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,View v,int position,long id){
                askForDeleteItem(position);
            }
        });

        userListView = findViewById(R.id.userListView);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent,View v,int position,long id){
                askForDeleteUserItem(position);
            }
        });

        final ImageButton retButton = findViewById(R.id.ret);
        retButton.setOnClickListener(returnToLastPage);

        userDeptList = new ArrayList<UserDefaultDeptItem>();
        SharedPerferenceHelper helper = new SharedPerferenceHelper(this,"setup");

        String s;
        // Stored lists hold one record per line. Lines of 10 characters or fewer, such as blank
        // ones, are skipped rather than parsed.
        if (helper.getData("deptInfoString") != null) {
            s = helper.getData("deptInfoString");

            String[] infoArray = s.split("\n");
            for (String info : infoArray) {
                if (info.length() > 10) {
                    UserDefaultDeptItem item = new UserDefaultDeptItem(info);
                    userDeptList.add(item);
                }
            }
            showDeptItem();
        }

        userList = new ArrayList<UserInfo>();
        if (helper.getData("userInfoString") != null) {
            s = helper.getData("userInfoString");
            String[] infoArray = s.split("\n");
            for (String info : infoArray) {
                if (info.length() > 10) {

                    UserInfo user = new UserInfo(info);
                    userList.add(user);
                }

            }
            showUserItem();
        }

        // The stored password is decrypted, and if decryption gives an empty string the stored
        // value is kept as read. A non-empty password is shown only as xxxx on its button.
        password = helper.getEnData("enString");

        String psd = CommonFunction.deDES(password);
        if (psd.length() != 0) {
            password = psd;
        }

        if (password == null)
            password = "";
        if (password.length() > 0) {
            Button passwordButton=findViewById(R.id.passwordBtm);
            passwordButton.setText("xxxx");
        }

        // The cover is hidden once the department list has loaded, or failed to load, which is
        // reported. Until a load succeeds, deptList is unset.
        showCover("資訊更新", "部門資訊更新中....");
        final GetClinicHourList getClinicHourList = new GetClinicHourList();
        getClinicHourList.getData(new GetClinicHourList.Callback() {

            public void result(boolean successful) {
                if (successful) {

                    deptList = new String[getClinicHourList.getDeptList()
                            .size()];
                    deptList = getClinicHourList.getDeptList()
                            .toArray(deptList);
                    hideCover();
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
                    hideCover();
                }

            }
        });

    }

    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // The session is restarted on resume unless the share object reports that it should
        // continue.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Pausing without the goto-next-page flag, for example when the app goes to the
        // background, closes the share session. Each in-app exit sets the flag first to avoid
        // this.
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }

    public void returnToMenu(View vi) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        this.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // Back and home are consumed here. The key code is replaced with KEYCODE_0 so the
            // superclass does not run its own back handling after finish.
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // A user-initiated leave with no navigation pending stops the session, removes its handle
        // and finishes with CommandPool.closeAndReset, so the caller can reset too.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            this.setResult(CommandPool.closeAndReset);
            this.finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK or closeAndReset from the launched screen finishes this one as well. On result
        // 1 the user list is rebuilt from preferences and redisplayed.
        if(resultCode == RESULT_OK){
            share.setGotoNextPage(true);
            this.finish();
        }
        if(resultCode == CommandPool.closeAndReset){
            this.finish();
        }
        if(resultCode == 1){
            SharedPerferenceHelper helper = new SharedPerferenceHelper(this,"setup");
            String s;
            // The in-memory list is emptied before the stored value is checked, so a missing key
            // leaves the list empty.
            userList.clear();
            if(helper.getData("userInfoString")!=null) {
                s = helper.getData("userInfoString");
                String[] infoArray = s.split("\n");
                for (String info: infoArray){
                    if(info.length()>10){
                        UserInfo user = new UserInfo(info);
                        userList.add(user);
                    }
                }
                showUserItem();
            }
        }
    }

    public void allFunctionkButtonlistener(View v) {
        // The view's tag selects the action: 1011 saves and leaves, 1012 asks to clear everything,
        // and any other tag only shows a toast.
        int cmd = Integer.parseInt(v.getTag().toString());
        switch (cmd) {
            case 1011:
                returnSelectPage();
                break;

            case 1012:
                askForCleanItem();
                break;

            default:
                Toast.makeText(this, "not yet", Toast.LENGTH_LONG).show();
                break;
        }

    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {

        public void onClick(View v) {

            returnSelectPage();
        }
    };

    private void returnSelectPage() {

        // Serialises both lists in the one-record-per-line format that onCreate reads back.
        StringBuilder deptInfoString = new StringBuilder();
        for (UserDefaultDeptItem item : userDeptList) {
            deptInfoString.append(item.toString());
            deptInfoString.append("\n");
        }

        StringBuilder userInfoString = new StringBuilder();
        for (UserInfo user : userList) {
            userInfoString.append(user.toWriteString());
            userInfoString.append("\n");
        }
        SharedPerferenceHelper helper = new SharedPerferenceHelper(this,
                "setup");
        helper.saveItTo("deptInfoString", deptInfoString.toString());
        helper.saveItTo("userInfoString", userInfoString.toString());
        // The password is written encrypted, and the share object is asked to reload only after
        // both lists have been saved.
        password = CommonFunction.enDES(password);
        helper.saveEnItTo("enString", password);
        this.share.reloadUserDeptList();
        // Users without a password trigger a warning. Only the neutral button leaves, with the
        // same result as below; the negative button stays on this screen.
        if(password.length() == 0 && userList.size() > 0)     {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("離開？");
            builder.setMessage("設定密碼將減少被盜用掛號資訊的可能，請記得再回來設定密碼！！");
            builder.setNeutralButton("我不設定", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int which){
                    if (isBackToRegister && userDeptList.size()>0)
                        setResult(1001, new Intent().putExtra("Intent.Flag", 1001));
                    share.setGotoNextPage(true);
                    finish();
                }
            });
            builder.setNegativeButton("我要設定驗證密碼", null);
            builder.show();
        }
        else{
            // Result 1001 is set only when the caller asked to return to registration and at least
            // one department exists; otherwise the caller gets the default result.
            if (isBackToRegister && userDeptList.size()>0){
                Intent intent = new Intent();
                intent.putExtra("Intent.Flag", 1001);
                setResult(1001, intent);
            }

            share.setGotoNextPage(true);
            finish();
        }
    }

    public void addDeptToList(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇想要加入的門診名稱");
        // deptList must already be loaded before this runs. A name already in userDeptList is
        // ignored, so each department appears at most once.
        builder.setItems(deptList, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String deptName = deptList[which];

                boolean isNewDept = true;
                for (UserDefaultDeptItem item : userDeptList) {
                    if (item.getName().equals(deptName))
                        isNewDept = false;
                }
                if (isNewDept) {
                    UserDefaultDeptItem item = new UserDefaultDeptItem();
                    item.setName(deptName);
                    userDeptList.add(item);

                    showDeptItem();
                }

                share.cf.nslog(deptName);

            }
        });

        builder.create().show();
    }

    public void addNewUser(View v){

        Intent it = new Intent();
        it.setClass(this, SetupAddNewDataInput.class);

        share.setGotoNextPage(true);
        // Request code 0, with the flag set so onPause keeps the session while the input screen is
        // open; that screen's result code is handled in onActivityResult.
        startActivityForResult(it, 0);
    }

    private void showDeptItem() {

        String[] item;
        // The array only fixes the row count and its entries stay null. The adapters read each
        // name from userDeptList or userList by position.
        item=new String[userDeptList.size()];
        MyDeptListCustomAdapter adapter = this.new  MyDeptListCustomAdapter(context, R.layout.dataitem, item);
        deptListView.setAdapter(adapter);
    }

    private void showUserItem(){

        String[] uitem;
        uitem = new String[userList.size()];
        // Rebuilt after every change, because the adapter's row count is fixed when it is created.
        MyUserListCustomAdapter adapter = this.new MyUserListCustomAdapter(context, R.layout.dataitem, uitem);
        userListView.setAdapter(adapter);
    }

    private void askForCleanItem() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清除");
        builder.setMessage("請問是否確定清除所有預設資訊並重置密碼?");
        builder.setNeutralButton("確定清除", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Empties both lists and the password, overwrites the saved setup values, resets
                // privacy consent to "0" and marks the stored user info as not legal, all in one
                // confirmed step.
                userDeptList.clear();
                userList.clear();
                showDeptItem();
                showUserItem();

                password = "";
                Button passwordButton = findViewById(R.id.passwordBtm);
                passwordButton.setText("");

                SharedPerferenceHelper helper = new SharedPerferenceHelper(
                        context, "setup");
                helper.saveItTo("deptInfoString", "");
                helper.saveItTo("userInfoString", "");
                helper.saveEnItTo("enString", password);
                //重置隱私權同意狀態
                SharedPreferences pref = getSharedPreferences("common",Context.MODE_PRIVATE);
                SharedPreferences.Editor  edit =pref.edit();
                edit.putString("privacy","0");
                edit.apply();
                UserInfo info = share.cf.reloadUserInfo();
                info.setLegal(false);
                share.cf.writeUserInfo(info);
            }
        });
        builder.setNegativeButton("我按錯了", null);
        builder.show();
    }

    public void inputDataDialog(View v){
        // Once a password exists it cannot be viewed or changed here; only the clear action resets
        // it.
        if(password.length()>=1){
            CommonFunction.showAlertDialog(context, "", "抱歉，為保障您的個資安全，如您忘記密碼必須透過”重新設定” 鍵重新設定您的個人資料及密碼。");
        }
        else{
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View view = layoutInflater.inflate(R.layout.datainputdialog, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(view);
            final TextView textview = view
                    .findViewById(R.id.textView1);
            final EditText userInput = view
                    .findViewById(R.id.editTextDialogUserInput);
            userInput.setText(((Button)v).getText().toString());
            textview.setText("請輸入驗證密碼");

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Input of at least one character is upper-cased, stored in
                                    // memory and masked as xxxx on the button. It is saved only in
                                    // returnSelectPage; empty input is refused with an alert.
                                    if (userInput.getText().length() >= 1) {
                                        ((Button)v).setText("xxxx");
                                        password = userInput.getText().toString()
                                                .toUpperCase();

                                    } else {
                                        CommonFunction.showAlertDialog(
                                                context, "", "密碼至少要一個字，請重新輸入");
                                    }

                                }

                            }).setNegativeButton("",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();


        }
    }

    private void askForDeleteItem(final int position) {
        // The item is fetched before the dialog opens so its name can appear in the question.
        // position must be a valid index into userDeptList.
        final UserDefaultDeptItem item = userDeptList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("刪除經常看診科別");
        builder.setMessage("請問是否確定刪除" + item.getName() + "?");
        builder.setNeutralButton("確定刪除", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Only the in-memory list changes here; the removal is saved when returnSelectPage
                // runs.
                userDeptList.remove(position);
                showDeptItem();

            }
        });
        builder.setNegativeButton("我按錯了", null);
        builder.show();

    }

    private void askForDeleteUserItem(final int position) {
        final UserInfo user = userList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("刪除預設使用者");
        builder.setMessage("請問是否確定刪除帳號為" + user.toHideUserIDString() + "的資訊?");
        builder.setNeutralButton("確定刪除", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Unlike department deletion, this removal is written to preferences at once. A
                // newline follows every record only while more than one user remains; a single
                // remaining user is saved with no newline.
                userList.remove(position);
                StringBuilder userInfoString = new StringBuilder();
                for(UserInfo user : userList){
                    userInfoString.append(user.toWriteString());
                    if( userList.size()-1 > 0){
                        userInfoString.append("\n");

                    }
                }
                SharedPerferenceHelper helper = new SharedPerferenceHelper(context,"setup");
                helper.saveItTo("userInfoString", userInfoString.toString());
                showUserItem();

            }
        });
        builder.setNegativeButton("我按錯了", null);
        builder.show();

    }

    public class MyDeptListCustomAdapter extends ArrayAdapter<String> {
        public MyDeptListCustomAdapter(Context context, int textViewResourceId,
                                       String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View item = inflater.inflate(R.layout.dataitem, parent, false);

            TextView text = item.findViewById(R.id.text1);
            text.setText(userDeptList.get(position).getName());
            return item;
        }
    }

    public class MyUserListCustomAdapter extends ArrayAdapter<String>{
        public MyUserListCustomAdapter(Context context, int textViewResourceId, String[]objects){
            super(context, textViewResourceId,objects);
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent){
            LayoutInflater inflater = getLayoutInflater();
            View item = inflater.inflate(R.layout.dataitem, parent,false);

            TextView text =item.findViewById(R.id.text1);
            // Shows only the user name; askForDeleteUserItem identifies the record by its hidden
            // user ID instead.
            text.setText(userList.get(position).getUserName());
            return item;
        }

    }
}
