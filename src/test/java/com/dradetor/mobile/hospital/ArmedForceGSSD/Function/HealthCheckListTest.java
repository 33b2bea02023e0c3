/*
 * Checks the health-check list screen. It covers the listed items, reopening from the cache and a
 * press that asks the system to view a PDF. It also covers the toast when nothing can open the PDF
 * and the note shown when the network is down.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckListTest {
    @Test
    public void theChecksAreListedAndAPressOpensItsPdf() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1005");
        assertTrue(driver.describe(), driver.texts().contains("成人預防保健檢查 | 2024/05/01 | 老人健康檢查"));
        // the second visit reads the cached list in place of the first, not after it
        driver.back().tap("1005");
        // Two rows after reopening show that the cached list replaced the first load rather than
        // being appended to it.
        assertEquals(2, ((ListView) driver.activity().findViewById(R.id.base)).getCount());
        driver.outside.clear();
        // Presses the second check, whose PDF address is expected below.
        driver.item(0, 1);
        Intent pdf = driver.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://storage.example/team/hospital/checkup/elder.pdf", pdf.getDataString());
    }

    @Test
    public void withNoPdfViewerAToastSaysWhatToInstall() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1005");
        // checkActivities(true) makes Robolectric refuse to start an intent no activity handles,
        // as a phone without a PDF viewer would.
        shadowOf(driver.app).checkActivities(true);
        driver.item(0, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("PDF Viewer"));
        assertTrue(driver.activity() instanceof HealthCheckList);
    }

    /** With the network down the loading ends in a note, not in an endless wait. */
    @Test
    public void withTheNetworkDownTheLoadingEndsInANote() {
        final AppDriver driver = AppDriver.launchToMenu(false);
        // The tap runs inside offline, so the list's first load meets a failing network.
        driver.offline("", () -> driver.tap("1005"));
        assertTrue(driver.texts(), driver.texts().contains("網路問題"));
    }
}
