package com.dradetor.mobile.library.adhelper;

/**
 * Ads are not part of this build: only the field type that ApplicationShare holds.
 */
public class ADHelper {
}
