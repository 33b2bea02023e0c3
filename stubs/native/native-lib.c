/*
 * Stand-in for the app's native library "native-lib" (libnative-lib.so).
 * It answers the four native methods the app declares:
 *   HospitalReqItem.hospKey(), HospitalReqItem.hospRndSrc()  (Key sent to the HIS server)
 *   Des3Util.encCodeP1(), Des3Util.encCodeP2()               (AES IV and key of saved records)
 * Every value is a placeholder for this machine's stand-ins only. The stand-in HIS server
 * (stubs/server/data/hospkey.txt) holds a copy of the same HOSP_KEY to check the Key; change both.
 */
#include <jni.h>

/* 64 URL-safe characters: eight 8-character pieces. */
#define HOSP_KEY "PH00keyAPH01keyBPH02keyCPH03keyDPH04keyEPH05keyFPH06keyGPH07keyH"
/* Alphabet for the random filler of the Key: URL-safe, no / ? # % or space. */
#define HOSP_RND_SRC "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
/* Des3Util removes every '#': both become 16 bytes ("standiniv0123456", "standinaeskey012"). */
#define ENC_CODE_P1 "stand#in#iv#0123456"
#define ENC_CODE_P2 "stand#in#aes#key#012"

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_library_his_data_HospitalReqItem_hospKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, HOSP_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_library_his_data_HospitalReqItem_hospRndSrc(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, HOSP_RND_SRC);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_library_common_Des3Util_encCodeP1(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, ENC_CODE_P1);
}

JNIEXPORT jstring JNICALL
Java_com_dradetor_mobile_library_common_Des3Util_encCodeP2(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, ENC_CODE_P2);
}
