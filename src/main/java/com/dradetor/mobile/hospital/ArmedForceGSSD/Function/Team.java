/*
 * Shows the team members of one department, named by the "type" intent extra, through
 * TeamListAdapter. onCreate copies that department's items from the shared memo list with all
 * three detail sections closed. The adapter's buttons change those flags and call callBackFunction
 * with reloadData, which redraws the list. The gotoNextPage and continue flags on the application
 * object control whether leaving this screen closes or restarts the shared session.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.TeamItem;

import java.util.ArrayList;

public class Team extends CommonFunctionCallBackActivity {

    final Context context = this;
    private ApplicationShare share;
    private ListView base;

    private TeamListAdapter teamAdapter;
    private ProgressDialog progressDialog;
    private ArrayList<TeamItem> doclist;
    private String deptString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which is why it follows super.onCreate here
        // without harm.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.commonview);

        deptString=getIntent().getStringExtra("type");
        share = (ApplicationShare) getApplication();
        share.setGotoNextPage(false);


        base = findViewById(R.id.base);
        doclist = new ArrayList<TeamItem>();
        // Every item is collapsed each time this screen is created, so a department opened again
        // starts with no section expanded.
        for(TeamItem item: share.getMemoList.getTeam(deptString)){
            item.setEducationShown(false);
            item.setExperienceShown(false);
            item.setSpecialityShown(false);
            doclist.add(item);
        }

        teamAdapter = new TeamListAdapter(this, R.layout.teamitem, doclist);
        // Must be set before any row button is tapped, because the click handler calls back
        // through it.
        teamAdapter.setParentFuction(this);
        base.setAdapter(teamAdapter);
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();

        // A cleared continue flag means the app was left earlier, so the shared session is
        // restarted.
        if(!share.isContinue()){
            share.restart();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");

        // Without a navigation flag, a pause counts as leaving the app and closes the session.
        if(!share.isGotoNextPage()){
            share.close();
        }
    }

    public void returnToMenu(View view){
        backToMenu();
    }

    /**
     * gotoNextPage is set before finish(), so the onPause that follows keeps the session open.
     */
    private void backToMenu(){
        share.setGotoNextPage(true);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                share.setGotoNextPage(true);
                backToMenu();
                // Replacing the key code keeps the superclass from handling back a second time
                // after this activity has finished.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through home or a switch to another app finishes this screen and tells the
        // caller to close and reset.
        if(!share.isGotoNextPage()){
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from a child screen closes this one and keeps the session. closeAndReset
        // closes it without setting gotoNextPage here, which passes the reset back toward the
        // menu.
        if (resultCode == RESULT_OK) {
            share.setGotoNextPage(true);
            finish();
        }
        if (resultCode == CommandPool.closeAndReset) {
            finish();
        }
    }

    @Override
    public void callBackFunction(int jobID) {
        super.callBackFunction(jobID);
        switch (jobID) {
            // The adapter's buttons have already changed the item flags, so redrawing shows the
            // newly chosen section.
            case CommandPool.reloadData:
                teamAdapter.notifyDataSetChanged();
                break;
        }
    }
}
