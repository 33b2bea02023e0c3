/*
 * Checks the floor-plan screen, which lists its floors and downloads each image into doctor/ under
 * the app's files directory. The first test waits for floor3.png, reopens the screen and expects a
 * row's image to be set from the cache. The second test plants an empty floor1.png and expects the
 * screen to download it again.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FloorTest {
    @Test
    public void theMemosFloorImagesAreFetchedAndShown() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1013");
        // The list holds three rows as soon as the screen opens, before any image arrives.
        assertEquals(3, ((ListView) driver.activity().findViewById(R.id.base)).getCount());
        File last = new File(driver.app.getFilesDir(), "doctor/floor3.png");
        // Up to 40 settle rounds, waiting for the last file as a sign the downloads are done.
        // Nothing is asserted here; the reopen below checks the outcome.
        for (int i = 0; i < 40 && !last.isFile(); i++) {
            driver.settle();
        }
        // fetched once into the cache; the rows show the cached images from then on
        driver.settle().back().tap("1013");
        assertTrue(driver.activity() instanceof Floor);
        ListView rows = driver.activity().findViewById(R.id.base);
        // Child 1 is the second visible row, and its image view must hold a drawable.
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.imageMemo)).getDrawable());
    }

    @Test
    public void aCachedFloorFileThatIsNoImageIsFetchedAgain() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a file that is no image gives no bitmap
        AppDriver driver = AppDriver.launchToMenu(false);
        File first = new File(driver.app.getFilesDir(), "doctor/floor1.png");
        first.getParentFile().mkdirs();
        first.createNewFile(); // empty, as a download cut short leaves it
        driver.tap("1013");
        assertTrue(driver.describe(), driver.activity() instanceof Floor);
        // Waits up to 40 rounds for the file to grow past zero bytes. The assertion below fails if
        // it stays empty.
        for (int i = 0; i < 40 && first.length() == 0; i++) {
            driver.settle();
        }
        assertTrue("fetched again", first.length() > 0);
    }
}
