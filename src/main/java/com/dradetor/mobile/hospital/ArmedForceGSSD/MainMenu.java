/*
 * Drives the app's home screen: a grid of function buttons, a department sub-menu, and the dialogs
 * and child screens they open. On creation it fetches hospital info behind a loading cover, then
 * asks for phone and notification permissions. On start it shows any saved notification once. Each
 * button click passes through allFunctionkButtonlistener, which records the chosen function in
 * nowSelectFunction. That value later decides which listener the department sub-menu rows get, and
 * each row's index selects an entry from the shared deptList. The shared share flags keep the
 * session alive while child screens are open and close it when the app is left.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.OnLineBookingSetup;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.FansClub;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.Floor;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.HealthCheckList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.HealthList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.Info;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.Information;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.NewsList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.OnLineClinicHourList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.SurveryList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Function.Team;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Register.Register;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Remind.RemindDataList;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Setup.Setup;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.InformationItem;
import com.dradetor.mobile.library.his.request.GetHospitalInfo;
import com.dradetor.mobile.library.his.request.GetInformation;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenu extends CommonFunctionCallBackActivity{
	/**
	 * mainScroll holds the button grid; subFunction is the overlay that holds the department list,
	 * which is always shown in subFunction_left.
	 */
	private	ListView mainScroll, subFunction_left, subFunction_right;
    private	RelativeLayout subFunction;
    /**
     * Department names behind the sub-menu. It is refilled by whichever flow opened the menu, so
     * row positions index into whichever list was loaded last.
     */
    private String[] deptList;
    /**
     * Tag id of the last pressed home button, or 0 when reset. ShowSubTable reads it to pick the
     * row listener, and callBackFunction reads it to know whether the register flow is still
     * waiting.
     */
    private int nowSelectFunction;
    /**
     * Optional clinic note filled by loadInformation and passed to the timetable screen; it stays
     * empty when no active note arrives.
     */
    private String Cinfo="";
    /**
     * These values equal the button tags produced by MainFuncationAdapter, so the switches below
     * can match either one.
     */
    private static final int MainMenuTypeRegister=1002, MainMenuTypeTimetable=1004, MainMenuTypeTeam=1008;
	
	/**
	 * Builds one department row. The button's tag is the row position plus 2000, and each listener
	 * subtracts 2000 to get back the deptList index. For example, row 3 gets tag "2003" and maps
	 * to deptList[3].
	 */
	public class ShowSubTable extends ArrayAdapter<String>{
    	public ShowSubTable(Context context, int resource, String[] objects) {
			super(context, resource, objects);
		}
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	// convertView is ignored, so every row is inflated fresh.
	    	LayoutInflater inflater=getLayoutInflater();	  
	    	View v = inflater.inflate(R.layout.sub_menu_item, parent, false);
	    	ImageButton btm=v.findViewById(R.id.btm);
	    	// If nowSelectFunction matches none of the three sub-menu functions, the row button
	    	// gets no click listener.
	    	switch (nowSelectFunction) {
			case MainMenuTypeRegister:
				btm.setOnClickListener(showLiveDataByDept);
				break;
			case MainMenuTypeTimetable:
				btm.setOnClickListener(showTimetableByDept);
				break;
			case MainMenuTypeTeam:
				btm.setOnClickListener(showTeamByDept);
				break;
			}
	    	btm.setTag(String.valueOf(position+2000));
	    	TextView btmText=v.findViewById(R.id.btmText);
	    	// Longer names get smaller text: more than 8 characters use 14sp, 6 to 8 use 16sp, and
	    	// 5 or fewer use 18sp.
	    	if (getItem(position).length() > 8) {
	    	    btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    	} else if (getItem(position).length() > 5) {
	    	    btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	} else {
	    	    btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    	}
	    	btmText.setTypeface(null, Typeface.BOLD);
	    	SpannableString s=SpannableString.valueOf(getItem(position));
	    	s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
	    	btmText.setText(s);
			return v;
		}
    }
    /**
     * Lays out the home buttons two per row. The adapter is given an empty array of 10, so it has
     * 10 rows and up to 20 slots.
     */
    public class MainFuncationAdapter extends ArrayAdapter<String>  {

		public MainFuncationAdapter(Context context, int resource,
				String[] objects) {
			super(context, resource, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=getLayoutInflater();
	    	int[] LRT={R.id.left,R.id.right};
	    	View v = inflater.inflate(R.layout.main_menu_item, parent, false);	    	
	    	for (int i = 0; i < LRT.length; i++) {
				// Slot number is position*2+i+1. For example, row 3 on the right gives 3*2+1+1 =
				// 8, so it loads drawable "home0800" and gets tag "1008", the team function.
				int homeNameNumber=position*2+i+1;	//home 名稱從01~19
				int id=1000+homeNameNumber;	//每個功能都有個唯一的Tag
				// Slot 20, the right side of row 9, stays untouched, so 19 buttons are shown.
				if(homeNameNumber<20){	//大於20(含)就不用作動了
					String nameOfHomeString=String.format("home%02d00", homeNameNumber);	//homeName
					int resourseId=getResources().getIdentifier(nameOfHomeString, "drawable", getPackageName());
					ImageButton btm=v.findViewById(LRT[i]);
					btm.setBackgroundResource(resourseId);
					btm.setVisibility(View.VISIBLE);
			    	// This tag is what allFunctionkButtonlistener parses into the function id.
			    	btm.setTag(String.valueOf(id));
				}
			}		    	
			return v;
		}    	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmenu);
        // Cleared here so that pausing the menu closes the shared session unless a child screen
        // was launched on purpose.
        share.setGotoNextPage(false);
        nowSelectFunction=0;
    	mainScroll=findViewById(R.id.baseView);
    	subFunction_left=findViewById(R.id.subFunctionLeftView);
    	subFunction_right=findViewById(R.id.subFunctionRightView);
    	subFunction=findViewById(R.id.baseLayout2);
    	
    	// Only the row count matters here; getView builds every row from its position and never
    	// reads the array's items.
    	mainScroll.setAdapter(new MainFuncationAdapter(this, R.layout.main_menu_item, new String[10]));		
		showCover("",getString(R.string.data_loading_msg));
    	GetHospitalInfo.getData(new GetHospitalInfo.Callback() {			
			@Override
			public void result(boolean isSuccess, Map<String, HospitalInfoItem> content) {
				// The permission check runs whether the fetch succeeded or not. A failed fetch
				// just leaves the previous hospitalInfoItemByCode in place.
				hideCover();
				if (isSuccess) {
					share.hospitalInfoItemByCode=content;
				}
				checkPermission();
			}
		});
    }		
		@Override
		protected void onStart() {
			super.onStart();
			share.cf.startLog("8XMVZVRD74VMN897YD54");
			share.cf.changeParentFunction(getPackageName(), this);
			final SharedPerferenceHelper userList=new SharedPerferenceHelper(this, "UserInfo.ini");	
			share.cf.nslog(userList.getData("notification"));
			// The stored notification is "date#memo#title". Any other number of parts is ignored.
			String notification=userList.getData("notification");
			if(notification!=null){
				if (!notification.equals("null")) {
					String[] content=notification.split("#");
					if (content.length==3) {
						content[0]="發佈日期:"+content[0];
						final Dialog dialog=new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
						dialog.setContentView(R.layout.notification_view);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						// The order of the ids matches the stored field order: date, memo, then
						// title.
						int[] textViewIds={R.id.date,R.id.memo,R.id.title};
						for(int i=0;i<textViewIds.length;i++) {
							TextView text=dialog.findViewById(textViewIds[i]);
							text.setText(content[i]);
						}
						final Button dissmiss=dialog.findViewById(R.id.dissmiss);
						dissmiss.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The literal "null" marks the message as seen, so it is not shown
								// again on the next start.
								userList.saveItTo("notification", "null");
								dialog.dismiss();
							}
						});
						// Dismissing the dialog any other way, such as with back, also marks the
						// message as seen.
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								userList.saveItTo("notification", "null");
							}
						});
						dialog.show();
					}
				}
			}
		}
		@Override
		protected void onResume() {
			share.cf.nslog(this.getClass().getSimpleName()+" on resume");
			super.onResume();
			// Returning after the session was marked not-to-continue rebuilds the shared state.
			if(!share.isContinue()){
				share.restart();
			}
		}
		@Override
		protected void onPause() {
			super.onPause();
			share.cf.nslog("pause");
			// Leaving for anywhere other than a deliberately launched child screen closes the
			// shared session.
			if(!share.isGotoNextPage())
				share.close();
		}		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			share.cf.nslog("destory");
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back and Home first close an open department menu; otherwise they ask to confirm
			// leaving the app.
			if(keyCode == KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
				if(subFunction.getVisibility()==View.VISIBLE){
					subFunction_left.setVisibility(View.INVISIBLE);
					subFunction_right.setVisibility(View.INVISIBLE);
					subFunction.setVisibility(View.GONE);
				}else{
					AlertDialog.Builder dg=new AlertDialog.Builder(MainMenu.this);
					dg.setTitle("離開？");
					dg.setMessage("請問是否離開岡山分院?");
					dg.setNeutralButton("確定", new AlertDialog.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							share.setContinue(false);
							nowSelectFunction=0;
							finish();
						}
					});
					dg.setNegativeButton("取消", null);
					dg.show();
				}
				// The key code is swapped out so the base class does not also act on Back and
				// finish the activity without confirmation.
				keyCode=KeyEvent.KEYCODE_0;
			}
			return super.onKeyDown(keyCode, event);
		}
	    @Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	share.cf.changeParentFunction(this.getPackageName(), this.context);
	    	share.cf.nslog("Get at mainmenu");
	    	// Branches on the child's result code, not on the request code.
	    	switch (resultCode) {
			case 1001:
				// Result 1001 reattaches this activity as the register table's parent and clears
				// the selection.
				share.getRegisterTable.changeParent(this);
				nowSelectFunction=0;
				break;
			case CommandPool.closeAndReset:
				subFunction.setVisibility(View.GONE);
				share.setContinue(false);
				nowSelectFunction=0;				
				break;
			default:
				break;
			}
		}
		public void allFunctionkButtonlistener(View v){
			Log.d("sam", String.valueOf(v.getTag()));
			boolean startChildActivity = true;
			Intent i=new Intent();
			// A non-numeric tag would throw here; every tag set in this class is numeric.
			int id=Integer.parseInt(String.valueOf(v.getTag()));
			nowSelectFunction=id;
			// Detaches the register table from this activity first; only the register branches
			// reattach it.
			share.getRegisterTable.changeParent(null);
			switch (id) {
			case 1001:
				i.setClass(this, OnLineBookingSetup.class);
				break;
			case MainMenuTypeRegister://看診進度
				// With more than 3 departments, the list opens in the sub-menu. With 3 or fewer,
				// Register opens directly for deptList[1].
				if(share.getRegisterTable.isGetInternetData()){
					if(share.getRegisterTable.getDeptList().size()>3){
						share.getRegisterTable.changeParent(this);
						subFunction.setVisibility(View.VISIBLE);
						startChildActivity = false;
						showDeptListByLife();
					}else{
						deptList=share.getRegisterTable.getDeptList().toArray(new String[0]);
						startChildActivity = false;
						showDeptList(1);
					}
				}else{
					startChildActivity = false;
					CommonFunction.showAlertDialog(this, "看診進度", "讀取看診進度失敗，可能是網路問題，請稍候再試。");
					// Starts a new fetch after the failure message.
					share.getRegisterTable.startToGetRegisterData();
				}
				break;
			case 1003://預約掛號
				i.setClass(this, OnLineBookingReaderDataInput.class);
				break;
			case MainMenuTypeTimetable://門診資訊
				showCover("門診資訊", "等待最新門診表資訊");
		    	// A fresh clinic-hour fetch is made on every press. The cover stays up until
		    	// loadInformation finishes, or the failure branch removes it.
		    	share.getClinicHourList=new GetClinicHourList();
		    	share.getClinicHourList.getData(new GetClinicHourList.Callback() {			
					@Override
					public void result(boolean isSuccess) {
						if (isSuccess) {
							loadInformation();
						}else {
							CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試。");
							hideCover();
						}
					}
				});
				startChildActivity = false;
				break;
			case 1005://自費健檢項目
				i.setClass(this, HealthCheckList.class);
				break;
			case 1006://官方群組
				AlertDialog.Builder dg=new AlertDialog.Builder(this);
				dg.setTitle("離開？");
				dg.setMessage("使用岡醫群組會帶您離開本App並另外開啟瀏覽器，請問是否繼續?");
				dg.setNeutralButton("確定", new AlertDialog.OnClickListener(){
					@Override
					public void onClick(
							DialogInterface dialog, int which) {
						share.setContinue(false);
						nowSelectFunction=0;
						// The group link comes from the memo list. The session is marked
						// not-to-continue, and this screen finishes only if a viewer app could be
						// started.
						final String url=share.getMemoList.getMemo("line");
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try{
							startActivity(intent);
							finish();
						}catch (ActivityNotFoundException w) {
							Toast.makeText(context, "如果要順利顯示您選擇的岡醫群組資訊，請到Google Play下載如Google Chrome之類的瀏覽器軟體才可以順利顯示。", Toast.LENGTH_SHORT).show();
						}
					}
				});
				dg.setNegativeButton("取消", null);
				dg.show();
				startChildActivity = false;
				break;
			case 1007://看診提醒
				i.setClass(this, RemindDataList.class);
				break;
			case MainMenuTypeTeam://門診排班				
				startChildActivity = false;
				showDeptListByTeam();
				break;
			case 1009://類性別資訊
				i.setClass(this, Information.class);
				break;
			case 1010://粉絲團
				i.setClass(this, FansClub.class);
				break;
			case 1011://電話掛號
				share.cf.callThePhone(share.getMemoList.getMemo("bookingphone"),"岡山醫院掛號電話");
				startChildActivity = false;
				break;
			case 1012://連絡資訊
				share.cf.callThePhone(share.getMemoList.getMemo("operator"),"岡山醫院總機");
				startChildActivity = false;
				break;
			case 1013://樓層資訊
				i.setClass(this, Floor.class);
				break;
			case 1014://地圖資訊
				i.setClass(this, com.dradetor.mobile.hospital.ArmedForceGSSD.Function.Map.class);
				break;
			case 1015://衛教資訊
				i.setClass(this, HealthList.class);
				break;
			case 1016://新聞稿
				i.setClass(this, NewsList.class);
				break;
			case 1017://意見反應
				i.setClass(this, SurveryList.class);
				break;
			case 1018://設定
				i.setClass(this, Setup.class);
				break;
			case 2005://關閉科別選單
				subFunction_left.setVisibility(View.INVISIBLE);
				subFunction_right.setVisibility(View.INVISIBLE);
				subFunction.setVisibility(View.GONE);
				startChildActivity = false;
				break;
			// Any other tag, including the unmatched slot 1019, opens the generic Info screen.
			default:
				i.setClass(this, Info.class);
				break;
			}			
			// The session is flagged as moving to a child page before launching, so onPause keeps
			// it open. The function id becomes the request code.
			if(startChildActivity){
				share.setGotoNextPage(true);
				share.cf.nslog("Goto next page");
				startActivityForResult(i,id);
			}	
		}
		@Override
		public void callBackFunction(int code) {
			Intent i = new Intent();
			switch(code){
			// Acts only while the register function is still the current selection. A null list
			// sends "no data" to Register; 3 or fewer departments open deptList[0] directly.
			case CommandPool.isGetRegisterListData_Finsh://主要是看進度按鈕用的
				if(nowSelectFunction==MainMenuTypeRegister){
					if(share.getRegisterTable.getDeptList()!=null){
						if(share.getRegisterTable.getDeptList().size()>3){
							share.getRegisterTable.changeParent(this);
							showDeptListByLife();
						}else{
							deptList=share.getRegisterTable.getDeptList().toArray(new String[0]);
							showDeptList(0);
						}
					}else{
						deptList=null;
						showDeptList(0);
					}
				}			
				break;		
			case CommandPool.isGetRegisterListData_No://網路錯誤時顯示
				CommonFunction.showAlertDialog(this, "看診進度", "讀取看診進度失敗，可能是網路問題，請稍候再試。");
				break;
			default:
				// Any other code is reported as a network delay.
				CommonFunction.showAlertDialog(context, "網路延誤", "目前尚未取得門診相關資訊，請稍候再試!!");
				break;
			}		
		}
		/**
		 * These three builders run through runOnUiThread because some of their callers are network
		 * callbacks, and views must be changed on the UI thread.
		 */
		private void showDeptListByLife(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					deptList=share.getRegisterTable.getDeptList().toArray(new String[0]);
					subFunction.setVisibility(View.VISIBLE);
					subFunction_left.setVisibility(View.VISIBLE);
					subFunction_left.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));
				}
			});
		}
		private void showDeptListByTimeTable(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					subFunction.setVisibility(View.VISIBLE);
					deptList= share.getClinicHourList.getDeptList().toArray(new String[0]);
					subFunction_left.setVisibility(View.VISIBLE);
					subFunction_left.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));				
				}
			});
		}
		private void showDeptListByTeam(){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Also removes the loading cover, though the team flow never shows one itself.
					hideCover();
					subFunction.setVisibility(View.VISIBLE);
					deptList=share.getMemoList.getDeptList().toArray(new String[0]);
					subFunction_left.setVisibility(View.VISIBLE);
					subFunction_left.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));				
				}
			});
		}		
		/**
		 * Marking the session as continuing keeps onResume from rebuilding it when Register
		 * returns. The index must be valid for deptList whenever deptList is not null.
		 */
		public void showDeptList(int index){
			share.setContinue(true);
			Intent i=new Intent();
			i.setClass(this, Register.class);
			if(deptList==null)
				i.putExtra("type", "no data");
			else
				i.putExtra("type", deptList[index]);
			startActivityForResult(i, 0);
		}
		/**
		 * Passes the chosen department together with the current Cinfo note; request code 0
		 * matches none of onActivityResult's result cases.
		 */
		public void showTimetable(int index){
			share.setContinue(true);
			Intent i=new Intent();
			i.setClass(this, OnLineClinicHourList.class);
			i.putExtra("type", deptList[index]);
			i.putExtra("Cinfo",Cinfo);
			startActivityForResult(i, 0);
		}
		public void showTeam(int index){
			share.setContinue(true);
			Intent i=new Intent();
			i.setClass(this, Team.class);
			i.putExtra("type", deptList[index]);
			startActivityForResult(i, 0);
		}
		private final View.OnClickListener showLiveDataByDept=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share.cf.nslog(v.getTag().toString());
				int viewTag=Integer.parseInt(v.getTag().toString());
				viewTag-=2000;
				// Row 0 needs setup when the user's saved department string is 2 characters or
				// fewer. In that case the user is asked to go to Setup, opened with flag 1001 and
				// request code 1000, instead of Register.
				boolean dataNeedSetup=((viewTag==0)&&(!(share.getUserDeptString().length()>2)));
				if(dataNeedSetup){
					AlertDialog.Builder dg=new AlertDialog.Builder(context);
					dg.setTitle("訊息提示");
					dg.setMessage("您目前沒有設定常用看診項目，是否切換到系統設定功能內設定經常看診科別？");
					dg.setNeutralButton("確定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.putExtra("Intent.Flag", 1001);
							intent.setClass(MainMenu.this, Setup.class);
							share.setGotoNextPage(true);
							share.cf.nslog("Goto next page");
							startActivityForResult(intent, 1000);
						}
					});
					dg.setNegativeButton("取消", null);
					dg.show();							
				}else{
					showDeptList(viewTag);
				}
			}
		};
		private final View.OnClickListener showTimetableByDept=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "2004", for example, opens the timetable for deptList[4].
				int viewTag=Integer.parseInt(v.getTag().toString());
				viewTag-=2000;
				showTimetable(viewTag);
			}
		};
		private final View.OnClickListener showTeamByDept=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share.cf.nslog(v.getTag().toString());
				int viewTag=Integer.parseInt(v.getTag().toString());
				viewTag-=2000;
				showTeam(viewTag);
			}
		};
		/**
		 * Loads notices after the clinic hours arrive and shows the timetable department list on
		 * every path. On failure it opens the list without any notice.
		 */
		private void loadInformation(){
			GetInformation.getData(new GetInformation.Callback() {
				@Override
				public void result(boolean isSuccess, HashMap<String, InformationItem> item) {
					if(isSuccess){
						// When "Creg" is active, its message is shown first and the timetable list
						// opens after the dialog is confirmed. Otherwise, or without "Creg", the
						// list opens at once.
						InformationItem regDetail = item.get("Creg");
						if(regDetail!=null){
							if(regDetail.getApiStatus().equals("Y")){
								showBookingMemo(regDetail);
							}else{
								showDeptListByTimeTable();
							}
						}else{
							showDeptListByTimeTable();
						}
						// Cinfo changes only when that entry exists; a missing entry keeps the
						// previous note.
						InformationItem infoDetail = item.get("Cinfo");
						if(infoDetail!=null) {
							if(infoDetail.getApiStatus().equals("Y")) {
								Cinfo = infoDetail.getiContent();
							}else{
								Cinfo = "";
							}
						}	
					}else{
						showDeptListByTimeTable();
					}
					// The cover is hidden right away, even while the Creg dialog is still waiting.
					hideCover();
				}
			});
		}
		/**
		 * The dialog's content is rendered as HTML. It cannot be cancelled, so its button is the
		 * only way on, and that opens the timetable list.
		 */
		private void showBookingMemo(InformationItem item) {
			new AlertDialog.Builder(context)
			.setTitle("")
			.setMessage(Html.fromHtml(item.getiContent()))
			.setNegativeButton("確定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDeptListByTimeTable();
				}
			}).setCancelable(false).show();
		}
		private void checkPermission() {
			// On API 33 and above, notification permission is requested along with phone
			// permission. The nested conditions ask only for the ones still missing and choose the
			// matching rationale, the combined text being used when both are missing.
			if (Build.VERSION.SDK_INT >= 33) {
				String[] permission={Manifest.permission.CALL_PHONE,Manifest.permission.POST_NOTIFICATIONS,};
				if (!EasyPermissions.hasPermissions(this, permission)) {
					String requestString="請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
					EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, 
							EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)?
									EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)?new String[]{}:new String[] {Manifest.permission.POST_NOTIFICATIONS}:
									EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)?new String[] {Manifest.permission.CALL_PHONE}:new String[] {Manifest.permission.CALL_PHONE,Manifest.permission.POST_NOTIFICATIONS,})
							.setRationale(EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)?
									EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)?"":"請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。":
									EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)?"請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。":requestString)
							.setTheme(R.style.ThemePermission)
							.setNegativeButtonText("現在不授權使用，下次再決定")
							.setPositiveButtonText("我再選擇一次")
							.build());
				}
			}else{
				// Below API 33 only the phone permission is checked and requested, using the same
				// request code 123.
				if(!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)){
					EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, Manifest.permission.CALL_PHONE)
							.setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
							.setTheme(R.style.ThemePermission)
							.setNegativeButtonText("現在不授權使用，下次再決定")
							.setPositiveButtonText("我再選擇一次")
							.build());
				}
			}			
		}
}
