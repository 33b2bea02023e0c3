/*
 * Gathers helpers a screen uses through one instance bound to a Context: logging, connectivity
 * checks, image download and resizing, file and SharedPreferences storage, dialogs, phone calls,
 * string decoding, and number and ID validation. Instance methods that reach the system, dialogs
 * or preferences read the context field, and changeParentFunction rebinds it when the hosting
 * screen changes; the static helpers need no instance. Encryption goes through enDES and deDES to
 * the Des3Util singleton. Dialogs that report back cast their context to
 * CommonFunctionCallBackActivity, so callers must pass such an activity. The network methods block
 * the calling thread while they connect and read.
 */
package com.dradetor.mobile.library.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.library.data.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CommonFunction {
    /**
     * Read by the connectivity, phone, dialog and preference methods; changeParentFunction
     * replaces it.
     */
    private Context context;
    private String tagName;
    /**
     * One letter, then 1 or 2, then eight digits, ten characters in all; isValidTWPID applies it
     * to the upper-cased input before computing its checksum.
     */
    public final Pattern TWPID_PATTERN = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
    /**
     * When set, nslog tags output with this object's class name; when null, the tag is fixed.
     */
    CommonFunctionCallBack parentFunction;
    /**
     * Filled in as a side effect of isNetworkON, so the getters return whatever the last check
     * saw, or null before any check.
     */
    private NetworkInfo wifiInfo, mobileInfo;
    boolean doSomething;

    public CommonFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Replaces decimal HTML numeric entities such as &#20013; with the characters they name. It
     * converts the first entity and recurses on the text after its semicolon. Text with no
     * complete entity comes back unchanged. Entity text that is not a decimal integer, such as a
     * hex form, makes Integer.parseInt throw NumberFormatException out of this method.
     */
    public static String htmlUnicodeToJavaUnicode(String unic) {
        StringBuffer result = new StringBuffer();
        int start = unic.indexOf("&#");
        // The semicolon is searched for only after the '&#', so a ';' earlier in the text is not
        // taken as the end.
        int end = unic.indexOf(";", start + 2);
        if (start >= 0 && end >= 0) {
            String before = unic.substring(0, start);
            String after = unic.substring(end + 1);

            unic = unic.substring(start + 2, end);

            // Decimal to hex digits: 20013 becomes 4e2d.
            unic = Integer.toHexString(Integer.parseInt(unic));
            // Padding lets the digits split into whole bytes: 'abc' would become '0abc'.
            if (unic.length() % 2 != 0) {
                unic = "0" + unic; // to even;
            }

            int bLenght = unic.length() / 2;
            // the code point as UTF-32 big-endian, its bytes right-aligned in four
            byte bt[] = {0, 0, 0, 0};
            // j starts at the first byte that is not left as zero. For 4e2d, bLenght is 2, so 0x4E
            // goes into bt[2] and 0x2D into bt[3], which decodes to U+4E2D.
            for (int i = 0, j = bt.length - bLenght; i < unic.length(); i = i + 2, j++) {
                bt[j] = (byte) Integer.parseInt(unic.substring(i, i + 2), 16);
            }

            try {
                // The recursive call converts any further entities in the rest. Any exception here
                // is swallowed, and whatever was appended before it is returned.
                result.append(before).append(new String(bt, Charset.forName("UTF-32BE"))).append(htmlUnicodeToJavaUnicode(after));
            } catch (Exception e) {
            }
        } else {
            result.append(unic);
        }
        return result.toString();
    }

    /**
     * Reverses Base64 followed by gzip: it decodes the Base64 text, inflates it and reads it as
     * UTF-8 line by line. Each line, including the last, is followed by one newline, so CRLF
     * endings become LF and non-empty output always ends with a newline. Malformed Base64 or a
     * payload that is not gzip throws.
     */
    public static String decompress(String compressStr) throws IOException {
        byte[] decode = Base64.decode(compressStr, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(decode);
        GZIPInputStream gzipInputStream = new GZIPInputStream(bais);
        BufferedReader bf = new BufferedReader(new InputStreamReader(gzipInputStream, StandardCharsets.UTF_8));
        StringBuilder outStr = new StringBuilder();
        String line;
        while ((line = bf.readLine()) != null) {
            outStr.append(line);
            outStr.append("\n");
        }
        bf.close();
        gzipInputStream.close();
        bais.close();
        return outStr.toString();
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, and decodes all collected bytes with
     * the named charset. An unknown charset name throws UnsupportedEncodingException, which is an
     * IOException.
     */
    private static String getStringFromInputStream(InputStream stream, String charset) throws IOException {
        int n = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        while (-1 != (n = stream.read(buffer))) writer.write(buffer, 0, n);
        stream.close();
        final String result = writer.toString(charset);
        writer.close();
        return result;
    }

    /**
     * Rebinds the helper to another screen; parentFunction is left as it was.
     */
    public void changeParentFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Null messages are dropped rather than passed to Log.d.
     */
    public void nslog(String data) {
        if (data == null) {
            return;
        }
        if (this.parentFunction == null) {
            Log.d("unknow", data);
        } else {
            Log.d("afgs+" + this.parentFunction.getClass().getSimpleName(), data);
        }
    }

    /**
     * Both logging calls go to FlurryHelper with the context this instance holds at the time of
     * the call.
     */
    public void startLog(String tag) {
        FlurryHelper.startLoging(context,tag);
    }

    public void stopLog() {
        FlurryHelper.stopLoging(context);
    }

    public NetworkInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(NetworkInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public NetworkInfo getMobileInfo() {
        return mobileInfo;
    }

    public void setMobileInfo(NetworkInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    /**
     * Asks the ConnectivityManager for the Wi-Fi and mobile NetworkInfo and stores both. It
     * returns true if either one exists and reports itself available, which does not require an
     * established connection.
     */
    public Boolean isNetworkON() {
        ConnectivityManager connManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        return (wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable());
    }

    /**
     * Downloads an image by GET and shows it in image, resized to a bitmap Dp pixels wide. The URL
     * is rebuilt segment by segment: a segment whose default-charset bytes outnumber its
     * characters, as 'café.png' does under UTF-8, is URL-encoded, and an ASCII segment is kept as
     * is. Responses other than 200 are ignored, and I/O failures are only printed.
     */
    public void LoadImageFromWeb(String url, ImageView image, int Dp) {
        try {
            String Sparts[] = url.split("/");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Sparts.length; i++) {
                if (Sparts[i].getBytes().length == Sparts[i].length()) {
                    builder.append(Sparts[i]);
                } else {
                    // URLEncoder turns spaces into '+'. It also encodes any '?', '&' or '=' that
                    // shares a segment with non-ASCII text.
                    builder.append(URLEncoder.encode(Sparts[i], "UTF-8"));
                }
                if (i < Sparts.length - 1)
                    builder.append("/");
            }

            URL updateUrl = new URL(builder.toString());
            URLConnection conn = updateUrl.openConnection();
            // Only the connect phase is limited, to 3 seconds; no read timeout is set here.
            conn.setConnectTimeout(3000);
            HttpURLConnection htcon = (HttpURLConnection) conn;
            htcon.setRequestMethod("GET");
            htcon.connect();

            if (htcon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                nslog(builder.toString());
                InputStream inputStream = htcon.getInputStream();
                byte[] bytes = getBytes(inputStream);
                // decodeByteArray returns null for data it cannot decode, and that case is logged
                // instead of shown.
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                inputStream.close();
                if (bmp != null) {
                    image.setImageBitmap(getResizedBitmap(bmp, Dp));
                } else {
                    nslog("Decode error");
                }
            }
        } catch (MalformedURLException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Collects the whole stream in memory in 1 KB reads; the caller closes the stream.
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
     * Scales both axes by newWidth / width, so the aspect ratio is kept: a 400x300 bitmap with
     * newWidth 200 gets factor 0.5 and becomes 200x150. The source bitmap is not recycled here.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        System.gc();
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Fetches the URL and shows the decoded stream in img. A malformed URL returns early, and
     * other I/O errors are printed. No timeouts are set. Undecodable data makes decodeStream
     * return null, which clears the image.
     */
    public void downloadFile(String fileUrl, ImageView img) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            img.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same download as the two-argument form and also returns every Set-Cookie value
     * joined with ';'. It returns an empty string if the URL is malformed or no cookie was sent,
     * and after an I/O failure it still returns the cookies read so far.
     */
    public String downloadFile(String fileUrl, ImageView img, String urlCookie) {
        String cookie = "";
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return cookie;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Header index 0 holds the status line, whose key is null, hence the null check on
            // headerKey. The loop stops at the first index with no value.
            for (int i = 0; conn.getHeaderField(i) != null; i++) {
                String headerKey = conn.getHeaderFieldKey(i);
                String headerValue = conn.getHeaderField(i);
                if (headerKey != null && headerKey.equalsIgnoreCase("set-cookie")) {
                    // Two headers 'a=1' and 'b=2' give 'a=1;b=2'.
                    cookie = cookie.length() > 0 ? cookie + ";" + headerValue : headerValue;
                }
            }
            img.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cookie;
    }

    /**
     * Writes content to the doctor folder under the activity's private files directory, replacing
     * any existing file. The folder is not created here, so if it is missing FileWriter throws and
     * the error is only printed.
     */
    public void saveFile(String fileName, String content, CommonFunctionCallBackActivity parentActivity) {
        try {
            String savePath = parentActivity.getFilesDir() + "/doctor/" + fileName;
            File f = new File(savePath);
            FileWriter writer = new FileWriter(f);
            writer.append(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable confirmation naming phoneName; its positive button starts ACTION_CALL
     * to tel: plus telphone. Without the CALL_PHONE permission it shows a permission alert through
     * the four-argument showAlertDialog, which casts context to CommonFunctionCallBackActivity.
     */
    public void callThePhone(final String telphone, String phoneName) {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String msg = "是否要撥打電話到" + phoneName + "?";
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telphone));
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    context.startActivity(intent);
                }
            });
            // The negative button only closes the dialog.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog detailDialog = builder.create();
            detailDialog.show();
        } else {
            showAlertDialog(context, "權限不足", "很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"範例診所\"->權限，開啟電話權限即可使用本功能", 0);
        }
    }

    /**
     * Returns str as an int, or -1 when it is not one, so an input of '-1' cannot be told apart
     * from a failure. Surrounding whitespace is trimmed and newlines, carriage returns and tabs
     * are removed first. The locale NumberFormat must consume the whole string, and then
     * Integer.parseInt must also accept it. '42' gives 42, while '3.5' passes the first check but
     * fails the second and gives -1, as does an empty string. str must not be null.
     */
    public int isNumeric(String str) {
        str = str.trim();
        str = str.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        if (str.length() == pos.getIndex()) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Reads the serialized user from the UserInfo preferences under key user. A single space is
     * the missing-value default, so a stored ' ' also yields an empty UserInfo from the
     * no-argument constructor.
     */
    public UserInfo reloadUserInfo() {
        SharedPreferences userInfoPerf = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String val = userInfoPerf.getString("user", " ");
        if (!val.equals(" ")) {
            return new UserInfo(val);
        } else {
            return new UserInfo();
        }
    }

    /**
     * Stores user.toWriteString() under the key that reloadUserInfo passes to the UserInfo(String)
     * constructor. apply() returns at once and writes to disk in the background.
     */
    public void writeUserInfo(UserInfo user) {
        this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("user", user.toWriteString()).apply();
    }

    /**
     * Null or empty input gives an empty string without touching Des3Util, and a null result from
     * encrypt also becomes an empty string.
     */
    public static String enDES(String message) {
        if(message==null||message.length()==0){
            return "";
        }
        String encode = Des3Util.getInstance().encrypt(message);
        return encode!=null?encode:"";
    }

    /**
     * Mirror of enDES for decryption, with the same empty-string handling for null or empty input
     * and null results.
     */
    static public String deDES(String message) {
        if(message==null||message.length()==0){
            return "";
        }
        String decode = Des3Util.getInstance().decrypt(message);
        return decode!=null?decode:"";
    }

    /**
     * Shows a titled message with one neutral button that just dismisses it. On the main thread it
     * builds the dialog directly; on any other thread it posts the work to the main Looper, so the
     * dialog appears after this method returns.
     */
    public static void showAlertDialog(final Context context, final String title, final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(title);
                alert.setMessage(msg);
                alert.setNeutralButton("確定", null);
                alert.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows the same kind of dialog on the UI thread of context, which must be a
     * CommonFunctionCallBackActivity or the cast throws ClassCastException. Pressing the button
     * calls that activity's callBackFunctionReturn only when type is 999; any other type just
     * closes the dialog.
     */
    public void showAlertDialog(Context context, final String title, final String msg, final int type) {

        final CommonFunctionCallBackActivity parentFunctionActivity = (CommonFunctionCallBackActivity) context;
        parentFunctionActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(title);
                alert.setMessage(msg);
                alert.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (type == 999) {
                            parentFunctionActivity.callBackFunctionReturn();
                        } else {
                            return;
                        }
                    }
                });
                alert.show();
            }
        });
        return;
    }

    /**
     * Removes every '-' and then requires an optional leading '+' or '-' followed by 10 to 12
     * digits and nothing else. '0123-456-789' becomes '0123456789' and passes, while '12345'
     * fails. Because hyphens are stripped first, only '+' can actually appear as the sign.
     */
    public boolean isValidMSISDN(String cellphoneNumber) {
        cellphoneNumber = cellphoneNumber.replaceAll("-", "");
        Pattern pattern = Pattern.compile("[+-]?\\d{" + 10 + "," + 12 + '}');
        Matcher matcher = pattern.matcher(cellphoneNumber);
        return matcher.matches();
    }

    /**
     * Checks the pattern, then a weighted checksum. The letter's position in the quoted string
     * plus 10 gives a two-digit number whose tens digit counts once and whose units digit counts
     * nine times. Characters at index 1 to 8 are weighted 8 down to 1, the last character is
     * weighted 1, and the total must be a multiple of 10. For A123456789 the letter gives 10,
     * contributing 1, the digits add 129, and the total of 130 passes.
     */
    public boolean isValidTWPID(String pid) {
        if (!TWPID_PATTERN.matcher(pid.toUpperCase()).matches()) return false;
        int pidNo = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(pid.toUpperCase().charAt(0)) + 10;
        int total = (pidNo / 10) + ((pidNo % 10) * 9) +
                (((int) pid.charAt(1) - 48) * 8) + (((int) pid.charAt(2) - 48) * 7) +
                (((int) pid.charAt(3) - 48) * 6) + (((int) pid.charAt(4) - 48) * 5) +
                (((int) pid.charAt(5) - 48) * 4) + (((int) pid.charAt(6) - 48) * 3) +
                (((int) pid.charAt(7) - 48) * 2) + (((int) pid.charAt(8) - 48) * 1) +
                (((int) pid.charAt(9) - 48) * 1);
        return total % 10 == 0;
    }


    //身分證與居留證的驗證
    public boolean isValidIDorRCNumber(String idNumber) {
        // Null or empty input is rejected before any table lookup.
        if (idNumber == null || "".equals(idNumber)) {
            return false;
        } else {
            // zimu is sorted A to Z, as Arrays.binarySearch requires, so each lookup returns the
            // letter's index, from 0 for A to 25 for Z.
            char[] zimu = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                    'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
            // A1, A2 and A3 are indexed by that letter position; A1 serves the first format, and
            // A2 plus A3 serve the second.
            int A1[] = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30};
            int A2[] = {1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9, 8, 7, 6, 5, 4, 3, 11, 3, 12, 10};
            int A3[] = {0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2, 0, 8, 6, 4, 2, 6, 0, 8, 4};
            // The loops read Mx[1] to Mx[8] in the first format and Mx[2] to Mx[8] in the second.
            int Mx[] = {9, 8, 7, 6, 5, 4, 3, 2, 1, 1};
            //字元轉大寫，轉成字元陣列
            idNumber = idNumber.toUpperCase();
            char text[] = idNumber.toCharArray();
            if (idNumber.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) {
                //可以透過二元搜尋法，提升搜尋的字元的效能
                int total = A1[Arrays.binarySearch(zimu, text[0])];
                for (int i = 1; i < 9; i++) {
                    total += Character.digit(text[i], 10) * Mx[i];
                }
                // The last digit must equal (10 - total mod 10) mod 10. For A123456789, A1[0] is 1
                // and the weighted digits add 120; the total of 121 gives 9, which matches the
                // last digit.
                if ((10 - total % 10) % 10 == Character.digit(text[9], 10)) {
                    //驗證成功
                    return true;
                } else {
                    //驗證失敗
                    return false;
                }
            } else if (idNumber.matches("[A-Z]{1}[A-D]{1}[0-9]{8}")) {
                //居留證
                int total = A2[Arrays.binarySearch(zimu, text[0])] + A3[Arrays.binarySearch(zimu, text[1])];
                // The second character here is a letter from A to D, so its value enters through
                // A3 and the digit loop starts at index 2.
                for (int i = 2; i < 9; i++) {
                    total += Character.digit(text[i], 10) * Mx[i];
                }
                if ((10 - total % 10) % 10 == Character.digit(text[9], 10)) {
                    //驗證成功
                    return true;
                } else {
                    //驗證失敗
                    return false;
                }
            } else {
                //不是身分證與居留證的格式
                return false;
            }
        }
    }

}
