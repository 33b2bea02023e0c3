/*
 * Checks MainMenu's two-column list and its saved notices. The first test walks each adapter row,
 * counts the visible left and right buttons, and requires their tags to run 1001, 1002 and on in
 * that order, nineteen in all. It also checks that hospital info loaded and that a permission
 * request was sent out.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void theMenuShowsNineteenFunctionsLoadsTheHospitalsAndAsksForPermissions() {
        AppDriver driver = AppDriver.launchToMenu(false);
        ListView menu = driver.activity().findViewById(R.id.baseView);
        ListAdapter adapter = menu.getAdapter();
        int buttons = 0;
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, menu);
            for (int id : new int[]{R.id.left, R.id.right}) {
                View button = view.findViewById(id);
                if (button.getVisibility() == View.VISIBLE) {
                    // buttons doubles as the next expected tag, so hidden buttons are skipped but
                    // any gap or swap in the visible tags fails.
                    assertEquals(String.valueOf(1001 + buttons), button.getTag());
                    buttons++;
                }
            }
        }
        assertEquals(19, buttons);
        assertTrue(((ApplicationShare) driver.app).hospitalInfoItemByCode.size() > 0);
        assertEquals(PackageManager.PERMISSION_DENIED, driver.app.checkSelfPermission("android.permission.CALL_PHONE"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", driver.outside.get(0).getAction());
    }

    @Test
    public void aSavedNoticeIsShownOnceAndAMalformedOneNever() {
        AppDriver driver = AppDriver.launch();
        driver.push("門診異動", "內科下午停診");
        driver.tap("1006").tap("1012").tap("不再顯示");
        assertTrue(driver.describe(), driver.texts().contains("內科下午停診"));
        driver.tap("dissmiss").tap("1019").back();
        assertTrue(driver.activity() instanceof MainMenu);
        // After dismissal, leaving for 1019 and coming back must not bring the notice back.
        assertFalse(driver.texts().contains("內科下午停診"));
        // A notice pushed with a null title is never shown.
        driver.push(null, "沒有標題");
        driver.tap("1019").back();
        assertFalse(driver.texts().contains("沒有標題"));
    }
}
