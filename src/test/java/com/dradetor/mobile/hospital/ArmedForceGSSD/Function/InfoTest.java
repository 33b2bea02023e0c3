/*
 * Opens the info page from menu 1019. Checks the version text and that the fan-page button sends
 * an ACTION_VIEW intent for the page's web address out of the app.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradetor.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Test
    public void theVersionShowsAndTheFacebookLinkOpens() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1019");
        assertTrue(driver.describe(), driver.texts().contains("Ver:2.4"));
        // Cleared so outside.get(0) is the intent from the button.
        driver.outside.clear();
        driver.tap("前往粉絲專頁");
        assertEquals(Intent.ACTION_VIEW, driver.outside.get(0).getAction());
        assertEquals("http://www.facebook.com/examplepage", driver.outside.get(0).getDataString());
    }
}
