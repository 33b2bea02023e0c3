/*
 * Lists floor images in a ListView, one row per comma-separated name in the shared "floor" memo.
 * Each row reads its image from the app's files directory under "doctor/". A missing or
 * undecodable file is downloaded on a new thread and saved there, and it appears only when that
 * row is built again. Loaded images are scaled to the list width with their aspect ratio kept.
 * In-app exits set the shared gotoNextPage flag and finish with result 1001, and leaving the app
 * any other way closes or resets the shared application object.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class Floor extends CommonFunctionCallBackActivity
{
	private ListView base;
	private Context context;
	private ApplicationShare share;
	private ProgressDialog statusShower;
	private String picturekey;
	private int clinicID;
	private HashMap<String, ArrayList<String>> list;
	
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
	
		// Cancelling the dialog runs cancel, which dismisses it and leaves with result 1001.
		statusShower = ProgressDialog.show(this, "", "樓層資訊載入中...", true, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				
			}
		});
		
		// Touching outside does not close the dialog, so only a back-key cancel can close it.
		statusShower.setCanceledOnTouchOutside(false);
		// For example, a memo of "1f.jpg,2f.png" gives two rows named 1f.jpg and 2f.png; these
		// names become both the file names and the last part of the download URL.
		String[] imageIDArray = share.getMemoList.getMemo("floor").split(",");
		base.setAdapter(new MyCustomAdapter(context, R.layout.imageitem, imageIDArray));
		

		// Rows are built lazily by the adapter and downloads run on their own threads, so nothing
		// here waits and the dialog can close at once.
		if(statusShower.isShowing())statusShower.dismiss();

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

		// The flag is false only when no in-app exit set it, so logging stops and the shared
		// object closes only when the app itself goes away.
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

		// Runs before onPause. Because the flag is still false, onPause then closes the shared
		// object as well.
		if(!share.isGotoNextPage()) 

		{

			share.setContinue(false);

			share.removeHandle();
			
			setResult(CommandPool.closeAndReset);
						
			finish();

			share.cf.nslog("onUserLeaveHint");			

		}		

	}


	/**
	 * Downloads the image, decodes it and re-encodes it to fileName. It uses JPEG at quality 90
	 * when the name contains "jpg" anywhere, and PNG otherwise, which ignores the quality. Call it
	 * off the main thread. The view is not updated here; the image shows on a later getView once
	 * the file exists. Failures are only printed, and a response that is no image writes no file.
	 */
	public void downloadFile(String url, ImageView picture, FrameLayout fl, String fileName)
	{
		HttpURLConnection connection = null;
		try {
			connection =  (HttpURLConnection)new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			byte[] file = getBytes(connection.getInputStream());
			final Bitmap bmp;
			bmp = BitmapFactory.decodeByteArray(file, 0, file.length);
			if (bmp == null) return;
			try {
				    //Write file
			        FileOutputStream stream;
					File myFile = new File(fileName);
					stream = new FileOutputStream(myFile);
			        if(fileName.indexOf("jpg")>-1) bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			        else bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
			        //Cleanup

			        stream.flush();

			        stream.close();

			    } catch (Exception e) {

			        e.printStackTrace();

			    }

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection and its input stream on every outcome.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Reads the stream to the end in 1024-byte chunks until read returns -1. For example, a
	 * 2500-byte body usually arrives as reads of 1024, 1024 and 452 bytes, and all of them are
	 * joined into one array.
	 */
	private byte[] getBytes(InputStream is) throws IOException
	{
		   
		int len;
		int size = 1024;
		byte[] buf;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[size];
		while ((len = is.read(buf, 0, size)) != -1)
		{
		    bos.write(buf, 0, len);
		    bos.flush();
		}
		return bos.toByteArray();
	}
	
    /**
     * Asks for a purgeable bitmap and, where the platform has the inNativeAlloc field, sets it by
     * reflection. If that field is missing or cannot be set, the exception is only printed and
     * decoding goes on. Returns null for a null path or a file that does not decode.
     */
    public Bitmap decodeFile(String picturePath) 
    {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		try 
		{
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			
		} catch (SecurityException e) 
		{
			e.printStackTrace();
		} catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e) 
		{
			e.printStackTrace();
		}
		Bitmap bm = null;
		if (picturePath != null)
		{
			bm = BitmapFactory.decodeFile(picturePath, options);
		}
		return bm;
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String>
	{
    	/**
    	 * The same array given to the superclass; getView indexes it directly by position.
    	 */
    	String[] list;
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
	    	super(context, textViewResourceId, objects);
	    	list=objects;
	    }

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			// A new row is inflated on every call, and convertView is not used.
			final View view=getLayoutInflater().inflate(R.layout.imageitem, parent, false);
	        final ImageView picture=view.findViewById(R.id.imageMemo);
	        
	        final String dbFileName = context.getFilesDir()+"/doctor/"+list[position];
	        // Only files that are missing or give no image (empty, or still being written) are
	        // downloaded, so a cached image is never refreshed.
	        Bitmap bmp = new File(dbFileName).exists() ? decodeFile(dbFileName) : null;
	        if(bmp == null)
	        {
	        	// Keeps the network download off the main thread; for now the row shows an empty
	        	// ImageView.
	        	new Thread(new Runnable(){

					@Override
					public void run() {
						Log.d("devlog", "DOWNLOAD FILE");
						downloadFile("https://storage.example/images/floor/"+list[position], picture, null, dbFileName);
					}
	        		
	        	}).start();
	        }
	        else
	        {
	        	// Example: a list 1080 px wide and a 540x300 bitmap give scale 2.0, so the image
	        	// view becomes 1080x600.
	        	float scale = (float)base.getWidth()/bmp.getWidth();
	        	float newHeight = bmp.getHeight()*scale;
	        	picture.getLayoutParams().height = (int)newHeight;
	        	picture.getLayoutParams().width = base.getWidth();
	        	picture.setImageBitmap(bmp);
	        }
	        
			return view;
		}


	}
}
