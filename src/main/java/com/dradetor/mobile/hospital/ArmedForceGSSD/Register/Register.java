/*
 * Lists the current clinic register rows for the department given in the intent extra "type",
 * taken from the shared register table's map of department name to RegisterItem lists. The list is
 * built in onCreate and again whenever callBackFunction reports isGetRegisterListData_Finsh. For
 * "我的科別" the rows under "所有科別" are filtered by the user's default departments, falling back to all
 * rows when none match. The adapter draws one row per item plus a final memo row. Doctor photos
 * are cached as files/doctor/<id>.jpg and downloaded on a worker thread when missing. Lifecycle
 * handling uses the same shared gotoNextPage and continue flags as the other pages.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Register;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Register  extends CommonFunctionCallBackActivity {
	private ApplicationShare share;
	private ArrayList<RegisterItem> allDocList=new ArrayList<RegisterItem>();
	private ListView base;
	private String targetDeptName;
	private int totalCount=0;	
	private Context context; 
	/**
	 * Intrinsic size of the placeholder photo, applied to every doctor picture so downloaded
	 * images take the same space.
	 */
	private int height,width;
	private int deptIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.registerlist);
	    share=(ApplicationShare) getApplication();
	    share.setGotoNextPage(false);
	    share.getRegisterTable.changeParent(this);
	    targetDeptName=getIntent().getStringExtra("type");
	    base = findViewById(R.id.base);
	    
	    context=this;
	    BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.mipmap.lived00);
	    height=bitmapDrawable.getIntrinsicHeight();
	    width = bitmapDrawable.getIntrinsicWidth();

	    showRegister();	
	}
	
	@Override
	protected void onResume() {		
		share.cf.nslog("on resume");
		super.onResume();
		if (!share.isContinue())
        {
            share.restart(); 
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Logging starts on every start and stops in onPause only when the app is being left.
        share.cf.startLog("YOUR_ANALYTICS_API_KEY");		
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        if (!share.isGotoNextPage())
    	{
        	share.cf.stopLog();
    		share.close();
    	}
    }

	public void returnToMenu(View v) {
		backToMenu();
	}
	
	private void backToMenu() {
    	share.setGotoNextPage(true);
		// 1001 is the result this page hands back when the user returns to the menu.
		setResult(1001);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME)
		{
			share.setGotoNextPage(true);
			backToMenu();
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
    protected void onUserLeaveHint ()
    {
         super.onUserLeaveHint();
         if (!share.isGotoNextPage())
     	{
        	 share.setContinue(false);
    		 share.removeHandle();
    		 setResult(CommandPool.closeAndReset);
    		 finish();
     		share.cf.nslog("onUserLeaveHint");
     	}
    }

	@Override
	public void callBackFunction(int callBackCode)
	{
		super.callBackFunction(callBackCode);
		switch (callBackCode)
		{
			case CommandPool.isGetRegisterListData_Finsh:
				share.cf.nslog("Get data at register");
				// New register data rebuilds the whole list and its adapter.
				showRegister();
				break;
		}
	}
	
	private void showRegister()
	{
		if (allDocList==null)
			return;
		// Posted to the UI thread, so the adapter is always set there whichever thread calls
		// showRegister.
		runOnUiThread(new Runnable() {
	        public void run() {
	   		 if (targetDeptName.equals("我的科別"))
			 {
				 allDocList.clear();
				 ArrayList<RegisterItem>allList=share.getRegisterTable.getRegisterByDept().get("所有科別");
				 for (RegisterItem item:allList)
				 {
					 ArrayList<UserDefaultDeptItem>userDeptList=share.getUserDeptList();
					 Boolean containValue=false;
					 for(UserDefaultDeptItem deptItem:userDeptList)
					 {
						 // Matches by substring: a user department "Eye" selects a row named "Eye
						 // Clinic 2".
						 if (item.getDeptName().indexOf(deptItem.getName())>-1)
						 {
							 containValue=true;
							 break;
						 }
					 }
					 if (containValue)
					 {
						 allDocList.add(item);
					 }
				 }
				 
				 // When no row matches the user's departments, a toast explains the fallback and
				 // every department's rows are shown.
				 if (allDocList.size()==0)
				 {
					 Toast.makeText(context, "目前沒有您所設定的科別，因此顯示所有目前正在看診中的診間看診資訊。", Toast.LENGTH_LONG).show();
					 allDocList=share.getRegisterTable.getRegisterByDept().get("所有科別");
				 }
			 }
			 else
			 {
				 allDocList=share.getRegisterTable.getRegisterByDept().get(targetDeptName);
			 }
			 
			 // one extra row for the memo at the end of the list
			 totalCount=allDocList.size()+1;
			 share.cf.nslog(targetDeptName+" "+allDocList.size());
			 // The array only fixes the row count, and its entries stay null; getView reads
			 // allDocList by position. With 3 items, totalCount is 4, positions 0 to 2 are doctors
			 // and position 3 is the memo.
			 String[] data=new String[totalCount];
		     base.setAdapter(new MyCustomAdapter(context, R.layout.registerlistitem, data));
	      }
    		});		
	}
	
	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId,objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
   		 	LayoutInflater inflater = getLayoutInflater();
	        // A new row is inflated on every call and convertView is never reused, so each row
	        // starts from the layout's defaults.
	        View row = inflater.inflate(R.layout.registerlistitem, parent, false);
	        if (position==totalCount-1){
	        	LinearLayout part1=row.findViewById(R.id.part1);
	        	part1.setVisibility(View.GONE);
	        	LinearLayout part2=row.findViewById(R.id.part2);
	        	part2.setVisibility(View.VISIBLE);
	        	TextView memoText=row.findViewById(R.id.part2Text);
	        	memoText.setVisibility(View.VISIBLE);
	        	BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.live01);
	        	memoText.setWidth(drawable.getIntrinsicWidth());
	        	// The memo text depends on whether any register row is being shown.
	        	if (allDocList.size()>0){
	        		memoText.setText(share.getMemoList.getMemo("registerOn"));
		        }
	        	else{
	        		memoText.setText(share.getMemoList.getMemo("registerOff"));
	        	}
	        	share.cf.nslog("Get it");
	        }
	        else
	        {
		        final RegisterItem item=allDocList.get(position);		        	
				TextView roomname=row.findViewById(R.id.roomName);
				roomname.setText(item.getDeptName());
				// Rows whose doctor ID is "9999" leave the picture exactly as the layout defines
				// it.
				if (!item.getDoctorIDString().equals("9999"))
				{
					final ImageView picture = row.findViewById(R.id.picture);					
					ViewGroup.LayoutParams layoutParams=picture.getLayoutParams();
					layoutParams.height=height;
					layoutParams.width=width;
					final String storeFileName=context.getFilesDir()+"/doctor/"+item.getDoctorIDString()+".jpg";
					File storeFile=new File(storeFileName);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// A missing cache file shows the placeholder and starts a background download;
					// each getView call for that row starts another thread until the file exists.
					if (!storeFile.exists())
					{
						picture.setImageResource(R.mipmap.lived00);
						new Thread(new Runnable() {
					        public void run() {
					            Log.d("dev","DOWNLOAD FILE");
					            downloadFile("https://storage.example/team/site/doctor/"+item.getDoctorIDString()+".jpg",picture,null,item.getDoctorIDString()+".jpg");
					        }
						}).start();
					}
					else
					{	
						// Cached photos are decoded straight from the file on the UI thread.
						picture.setImageBitmap(decodeFile(storeFileName));
					}
				}
				TextView dayTime=row.findViewById(R.id.dayTime);
				dayTime.setText(item.getTimeString());
		        
				TextView titleName=row.findViewById(R.id.titleName);
				titleName.setText(item.getTitle());
				TextView doctorName=row.findViewById(R.id.doctorName);
				if (item.getDoctor()!=null)
				{					
					doctorName.setText(item.getDoctor());
				}
				else
				{
					doctorName.setText("");
				}
				TextView registerNo=row.findViewById(R.id.registerNo);
				// The register number is an int, so it is converted to text for display.
				registerNo.setText(String.valueOf(item.getNo()));
	    	}
	        return row;
		}	
	}
	
	/**
	 * This runs on a worker thread. The whole response is decoded and re-encoded as JPEG at
	 * quality 90 into files/doctor/, then shown on the UI thread. Errors are printed and
	 * swallowed, so the placeholder stays; a response that is no image writes no file.
	 */
	public void downloadFile(String fileUrl,final ImageView target,FrameLayout contentLayout,String fileName) {  	      
	    URL myFileUrl = null;          
	    try {  
	         myFileUrl= new URL(fileUrl);  
	    } catch (MalformedURLException e) {  
	         e.printStackTrace();  
	    }  
	    HttpURLConnection conn = null;
	    try {  
	         conn= (HttpURLConnection)myFileUrl.openConnection();  
	         conn.setDoInput(true);  
	         conn.connect();  
	         InputStream is = conn.getInputStream();  
			byte[] data=getBytes(is);
			 final Bitmap bmImg = BitmapFactory.decodeByteArray(data, 0, data.length);
			 if (bmImg == null) return;
	        try{
        		// The doctor directory must already exist; otherwise opening the stream throws,
        		// the inner catch prints it, and the placeholder stays.
        		String theTargetFileName=context.getFilesDir()+"/doctor/"+fileName;
				File file=new File(theTargetFileName);
				FileOutputStream out = new FileOutputStream(file);
				bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
        	    // The bitmap is set on the UI thread into the ImageView of the row that started
        	    // this download.
        	    runOnUiThread(new Runnable() {
        			@Override 
        			public void run() {
        			    target.setImageBitmap(bmImg);
        			  }
        			});
			} catch (Exception e) {
				e.printStackTrace();
			}	         
	         } catch (IOException e1) {  
	         e1.printStackTrace();  
	   } finally {
	         // Releases the connection and its input stream on every outcome.
	         if (conn != null) conn.disconnect();
	   }
	}  
	
	/**
	 * Reads the stream to its end in chunks of up to 1024 bytes; a 2500-byte body needs at least
	 * three reads before read returns -1.
	 */
	private byte[] getBytes(InputStream is) throws IOException {

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    int len=0;
	    byte[] buffer = new byte[1024];
	    while((len=is.read(buffer,0,buffer.length))!=-1) {
	        baos.write(buffer,0, len);
	        baos.flush();
	    }

	    return baos.toByteArray();
	} 
	
	/**
	 * Decodes a cached photo with inPurgeable set, and sets inNativeAlloc through reflection when
	 * that field exists. Any reflection failure is ignored, so decoding goes on with the other
	 * options, and a null path returns null without decoding.
	 */
	public Bitmap decodeFile(String imagePath)
	    {
		BitmapFactory.Options bitmapLoadingOption = new BitmapFactory.Options();
		bitmapLoadingOption.inPurgeable = true;
		try {
	            Field allocationMethod = BitmapFactory.Options.class.getField("inNativeAlloc");
	            allocationMethod.setBoolean(bitmapLoadingOption, true);
	        }
		catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
	        }
		if (imagePath!=null)
			return BitmapFactory.decodeFile(imagePath, bitmapLoadingOption);
		else
			return null;
      }
}
