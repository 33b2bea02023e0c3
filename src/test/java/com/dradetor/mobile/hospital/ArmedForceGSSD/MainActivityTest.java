package com.dradetor.mobile.hospital.ArmedForceGSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dradetor.mobile.AppDriver;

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
        for (int tag = 1001; tag <= 1005; tag++) {
            assertTrue("button " + tag, base.findViewWithTag(String.valueOf(tag)).isShown());
        }
        assertEquals(View.VISIBLE, driver.activity().findViewById(R.id.privaceView).getVisibility());
        assertTrue(new File(driver.app.getFilesDir(), "doctor/memo.txt").isFile());
    }
}
