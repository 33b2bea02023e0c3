/*
 * Holds a shared user-facing message for unexplained or network-related failures.
 */
package com.dradetor.mobile.library.common;

public class Constant {
    public final static String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後在試。";
}
