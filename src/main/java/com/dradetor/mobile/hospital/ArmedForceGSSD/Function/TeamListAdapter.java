/*
 * Binds team member rows: a photo, a title, a name and one expandable detail text chosen with
 * three toggle buttons. Photos are read from the app's "doctor" folder. When a photo is missing,
 * the row shows a placeholder and a background thread downloads the image, saves it as a JPEG and
 * posts it to the row if the row's tag still names that file. Button taps change the item's shown
 * flags so that at most one is set, then ask the parent activity, given through setParentFuction,
 * to reload with reloadData. The sizes used for photos and the detail text are measured from
 * bundled images in the constructor.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.TeamItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class TeamListAdapter extends ArrayAdapter<TeamItem> {
    private CommonFunctionCallBackActivity parentFuction;
    private Context context;
    /**
     * The placeholder image's on-device size. Every photo view is forced to this size, whatever
     * the downloaded image measures.
     */
    private int height,width;
    /**
     * The same list given to the superclass. getView and the click handlers read items from it by
     * position, so changes to the flags persist across redraws.
     */
    private ArrayList<TeamItem> objects;
    private int memoWidth;
    public TeamListAdapter(Context context, int resource, ArrayList<TeamItem> objects) {
        super(context, resource, objects);
        this.context=context;
        BitmapDrawable icon = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.lived00);
        height = icon.getIntrinsicHeight();
        width = icon.getIntrinsicWidth();
        BitmapDrawable p1 = (BitmapDrawable)context.getResources().getDrawable(R.mipmap.team01);
        // The detail text spans the photo, the team01 image and 3 more pixels. For example, 120 +
        // 200 + 3 gives 323 px.
        memoWidth=width+p1.getIntrinsicWidth()+3;
        this.objects=objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params from the XML are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.teamitem, null);
        }
        TeamItem item=objects.get(position);
        if (item!= null) {
            final ImageView picture = convertView.findViewById(R.id.picture);
            picture.getLayoutParams().height=height;
            picture.getLayoutParams().width=width;
            String filePath = context.getFilesDir()+"/doctor/"+item.getPictureID()+".jpg";
            // A recycled row takes the new doctor's photo path, so an older download for it no
            // longer lands here.
            picture.setTag(filePath);
            File file = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A missing file gets the placeholder right away. If the row is bound again before the
            // file exists, another download thread starts.
            if (!file.exists()) {
                picture.setImageResource(R.mipmap.lived00);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("sam","DOWNLOAD FILE");
                        // The null layout argument is not used by downloadFile. The saved name
                        // matches the path that getView looks for here.
                        downloadFile("https://storage.example/team/clinic/doctor/"+item.getPictureID()+".jpg", picture, null, item.getPictureID()+".jpg");
                    }
                }).start();
            } else {
                picture.setImageBitmap(decodeFile(filePath));
            }

            TextView title = convertView.findViewById(R.id.title);
            title.setText(item.getTitle());


            TextView name = convertView.findViewById(R.id.name);
            name.setText(item.getDocName());

            TextView memo = convertView.findViewById(R.id.memo);
            memo.setWidth(memoWidth);
            // The text is cleared and hidden first, because a recycled row may still show another
            // doctor's details.
            memo.setVisibility(View.GONE);
            memo.setText("");
            if (item.isEducationShown()) {
                // Each '#' becomes a line break and every "null" substring is removed. For
                // example, "MD#null" becomes "MD\n". Text that ends up empty stays hidden.
                String memoStr = item.getEducation().replaceAll("#", "\n").replaceAll("null", "");

                if(memoStr.length()>0) {
                    memo.setText(memoStr);
                    memo.setVisibility(View.VISIBLE);
                }
            }
            if (item.isExperienceShown()) {
                String memoStr = item.getExperience().replaceAll("#", "\n").replaceAll("null", "");

                if(memoStr.length()>0) {
                    memo.setText(memoStr);
                    memo.setVisibility(View.VISIBLE);
                }
            }
            // The buttons leave at most one flag set. If several were set, the later branches
            // would overwrite the text, and speciality would win.
            if (item.isSpecialityShown()) {
                String memoStr = item.getSpeciality().replaceAll("#", "\n").replaceAll("null", "");
                if(memoStr.length()>0) {
                    memo.setText(memoStr);
                    memo.setVisibility(View.VISIBLE);
                }
            }
            if(!item.isEducationShown() && !item.isExperienceShown() && !item.isSpecialityShown()){
                memo.setVisibility(View.GONE);
            }
            // Buttons tagged 331..333 toggle education, experience and speciality
            for(int i=0;i<3;i++){
                ImageButton button=convertView.findViewWithTag(String.valueOf(331+i));
                if(331+i==331){
                    button.setSelected(item.isEducationShown());
                }
                if(331+i==332){
                    button.setSelected(item.isExperienceShown());
                }
                if(331+i==333){
                    button.setSelected(item.isSpecialityShown());
                }
                // The handler reads the item at the captured position when tapped. Tapping the
                // open section closes all three, and tapping another section opens only that one.
                // For example, with education open, tapping 332 leaves only experience shown. Any
                // tag other than 331 or 332 falls into the speciality branch.
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int tag=Integer.parseInt(v.getTag().toString());
                        TeamItem clickedItem=objects.get(position);
                        if(tag==331){
                            if(clickedItem.isEducationShown()){
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }else{
                                clickedItem.setEducationShown(true);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }
                        }else if(tag==332){
                            if(clickedItem.isExperienceShown()){
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }else{
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(true);
                                clickedItem.setSpecialityShown(false);
                            }
                        }else{
                            if(clickedItem.isSpecialityShown()){
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }else{
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(true);
                            }
                        }

                        // Nothing is redrawn here. The parent reloads the list, which runs getView
                        // again with the new flags.
                        parentFuction.callBackFunction(CommandPool.reloadData);
                    }
                });
            }
        }
        return convertView;
    }
    public void setParentFuction(CommonFunctionCallBackActivity func){
        parentFuction=func;
    }

    /**
     * Does network and file I/O on the calling thread, so it is run from a background thread.
     * Failures are only printed and leave the placeholder in place; a response that is no image
     * writes no file.
     */
    public void downloadFile(final String url, final ImageView picture, final FrameLayout teamLayout, final String fileName) {

        URL myFileUrl = null;
        try
        {
            myFileUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // The whole response is read into memory before decoding.
            byte[] raw=getBytes(conn.getInputStream());
            final Bitmap bmImg = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            // Returning here still runs the finally block, so the connection is released.
            if (bmImg == null) return;
            try{
                // FileOutputStream fails when the "doctor" folder does not exist. That exception
                // is caught below and printed, and no image is shown.
                String filePath = context.getFilesDir()+"/doctor/"+fileName;
                File file = new File(filePath);
                FileOutputStream fout = new FileOutputStream(file);
                // The decoded bitmap is re-encoded as JPEG at quality 90 instead of saving the raw
                // bytes.
                bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                // The ImageView is updated only on the UI thread, and only while its row still
                // shows this photo's doctor.
                parentFuction.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filePath.equals(picture.getTag()))
                            picture.setImageBitmap(bmImg);
                    }
                });

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Releases the connection and its input stream on every outcome.
            if (conn != null) conn.disconnect();
        }
    }
    /**
     * Same chunked read as the activity's helper: 1024 bytes at a time until read returns -1.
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
    public  Bitmap decodeFile(String filePath) {
        // Decode image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Both options are decode hints. inNativeAlloc is set through reflection only when the
        // field exists, and any failure there is ignored so that decoding still goes ahead.
        options.inPurgeable = true;
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchFieldException e) {
        } catch (SecurityException e) {
        }

        Bitmap bitmap = null;
        // A null path returns null without decoding. A file that cannot be decoded also gives null
        // from BitmapFactory.
        if (filePath != null) {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }

    public void resetButton(){


    }
}
