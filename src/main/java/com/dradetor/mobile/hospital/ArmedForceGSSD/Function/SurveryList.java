/*
 * Lists questionnaires fetched by the shared GetSurveryList loader and, after a confirmation
 * dialog, opens the chosen one's URL in an external browser. onCreate shows a cancelable progress
 * dialog and starts the load. The loader answers through callBackFunction with a job code: on
 * success the loaded list is bound to the ListView through MyCustomAdapter, and any other code
 * shows an alert. The gotoNextPage and continue flags on the application object decide whether
 * onPause closes the app session and whether onResume restarts it. Each row's image is a state
 * drawable that genDrawable builds from two files in the app's "doctor" folder.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetSurveryList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.Questionaire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SurveryList extends CommonFunctionCallBackActivity {
    private ApplicationShare share;
    /**
     * Loading indicator. It is dismissed by the confirm button, by cancel() and by
     * callBackFunction, so each of those checks or tolerates that it may already be closed.
     */
    private ProgressDialog statusShower;
    private ListView base;
    private Context context;
    /**
     * Holds the questionnaires bound to the list. It is set on a successful load and is assigned
     * again by the MyCustomAdapter constructor.
     */
    private ArrayList<Questionaire> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this runs
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonview);
        share = (ApplicationShare) getApplication();
        // While this flag is false, any pause counts as leaving the app. Only the navigation paths
        // through backToMenu set it true.
        share.setGotoNextPage(false);
        context = this;
        base = findViewById(R.id.base);
        // A tap only asks for confirmation. The browser is opened only from the dialog's confirm
        // button.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, final int position, long id) {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle("離開？");
                ad.setMessage("填寫問卷將會帶您離開本App並另外開啟瀏覽器，請問是否繼續?");
                ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (statusShower != null && statusShower.isShowing()) {
                            statusShower.dismiss();
                        }
                        // Clearing the continue flag makes onResume call share.restart() if this
                        // activity comes back to the foreground, for example when no browser was
                        // found.
                        share.setContinue(false);
                        // The row position is looked up in the loader's current list, which is the
                        // one showAllData bound on success.
                        Questionaire tmp = share.getSurveryList.getqCheckList().get(position);
                        Intent browse = new Intent(android.content.Intent.ACTION_VIEW);
                        browse.setData(Uri.parse(tmp.getUrlString()));
                        // startActivity throws ActivityNotFoundException when no app handles
                        // ACTION_VIEW for the URI. finish() is reached only after a successful
                        // start, so on failure the toast appears and this screen stays open.
                        try {
                            startActivity(browse);
                            finish();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "如果要順利顯示您所選擇的問卷，請到Google Play下載如Google Chrome之類的瀏覽器軟體才可以順利顯示。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // A null listener means Cancel only closes the dialog.
                ad.setNegativeButton("取消", null);
                ad.show();
            }
        });
        /* ----- ----- ----- 顯示訊息 ----- ----- ----- */
        statusShower = ProgressDialog.show(this, "", "問卷資訊載入中...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        // Touches outside the dialog do not cancel it, so the back key is the only way to abort
        // loading.
        statusShower.setCanceledOnTouchOutside(false);
        // The file name stored under the memo key "survey" is passed to the loader as its file
        // argument.
        String fileName = share.getMemoList.getMemo("survey");
        // The loader lives on the application object and is created only once. setContext runs on
        // every create, so a loader kept from an earlier screen is given this activity as its
        // context.
        if (share.getSurveryList == null) {
            share.getSurveryList = new GetSurveryList(context);
        }
        share.getSurveryList.setContext(context);
        share.getSurveryList.startToGetSurveryList(context, true, fileName);
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // The continue flag was cleared before leaving the app, so resuming restarts the shared
        // session.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        // Call the superclass method first
        super.onStart();

        // Logging starts on every start. onPause stops it only when the session is being closed.
        share.cf.startLog("ANALYTICS_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // When no navigation set gotoNextPage, a pause stops logging and closes the shared
        // session.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    /**
     * Public with a View parameter so a view's click can call it. It does the same as the back
     * key.
     */
    public void returnToMenu(View view) {
        backToMenu();
    }

    /**
     * gotoNextPage is set before finish(), so the onPause that follows keeps the session open. The
     * caller receives result code 1001.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    /**
     * Runs when the loading dialog is cancelled. It closes the dialog and leaves without waiting
     * for the loader.
     */
    protected void cancel(boolean mayInterruptIfRunning) {
        statusShower.dismiss();
        backToMenu();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // Back and home are handled here. Passing KEYCODE_0 to the superclass keeps it from
            // running its own back handling a second time.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The user left the app without in-app navigation, so the caller gets closeAndReset and
        // this activity finishes.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void callBackFunction(int jobID) {
        super.callBackFunction(jobID);
        runOnUiThread(new Runnable() {
            public void run() {
                if (statusShower.isShowing())
                    statusShower.dismiss();
            }
        });

        switch (jobID) {
            // isGetSurveryList_Finish is the only success code; every other code shows an alert
            // instead of a list.
            case CommandPool.isGetSurveryList_Finish:
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (statusShower != null && statusShower.isShowing()) {
                            statusShower.dismiss();
                        }

                        // The list is read on the UI thread right before binding, so the adapter
                        // sees the loader's finished result.
                        list = share.getSurveryList.getqCheckList();
                        showAllData();
                    }
                });
                break;
            case CommandPool.isGetSurveryList_Fail_DiskError:
                share.cf.showAlertDialog(context, "儲存問題", "無法將新的檔案儲存到系統中，請檢查手機的儲存空間，請稍後再試", 0);
                break;
            case CommandPool.isGetSurveryList_Fail_NetworkError:
                share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);
                break;
            case CommandPool.isGetSurveryList_Fail_JsonError:
                share.cf.showAlertDialog(context, "讀取問題", "無法將新的設定儲存，請稍後再試", 0);
                break;
            default:
                share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!", 999);
                break;
        }

    }

    /**
     * Builds a new adapter on every call, replacing any earlier one.
     */
    public void showAllData() {
        base.setAdapter(new MyCustomAdapter(this, R.layout.questionaire_item, list));
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns every byte read. An
     * empty stream gives an empty array.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;

        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }


    // Builds a state drawable from the normal and highlight images, scaled to the template's width on a 640 basis
    private Drawable genDrawable(String path1, String path2) {
        int W = 640;
        BitmapDrawable templete = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.questionnaire0101);
        // The scale is the template's on-device width divided by 640. For example, a 320 px
        // template gives 0.5, so a 600×200 image becomes 300×100.
        double scale = (double) templete.getIntrinsicWidth() / (double) W;
        Bitmap normal, select;
        normal = BitmapFactory.decodeFile(path1);
        select = BitmapFactory.decodeFile(path2);
        // Returns null if either file is missing or cannot be decoded. The row then gets no
        // background.
        if (normal == null || select == null) return null;
        int w, h;
        w = normal.getWidth();
        h = normal.getHeight();
        normal = Bitmap.createScaledBitmap(normal, (int) (w * scale), (int) (h * scale), false);
        w = select.getWidth();
        h = select.getHeight();
        select = Bitmap.createScaledBitmap(select, (int) (w * scale), (int) (h * scale), false);

        BitmapDrawable newNormal = new BitmapDrawable(getResources(), normal);
        BitmapDrawable newSelect = new BitmapDrawable(getResources(), select);

        // StateListDrawable uses the first entry that matches. With none of focused, selected or
        // pressed the normal image shows, and with exactly one of them, for example pressed alone,
        // the highlight image shows.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, newNormal);
        states.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, newSelect);
        states.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, newSelect);
        states.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, android.R.attr.state_pressed}, newSelect);

        return states;
    }

    /**
     * Inner class, so it can reach the activity's list field, layout inflater and genDrawable.
     */
    public class MyCustomAdapter extends ArrayAdapter<Questionaire> {

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Questionaire> objects) {
            super(context, textViewResourceId, objects);
            list = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, and both images
            // are decoded from disk again for each row.
            convertView = getLayoutInflater().inflate(R.layout.questionaire_item, parent, false);
            Questionaire tmp = getItem(position);
            // Image names from the questionnaire are resolved relative to the "doctor" folder in
            // the app's internal files directory.
            String filePath = context.getFilesDir() + "/doctor/";
            ImageView titleImage = convertView.findViewById(R.id.titleImage);
            titleImage.setBackground(genDrawable(filePath + tmp.getImage_normal(), filePath + tmp.getImage_highlight()));
            return convertView;
        }
    }

}
