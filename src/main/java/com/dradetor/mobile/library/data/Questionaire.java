/*
 * Holds one survey entry (a name, two image file names and a URL string) that can be passed
 * through a Parcel and can fetch its images. checkImage runs the two-argument downloadFile for
 * both image names, and each image missing from the app's private "doctor" folder is fetched on a
 * new thread by the three-argument downloadFile. That method reads the HTTP body into memory,
 * decodes it to a Bitmap and re-encodes it into the local file. Both download paths first call
 * isInDoctorFolder, so a name that resolves outside the folder is never fetched or written.
 * decodeFile reads a local image back.
 */
package com.dradetor.mobile.library.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Questionaire implements Parcelable {


    /**
     * The two image fields are file names, used both as paths under the doctor folder and as
     * suffixes of the remote address.
     */
    private String name,image_normal,image_highlight,urlString;



    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Questionaire> CREATOR = new Creator<Questionaire>() {
        @Override
        public Questionaire createFromParcel(Parcel in) {

                // Reads the four strings in the exact order writeToParcel writes them, so a change
                // to one side must be made to the other.
                Questionaire item = new Questionaire();
                item.name = in.readString();
                item.image_normal = in.readString();
                item.image_highlight = in.readString();
                item.urlString = in.readString();
                return item;

        }

        @Override
        public Questionaire[] newArray(int size) {
            return new Questionaire[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(image_normal);
        dest.writeString(image_highlight);
        dest.writeString(urlString);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_normal() {
        return image_normal;
    }

    public void setImage_normal(String image_normal) {
        this.image_normal = image_normal;
    }

    public String getImage_highlight() {
        return image_highlight;
    }

    public void setImage_highlight(String image_highlight) {
        this.image_highlight = image_highlight;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    /**
     * Returns at once: fetches run on their own threads, so the files may not exist yet when this
     * returns.
     */
    public void checkImage(final Context context){


        downloadFile(context, this.image_normal);
        downloadFile(context, this.image_highlight);

    }


    /**
     * A name such as "../x.png" resolves outside the doctor folder, so the method returns without
     * fetching anything.
     */
    public void downloadFile(final Context context, final String filename){


        String filePath = context.getFilesDir() + "/doctor/"+filename;
        File smallFile = new File(filePath);
        if (!isInDoctorFolder(context, smallFile)) {
            return;
        }





        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;



        // Only missing files are fetched; an existing file is never refreshed, even if it is
        // stale.
        if (!smallFile.exists())
        {

            final String fileUrl = "https://storage.example/surveys/"+filename;

            // The fetch runs off the calling thread because Android refuses network access on the
            // main thread.
            new Thread(new Runnable() {
                public void run() {
                    Log.d("sam","DOWNLOAD FILE");

                    downloadFile(context,fileUrl,filename);

                }
            }).start();



        }



    }

    /**
     * Blocks the calling thread for the whole fetch, and repeats the folder check because it is
     * public and can be called directly.
     */
    public void downloadFile(Context context, String urlString, String filename){
        if (!isInDoctorFolder(context, new File(context.getFilesDir() + "/doctor/"+filename))) {
            return;
        }
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The whole body is buffered in memory before decoding.
            byte[] array = getBytes(is);
            Bitmap imageFile = BitmapFactory.decodeByteArray(array, 0, array.length);
            // A body that is no image leaves no file, so a later call fetches it again.
            if (imageFile == null) {
                return;
            }

            try {

                // FileOutputStream does not create missing parent folders, so if the doctor folder
                // is absent the write fails into the catch below and only a stack trace is
                // printed.
                String savePath = context.getFilesDir() + "/doctor/"+filename;
                File saveFile = new File(savePath);
                FileOutputStream out = new FileOutputStream(saveFile);


                // The format is chosen by "jpg" appearing anywhere in the name: "a.jpg" is saved
                // as JPEG at quality 90, while "a.jpeg" and "a.png" are saved as PNG, which
                // ignores the quality value.
                if(filename.indexOf("jpg")>-1){
                    imageFile.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }else
                {
                    imageFile.compress(Bitmap.CompressFormat.PNG, 90, out);
                }



                out.flush();
                out.close();


            } catch (Exception e) {

                e.printStackTrace();
            }





        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on success, on an I/O failure and on the early return for a body that is
            // not an image.
            if (conn != null) {
                conn.disconnect();
            }
        }



    }




    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling such
     * as "doctor2" from passing the prefix test. An I/O error counts as outside the folder.
     */
    private static boolean isInDoctorFolder(Context context, File file) {
        try {
            String base = new File(context.getFilesDir(), "doctor").getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the stream is left open for the
     * caller.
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




    /**
     * Returns null for a null path, and also when BitmapFactory cannot decode the file.
     */
    public Bitmap decodeFile(String filePath) {
        Bitmap b = null;

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inPurgeable = true;
        // inNativeAlloc is hidden on some platform versions, so it is set by reflection when present
        try {
            Field inNativeAllocField;

            // getField finds only public fields, so if the field is absent the exception is
            // swallowed and decoding goes ahead with the other options.
            inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");

            inNativeAllocField.setBoolean(opts, true);
        } catch (IllegalArgumentException e) {

        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {

        }



        if(filePath!=null)
            b = BitmapFactory.decodeFile(filePath, opts);



        return b;


    }




}
