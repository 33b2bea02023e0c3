/*
 * Menu 1006 asks before leaving the app. 取消 sends no intent. 確定 sends a VIEW intent with the
 * memo's group link and finishes the menu, unless no activity can take it; then a toast mentions
 * the browser and the menu stays.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradetor.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfficialGroupTest {
    @Test
    public void aConfirmedPressOpensTheMemosGroupLinkInTheBrowser() {
        AppDriver driver = AppDriver.launchToMenu(false);
        driver.outside.clear();
        driver.tap("1006").tap("取消");
        assertTrue(driver.outside.isEmpty());
        driver.tap("1006").tap("確定");
        Intent browse = driver.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://line.example/ti/g/hospital-group", browse.getDataString());
        assertTrue(driver.activity().isFinishing());
    }

    @Test
    public void withNoBrowserAToastShowsAndTheMenuStays() {
        AppDriver driver = AppDriver.launchToMenu(false);
        // checkActivities(true) makes startActivity fail for intents no installed activity
        // resolves, as on a phone with no browser.
        shadowOf(driver.app).checkActivities(true);
        driver.tap("1006").tap("確定");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("瀏覽器"));
        assertFalse(driver.activity().isFinishing());
    }
}
