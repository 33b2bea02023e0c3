/*
 * Builds a request key pair: a raw key from native code, and a 60-character encoded key that mixes
 * two 8-character key slices with random characters drawn from a native character source. The
 * slices are chosen by the minute and second of a 14-digit timestamp. The constructor stamps the
 * current Taipei time. refresh swaps in a new timestamp and re-encodes with the same raw key.
 */
package com.dradetor.mobile.library.his.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class HospitalReqItem {
    private String key ;
    private String encKey;
    private String timestamp;

    public HospitalReqItem() {
        key = hospKey();
        // The yyyyMMddHHmmss layout puts the minute at indexes 10–11 and the second at 12–13,
        // which encodeKey relies on.
        SimpleDateFormat systemTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        systemTime.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        timestamp = systemTime.format(new Date());
        encKey = encodeKey(key, timestamp, hospRndSrc());
    }

    /**
     * The caller must pass the same 14-digit layout; the raw key is kept, and the random part is
     * drawn fresh each time.
     */
    public void refresh(String timeStamp) {
        this.timestamp = timeStamp;
        encKey = encodeKey(key, timestamp, hospRndSrc());
    }

    /**
     * The result is cutC+8 random characters, then key[8*(min%8)..+8], then the 8 characters
     * ending at keyLength-8*(sec%8), then random characters up to index 60. For minute 45 and
     * second 37, the slices start at 40 and at keyLength-48. This needs a key of at least 64
     * characters, non-empty rawData and a timestamp of at least 14 digits.
     */
    private String encodeKey(String key, String timeStamp, String rawData) {
        StringBuilder base64Dic = new StringBuilder();
        Random r = new Random();
        for(int i=0; i<60; i++) {
            base64Dic.append(rawData.charAt(r.nextInt(rawData.length())));
        }
        int keyLength = key.length();

        int cutA = Integer.parseInt(timeStamp.substring(10,12)); // MINUTE
        int cutB = Integer.parseInt(timeStamp.substring(12,14)); // SECOND
        int cutC = Integer.parseInt(timeStamp.substring(3,12)) % 28;

        int tmpEnd = 8*(cutA%8);
        String ret = "" + key.substring(tmpEnd, tmpEnd+8);
        tmpEnd = keyLength- ((cutB%8)+1)*8;
        ret += key.substring(tmpEnd, tmpEnd+8);
        ret = "" + base64Dic.substring(0, cutC+8) + ret;
        // The prefix is at most 27+8+16 = 51 characters, so this always pads the result to exactly
        // 60.
        ret += base64Dic.substring(ret.length(), ret.length() + (base64Dic.length() - ret.length()));
        return ret;
    }

    @SuppressWarnings("unused")
    public String getKey() {
        return key;
    }

    public String getEncKey() {
        return encKey;
    }

    @SuppressWarnings("unused")
    public String getTimestamp() {
        return timestamp;
    }

    public native String hospKey();
    public native String hospRndSrc();

    // Loads the native library that provides hospKey() and hospRndSrc().
    static {
        System.loadLibrary("native-lib");
    }
}
