/*
 * Robolectric tests of CommonFunction. Numeric HTML character references, including one above the
 * Basic Multilingual Plane, must turn into their characters while plain text is kept. isNetworkON
 * must report offline when the mobile entry is absent and the Wi-Fi entry is disconnected.
 */
package com.dradetor.mobile.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradetor.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {
    @Test
    public void numericEntitiesBecomeTheirCharacters() {
        AppDriver.launch();
        // The value 128512 is above U+FFFF, so the expected string holds that character as a
        // surrogate pair; the trailing ! checks that text after the entities is kept.
        assertEquals("A中😀!", CommonFunction.htmlUnicodeToJavaUnicode("&#65;&#20013;&#128512;!"));
    }

    @Test
    public void aWifiOnlyPhoneWithWifiOffIsOffline() {
        ApplicationShare share = (ApplicationShare) AppDriver.launch().app;
        ConnectivityManager manager = (ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile entry leaves only the disconnected Wi-Fi entry for isNetworkON to
        // look at.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(share.cf.isNetworkON());
    }
}
