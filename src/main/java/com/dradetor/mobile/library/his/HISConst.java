/*
 * Provides one compile-time constant, the HTTPS base address for booking requests, so every caller
 * shares a single host setting.
 */
package com.dradetor.mobile.library.his;

public class HISConst {
    public static final String BOOKING_HOST_URL = "https://reg.hospital.example/api";
}
