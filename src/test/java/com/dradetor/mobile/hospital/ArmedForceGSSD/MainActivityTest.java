/*
 * Covers MainActivity's first-start form: its five input buttons and privacy view show, and the
 * memo is unpacked into files. A known patient is saved by the server lookup before the menu
 * opens, bad year or month input is refused, and skipping goes straight to MainMenu.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartShowsTheFormAndUnpacksTheMemo() {
        AppDriver driver = AppDriver.launch();
        assertTrue(driver.activity() instanceof MainActivity);
        View base = driver.activity().findViewById(R.id.base);
        // Buttons are found by their string tags 1001 to 1005, the same tags the other tests tap.
        for (int tag = 1001; tag <= 1005; tag++) {
            assertTrue("button " + tag, base.findViewWithTag(String.valueOf(tag)).isShown());
        }
        assertEquals(View.VISIBLE, driver.activity().findViewById(R.id.privaceView).getVisibility());
        assertTrue(new File(driver.app.getFilesDir(), "doctor/memo.txt").isFile());
    }

    @Test
    public void theServerFindsThePatientWhoIsSavedBeforeTheMenuOpens() {
        AppDriver driver = AppDriver.launchToMenu(true);
        assertTrue(driver.describe(), driver.activity() instanceof MainMenu);
        assertEquals("A123456789", ((ApplicationShare) driver.app).cf.reloadUserInfo().getUserID());
    }

    @Test
    public void aWrongYearOrMonthIsRefusedAndAnUnknownPatientIsNotSaved() {
        AppDriver driver = AppDriver.launch().tap("1006");
        // Year 69.5 and month 13 are both bad, but the year is reported first; only after the year
        // is fixed is the month reported.
        driver.tap("1001").type("A123456789").tap("確定").tap("1002").type("69.5").tap("確定")
                .tap("1003").type("13").tap("確定").tap("1004").type("12").tap("確定").tap("1011");
        assertTrue(driver.texts(), driver.texts().contains("您所輸入的年為69.5"));
        driver.tap("確定").tap("1002").type("69").tap("確定").tap("1011");
        assertTrue(driver.texts(), driver.texts().contains("月"));
        // Declining with 不需要 keeps the form open, and the reload still gives a null user ID, so
        // nothing was saved.
        driver.tap("確定").tap("1003").type("5").tap("確定").tap("1004").type("13").tap("確定")
                .tap("1011").tap("不需要");
        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals(null, ((ApplicationShare) driver.app).cf.reloadUserInfo().getUserID());
    }

    @Test
    public void skipGoesStraightToTheMenu() {
        assertTrue(AppDriver.launchToMenu(false).activity() instanceof MainMenu);
    }
}
