/*
 * Fetches the health check package list from the URL in the shared "healthCheck" memo through a
 * GetHealthCheckList kept on the shared application object, with a loading dialog shown meanwhile.
 * Results arrive through callBackFunction: success binds title and date rows to the ListView, and
 * every other code shows an alert. Tapping a row asks the system to open that item's URL as a PDF.
 * In-app exits set gotoNextPage and finish with result 1001, and leaving the app any other way
 * closes or resets the shared state.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetHealthCheckList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.NewsItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HealthCheckList extends CommonFunctionCallBackActivity

{

	private ListView base;

	private Context context;

	private ApplicationShare share;

	private ProgressDialog statusShower;

	/**
	 * Set to the fetcher's list on success, and assigned again by the adapter constructor.
	 */
	private ArrayList<NewsItem> list;


	

	

	@Override

	public void onCreate(Bundle savedInstanceState)

	{

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonview);

		share=(ApplicationShare)getApplication();

		share.setGotoNextPage(false);   

		

		this.context=this;

		this.base=findViewById(R.id.base);

		base.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Indexes the fetcher's current list, the same list the adapter got on success, so
				// row positions match.
				NewsItem item = share.gethCheckList.gethCheckList().get(position);
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse(item.getUrlString()), "application/pdf");  
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        try {
		            startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            Toast.makeText(context, "如果要順利顯示您所下載的套餐資訊，請下載如Google PDF Viewer之類的軟體才可以順利顯示。", Toast.LENGTH_SHORT).show();
		        }
			}

		});

		

		statusShower = ProgressDialog.show(this, "", "健檢套餐資訊載入中...", true, true, new DialogInterface.OnCancelListener() {

			

			@Override

			public void onCancel(DialogInterface dialog) {

				cancel(true);

				

			}

		});

		

		statusShower.setCanceledOnTouchOutside(false);

		String url = share.getMemoList.getMemo("healthCheck");
		// The fetcher lives on the application object and outlasts this activity. It is created
		// once, then pointed at the current context before each fetch.
		if(share.gethCheckList==null) share.gethCheckList = new GetHealthCheckList(context);
		share.gethCheckList.setContext(context);
		share.gethCheckList.startToGetHealchCHeckList(context,true,url);
	}

	

	@Override

	protected void onResume() {

		share.cf.nslog("on resume");

		super.onResume();

		if(!share.isContinue()) share.restart();

		

	}

	

	@Override

	protected void onStart() {

		super.onStart();

		share.cf.startLog("YOUR_FLURRY_API_KEY");

	}

	

	@Override

	protected void onPause() {

		super.onPause();

		share.cf.nslog("pause");

		if(!share.isGotoNextPage()) 

		{

			share.cf.stopLog();

			share.close();

		}

	}

	

	public void returnToMenu(View v)

	{

		backToMenu();

	}

	
	private void backToMenu()

	{

		share.setGotoNextPage(true);

		setResult(1001);

		finish();

	}	

	

	protected void cancel(boolean paramBoolean)

	{

		statusShower.dismiss();

		

		backToMenu();

		

	}

	

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event)

	{

  		switch(keyCode)

  		{

  		case KeyEvent.KEYCODE_HOME:

  		case KeyEvent.KEYCODE_BACK:

  			share.setGotoNextPage(true);

  			backToMenu();

  			// hand a neutral key code on to the default handler
  			keyCode=KeyEvent.KEYCODE_0;

  			break;

  		}

  		return super.onKeyDown(keyCode, event);

  	}

	

	    

    @Override

	protected void onUserLeaveHint() {

		super.onUserLeaveHint();

		if(!share.isGotoNextPage()) 

		{

			share.setContinue(false);

			share.removeHandle();

			setResult(CommandPool.closeAndReset);

			finish();

			share.cf.nslog("onUserLeaveHint");			

		}		

	}

	@Override
	public void callBackFunction(int code)
	{
        super.callBackFunction(code);

        // runOnUiThread lets the dialog be closed even if the fetcher calls back from a worker
        // thread; on the UI thread it runs at once.
        runOnUiThread(new Runnable()
        {
        	@Override
			public void run()
			{
				if(statusShower.isShowing()) statusShower.dismiss();
			}        	      	
        });
    	                  

        switch(code)

        {

        // list retrieved
        case CommandPool.isGetHealthCheckList_Finish:			
			// Reading the list and setting the adapter touch views too, so they also run on the UI
			// thread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					if(statusShower!=null && statusShower.isShowing()) statusShower.dismiss();
					list = share.gethCheckList.gethCheckList();
					showAllData();
				}			
			});
			break;

        case CommandPool.isGetHealthCheckList_Fail_NetworkError:

            share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);

        	break;

		case CommandPool.isGetHealthCheckList_Fail_DiskError:

			share.cf.showAlertDialog(context, "儲存問題", "無法將新的檔案儲存到系統中，請檢查手機的儲存空間，請稍後再試", 0);

			break;

        case CommandPool.isGetHealthCheckList_Fail_JsonError:

			share.cf.showAlertDialog(context, "讀取問題","無法將新的設定儲存，請稍後再試", 0);

			break;

        // Any code not listed above lands here and shows a generic error alert.
        default:

        	share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!", 999);

            break;
            
        }

	}
	
	public void showAllData()
	{
        // A fresh adapter is built on each call, so the ListView shows the list that was just
        // fetched.
        base.setAdapter(new MyCustomAdapter(this, R.layout.health_check_item, list));
	}
	
	/**
	 * Reads the stream to the end in 1024-byte chunks and returns every byte as one array.
	 */
	private byte[] getBytes(InputStream is) throws IOException
	{
	    int len;
	    int size = 1024;
	    byte[] buf;	
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    buf = new byte[size];
	    while ((len = is.read(buf, 0, size)) != -1){
	        bos.write(buf, 0, len);
	        bos.flush();
	    }
	    return bos.toByteArray();
	}


    public class MyCustomAdapter extends ArrayAdapter<NewsItem>

	{



		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<NewsItem> objects)

		{

	    	super(context, textViewResourceId, objects);

	    	// Writes the activity's list field, since this adapter declares no list of its own.
	    	list = objects;

	    }
		
		@Override

		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			final View view=getLayoutInflater().inflate(R.layout.health_check_item, parent, false);
			// getItem reads from the list given to the constructor, so position 0 is the first
			// fetched package.
			NewsItem item = getItem(position);
    		TextView t = view.findViewById(R.id.titleString);
    		t.setText(item.getTitle());
    		t = view.findViewById(R.id.dateString);
    		t.setText(item.getDateString());
			
			return view;
		}
	}
}
