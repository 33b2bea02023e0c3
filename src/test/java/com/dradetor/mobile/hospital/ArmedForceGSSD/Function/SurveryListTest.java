package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.data.Questionaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SurveryListTest {
    private static ListView list(AppDriver driver) {
        return (ListView) driver.activity().findViewById(R.id.base);
    }

    /**
     * The app fetches a missing image on a thread of its own while the list draws; Robolectric's
     * decoder throws on a half-written file (Android shows no image), so the images are put in
     * place as an earlier visit leaves them.
     */
    private static AppDriver menuWithSurveyImages() throws Exception {
        AppDriver driver = AppDriver.launchToMenu(false);
        for (String name : new String[] {"survey1.png", "survey1_on.png", "survey2.png", "survey2_on.png"}) {
            Files.copy(Paths.get("stubs/server/files/surveys", name), new File(driver.app.getFilesDir(), "doctor/" + name).toPath());
        }
        return driver;
    }

    /** Entries on the first visit and from the cache; a press, once confirmed, opens the survey. */
    @Test
    public void theSurveysShowAndAConfirmedPressOpensOneInTheBrowser() throws Exception {
        AppDriver driver = menuWithSurveyImages().tap("1017");
        assertTrue(driver.describe(), driver.activity() instanceof SurveryList);
        assertEquals(2, list(driver).getCount());
        driver.back().tap("1017");
        assertEquals(2, list(driver).getCount());
        assertNotNull(list(driver).getChildAt(1).findViewById(R.id.titleImage).getBackground());
        driver.outside.clear();
        driver.item(0, 1).tap("取消");
        assertTrue(driver.outside.isEmpty());
        driver.item(0, 1).tap("確定");
        Intent browse = driver.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://storage.example/surveys/survey2.html", browse.getDataString());
        assertTrue(driver.describe(), driver.activity() instanceof MainMenu);
    }

    /** A cached list that does not parse is reported, dropped and downloaded again. */
    @Test
    public void aBrokenCachedListIsReportedAndLoadedAgain() throws Exception {
        AppDriver driver = menuWithSurveyImages();
        Files.write(new File(driver.app.getFilesDir(), "doctor/survey.json").toPath(), "[{\"name\":".getBytes());
        driver.tap("1017");
        assertTrue(driver.texts(), driver.texts().contains("讀取問題"));
        assertFalse(driver.texts().contains("錯誤"));
        driver.tap("確定");
        assertEquals(2, list(driver).getCount());
    }

    /** A picture that comes back as no image leaves no file, so a later visit fetches it again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a phone does
    public void aPictureThatIsNoImageIsNotKept() {
        Context app = AppDriver.launchToMenu(false).app;
        new Questionaire().downloadFile(app, "https://storage.example/surveys/survey1.html", "survey1.html");
        assertFalse(new File(app.getFilesDir(), "doctor/survey1.html").exists());
    }

    /** With the network down the loading ends in a note, not in an endless wait. */
    @Test
    public void withTheNetworkDownTheLoadingEndsInANote() {
        final AppDriver driver = AppDriver.launchToMenu(false);
        driver.offline("", () -> driver.tap("1017"));
        assertTrue(driver.texts(), driver.texts().contains("網路問題"));
    }
}
