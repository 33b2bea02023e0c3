/*
 * Static HTTP helpers over HttpURLConnection. Each public method reads the URL, charset, headers,
 * parameters and tag from a TaskParams and returns a TaskReturn carrying the status code, the body
 * or redirect target, the tag and, for GET, the cookies. post and postAndGet302 send URL-encoded
 * forms, postJson sends a caller-built string, and get and get302 append the parameters as a query
 * string; the two 302 variants stop redirects so the Location header comes back as the message.
 * They differ on errors: the three public POST methods return null after an exception (postJson
 * turns timeouts into a 404 result), while both GET methods always return an object, with code -1
 * on failure. All public methods share the timeouts below and getStringFromInputStream for bodies.
 */
package com.dradetor.mobile.library.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetworkHelper {

    private static final String TAG = "NetworkHelper";
    /**
     * Read timeout in milliseconds (30 s), applied by all five public request methods. The private
     * form post sets no timeouts.
     */
    private static final int READ_TIMEOUT = 30000;
    /**
     * Connect timeout in milliseconds (3 s), set alongside READ_TIMEOUT in the same five methods.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    /**
     * 向指定 URL 發送POST方法的请求
     */
    private static void post(final String urlStr, Map<String, String> params)
            throws IOException {
        // Form poster for a plain map that reports failure by throwing. A malformed URL becomes
        // IllegalArgumentException, and any status other than 200 becomes IOException.
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(
                    "invalid url: " + urlStr);
        }
        // Pairs are joined as given, with no URL encoding, and '&' goes only between pairs. A map
        // of a=1 and b=2 yields "a=1&b=2", in the map's iteration order.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // 遍历--构建请求参数
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(TAG, "Posting to " + url);
        // Fixed-length mode must match the byte length, not the character count. These bytes use
        // the platform default charset.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            // 不缓存
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body without buffering it and requires that exactly
            // bytes.length bytes are written.
            conn.setFixedLengthStreamingMode(bytes.length);
            // 提交方法POST
            conn.setRequestMethod("POST");
            // 设置表单提交编码
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // 写入POST数据...
            out.write(bytes);
            out.close();
            // Reading the status completes the exchange. The disconnect in finally runs whether
            // this throws or not.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /***
     *
     * @param taskParams 輸入參數
     * @return 回傳值
     *
     * 呼叫post方法
     *
     */
    public static TaskReturn post(TaskParams taskParams){
        // Returns a TaskReturn with the decoded body on 200 and an empty message for any other
        // status. Any exception, including one from a null charset or header map, ends in the null
        // at the end.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(taskParams.getUrlString());
            connection = (HttpURLConnection) url.openConnection();

            /**
             * 設定要執行的method
             * method：必需大寫, 小寫無效
             * */
            connection.setRequestMethod("POST");

            // Only a charset named utf-8, in any case, is declared as UTF-8. Every other name is
            // declared as big5, while the parameters are still encoded with the name given.
            if(taskParams.getCharsetString().toLowerCase().equals("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            }else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }

            /**
             * 設定連接逾時與資料擷取逾時
             * 單位：毫秒
             */
            connection.setReadTimeout(NetworkHelper.READ_TIMEOUT);
            connection.setConnectTimeout(NetworkHelper.CONNECT_TIMEOUT);

            connection.setDoOutput(true);

            // Custom headers are applied after Content-Type, so a Content-Type entry in TaskParams
            // replaces the one chosen above.
            for (String key : taskParams.getHeader().keySet()) {
                connection.setRequestProperty(key, taskParams.getHeader().get(key));
            }

            StringBuilder postDataParams = new StringBuilder();
            int index = 0;
            // Each key and value is URL-encoded with the request charset. '&' goes between pairs
            // by counting: with two keys it is added after the first (index 1 < 2) and not after
            // the second. A null value makes encode throw, which ends in null.
            if(taskParams.getParams() != null){
                for (String key : taskParams.getParams().keySet()) {
                    postDataParams.append(URLEncoder.encode(key, taskParams.getCharsetString()));
                    postDataParams.append("=");
                    postDataParams.append(URLEncoder.encode(taskParams.getParams().get(key), taskParams.getCharsetString()));
                    index++;
                    if (index < taskParams.getParams().keySet().size()) {
                        postDataParams.append("&");
                    }
                }
            }

            OutputStream os = connection.getOutputStream();
            // URL-encoded text is plain ASCII, so the default-charset getBytes produces the same
            // bytes on any platform.
            os.write(postDataParams.toString().getBytes());
            os.flush();
            os.close();

            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(taskParams.getTag());
            // getResponseCode sends the request if needed and waits for the status line.
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) { //回應代碼 200 連線成功
                //若要取得server端回應之內容，必須getInputStream()
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), taskParams.getCharsetString()));
                return taskReturn;
            }else {
                Log.i(TAG,"NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when an exception was caught, so callers must handle a null result.
        return null;
    }

    /***
     *
     * @param taskParams 輸入參數
     * @return 回傳值
     *
     * 呼叫post方法,並且解析重新導向網址
     *
     */
    public static TaskReturn postAndGet302(TaskParams taskParams){
        // Like post, except that 301, 302 and 303 return the Location header as the message
        // instead of being followed. Other statuses, such as 307, fall into the empty-message
        // branch.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(taskParams.getUrlString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Must be set before the request is sent. If left on, the connection would follow the
            // redirect and report the final status, so the Location branch would not see followed
            // redirects.
            connection.setInstanceFollowRedirects(false);
            if(taskParams.getCharsetString().toLowerCase().equals("utf-8")){
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            }else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            for (String key : taskParams.getHeader().keySet()) {
                connection.setRequestProperty(key, taskParams.getHeader().get(key));
            }
            connection.setReadTimeout(NetworkHelper.READ_TIMEOUT);
            connection.setConnectTimeout(NetworkHelper.CONNECT_TIMEOUT);
            connection.setDoOutput(true);

            StringBuilder postDataParams = new StringBuilder();
            int index = 0;
            if(taskParams.getParams() != null) {
                for (String key : taskParams.getParams().keySet()) {
                    postDataParams.append(URLEncoder.encode(key, taskParams.getCharsetString()));
                    postDataParams.append("=");
                    postDataParams.append(URLEncoder.encode(taskParams.getParams().get(key), taskParams.getCharsetString()));
                    index++;
                    if (index < taskParams.getParams().keySet().size()) {
                        postDataParams.append("&");
                    }
                }
            }
            OutputStream os = connection.getOutputStream();
            os.write(postDataParams.toString().getBytes());
            os.flush();
            os.close();

            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(taskParams.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), taskParams.getCharsetString()));
                return taskReturn;
            }else if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                // If the Location header is absent, getHeaderField returns null and the message is
                // null.
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
                return taskReturn;
            }else {
                Log.i(TAG,"NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /***
     *
     * @param taskParams 輸入參數
     * @param postDataString JSON字串
     * @return 回傳值
     *
     * 呼叫post方法
     *
     */
    public static TaskReturn postJson(TaskParams taskParams, String postDataString){
        // Sends postDataString as the body unchanged. The TaskParams charset only decodes the
        // reply, and any parameters in TaskParams are ignored.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(taskParams.getUrlString());
            connection = (HttpURLConnection) url.openConnection();

            /**
             * 設定要執行的method
             * method：必需大寫, 小寫無效
             * */
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");

            /**
             * 設定連接逾時與資料擷取逾時
             * 單位：毫秒
             */
            connection.setReadTimeout(NetworkHelper.READ_TIMEOUT);
            connection.setConnectTimeout(NetworkHelper.CONNECT_TIMEOUT);

            connection.setDoOutput(true);

            // Entries here can replace the JSON Content-Type and Accept set above.
            for (String key : taskParams.getHeader().keySet()) {
                connection.setRequestProperty(key, taskParams.getHeader().get(key));
            }

            OutputStream os = connection.getOutputStream();
            // The string is encoded with the default charset, which on Android is UTF-8 and so
            // matches the declared header.
            os.write(postDataString.getBytes());
            os.flush();
            os.close();

            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(taskParams.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) { //回應代碼 200 連線成功
                //若要取得server端回應之內容，必須getInputStream()
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), taskParams.getCharsetString()));
                return taskReturn;
            }else {
                Log.i(TAG,"NetworkHelper Post false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
                return taskReturn;
            }
        } catch (SocketTimeoutException e) {
            Log.i(TAG,"NetworkHelper Post false:SocketTimeoutException");
            TaskReturn taskReturn = new TaskReturn();
            taskReturn.setTag(taskParams.getTag());
            taskReturn.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
            taskReturn.setResponseMessage("");
            return taskReturn;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /***
     *
     * @param taskParams 輸入參數
     * @return 回傳值
     *
     * 呼叫Get方法,並且解析重新導向網址
     *
     */
    public static TaskReturn get(TaskParams taskParams) throws UnsupportedEncodingException {
        // The query is built before the try. An unsupported charset name escapes as the declared
        // UnsupportedEncodingException, and a null parameter value throws, both before any
        // connection. After that point the method always returns an object.
        HttpURLConnection connection = null;
        StringBuilder getDataParams = new StringBuilder();
        if(taskParams.getParams() != null) {
            for (String key : taskParams.getParams().keySet()) {
                // '?' starts the query only if the URL has none. With a URL lacking '?' and keys a
                // and b, the suffix is ?a=…&b=…; with a URL already holding '?' and key a, it is
                // &a=….
                getDataParams.append(getDataParams.length() > 0 || taskParams.getUrlString().contains("?") ? "&" : "?");
                getDataParams.append(URLEncoder.encode(key, taskParams.getCharsetString())).append("=").append(URLEncoder.encode(taskParams.getParams().get(key), taskParams.getCharsetString()));
            }
        }
        // Prefilled so that a result returned after an exception still has an empty message. It
        // keeps tag 505 if the failure comes before the real tag is set below.
        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");
        try {
            URL url = new URL(taskParams.getUrlString() + getDataParams);
            connection = (HttpURLConnection) url.openConnection();
            // Unlike get302, this leaves redirect following at the connection's setting, which by
            // default follows them. The 3xx branch below therefore sees only redirects that were
            // not followed.
            connection.setRequestMethod("GET");
            connection.setReadTimeout(NetworkHelper.READ_TIMEOUT);
            connection.setConnectTimeout(NetworkHelper.CONNECT_TIMEOUT);
            for (String key : taskParams.getHeader().keySet()) {
                connection.setRequestProperty(key, taskParams.getHeader().get(key));
            }

            taskReturn.setTag(taskParams.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), taskParams.getCharsetString()));
                // Cookies are collected only from a 200 reply.
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            }else if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
            }else {
                Log.i(TAG,"NetworkHelper Get false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            taskReturn.setResponseCode(-1); // an error, even while the body is read, is no answer
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return taskReturn;
    }

    /***
     *
     * @param taskParams 輸入參數
     * @return 回傳值
     *
     * 呼叫Get方法,並且解析重新導向網址
     *
     */
    public static TaskReturn get302(TaskParams taskParams) throws UnsupportedEncodingException {
        // Same as get except that redirects are not followed, so a 301, 302 or 303 returns its
        // Location as the message. Cookies set on the redirect reply itself are not collected.
        HttpURLConnection connection = null;
        StringBuilder getDataParams = new StringBuilder();
        if(taskParams.getParams() != null) {
            for (String key : taskParams.getParams().keySet()) {
                getDataParams.append(getDataParams.length() > 0 || taskParams.getUrlString().contains("?") ? "&" : "?");
                getDataParams.append(URLEncoder.encode(key, taskParams.getCharsetString())).append("=").append(URLEncoder.encode(taskParams.getParams().get(key), taskParams.getCharsetString()));
            }
        }
        TaskReturn taskReturn = new TaskReturn();
        taskReturn.setTag(505);
        taskReturn.setResponseMessage("");
        try {
            URL url = new URL(taskParams.getUrlString() + getDataParams);
            connection = (HttpURLConnection) url.openConnection();
            // Must precede getResponseCode, which sends the request.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(NetworkHelper.READ_TIMEOUT);
            connection.setConnectTimeout(NetworkHelper.CONNECT_TIMEOUT);
            for (String key : taskParams.getHeader().keySet()) {
                connection.setRequestProperty(key, taskParams.getHeader().get(key));
            }

            taskReturn.setTag(taskParams.getTag());
            taskReturn.setResponseCode(connection.getResponseCode());
            if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                taskReturn.setResponseMessage(getStringFromInputStream(connection.getInputStream(), taskParams.getCharsetString()));
                taskReturn.setCookieString(getSessionString(connection.getHeaderFields()));
                taskReturn.setCookieMap(getSessionMap(connection.getHeaderFields()));
            }else if(taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || taskReturn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || taskReturn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                taskReturn.setResponseMessage(connection.getHeaderField("Location"));
            }else {
                Log.i(TAG,"NetworkHelper Get false:" + taskReturn.getResponseCode());
                taskReturn.setResponseMessage("");
            }
        } catch (Exception e) {
            taskReturn.setResponseCode(-1); // an error, even while the body is read, is no answer
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return taskReturn;
    }

    /***
     * input stream to string
     * @param is input stream
     * @param charsetName character encoding
     * @return String data
     * @throws IOException
     */
    private static String getStringFromInputStream(InputStream is, String charsetName) throws IOException {
        // Reads the whole stream into memory in 1 KB chunks and decodes only at the end, so a
        // multi-byte character split across two chunks still decodes correctly. An unknown charset
        // name throws UnsupportedEncodingException.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        is.close();
        String s = outputStream.toString(charsetName);
        outputStream.close();
        return s;
    }

    /**
     * Builds a map from cookie name to its "name=value" pair, taking only the text before the
     * first ';' of each Set-Cookie value, so "sid=abc; Path=/" gives sid -> "sid=abc". A later
     * cookie with the same name overwrites an earlier one.
     */
    private static HashMap<String, String> getSessionMap(Map<String, List<String>> headerMap) {
        Iterator<String> key = headerMap.keySet().iterator();
        HashMap<String, String> sessionMap = new HashMap<>();
        while (key.hasNext()) {
            String headKey = key.next();
            // The constant is the receiver because HttpURLConnection lists the status line under a
            // null key, and equalsIgnoreCase(null) returns false.
            if ("Set-Cookie".equalsIgnoreCase(headKey)) {
                List<String> heads = headerMap.get(headKey);
                for (String head : heads) {
                    String[] sessionKeys = head.split(";");
                    String sessionID = sessionKeys[0]; //this is sessionID with key and value
                    String[] sessionIDs = sessionID.split("=", 2);
                    // A pair with an empty value is skipped; '=' inside the value stays part of it,
                    // so "a=b==" keeps a -> a=b==.
                    if(sessionIDs.length == 2 && sessionIDs[1].length() > 0){
                        sessionMap.put(sessionIDs[0], sessionKeys[0]);
                    }
                }
            }
        }
        return sessionMap;
    }

    /**
     * Concatenates every Set-Cookie value whole, attributes included, each followed by ';': values
     * "a=1; Path=/" and "b=2" give "a=1; Path=/;b=2;". With no such header it returns an empty
     * string.
     */
    private static String getSessionString(Map<String, List<String>> headerMap) {
        Iterator<String> key = headerMap.keySet().iterator();
        StringBuilder sessionString = new StringBuilder();
        while (key.hasNext()) {
            String headKey = key.next();
            if ("Set-Cookie".equalsIgnoreCase(headKey)) {
                List<String> heads = headerMap.get(headKey);
                for (String head : heads) {
                    sessionString.append(head).append(";");
                }
            }
        }
        return sessionString.toString();
    }

}
