/*
 * Checks both article lists through one helper. The helper opens a menu entry and verifies the
 * activity type and the newest-first text. It then opens the second row into HealthDetail,
 * compares the URL its WebView loaded and returns with back.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Health education (menu 1015) and news (1016): the site's list newest first; a press opens the article. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    /**
     * newestFirst is matched as one substring of the screen texts, so the titles and dates must
     * appear in exactly that order.
     */
    private static void assertListsAndOpens(String tag, Class<?> list, String newestFirst, String article) {
        AppDriver driver = AppDriver.launchToMenu(false).tap(tag);
        assertTrue(driver.describe(), list.isInstance(driver.activity()) && driver.texts().contains(newestFirst));
        // Row 1 is the second article listed, so each test expects the URL of its second entry.
        driver.item(0, 1);
        assertTrue(driver.describe(), driver.activity() instanceof HealthDetail);
        assertEquals(article, shadowOf((WebView) driver.activity().findViewById(R.id.webView)).getLastLoadedUrl());
        // back must land on the same list type, not on the menu.
        assertTrue(list.isInstance(driver.back().activity()));
    }

    @Test
    public void healthArticlesAreListedNewestFirstAndOpen() {
        assertListsAndOpens("1015", HealthList.class,
                "夏季預防中暑 | 2024/06/10 | 居家量血壓的正確方法 | 2024/05/02 | 骨質疏鬆的預防 | 2024/03/21",
                "https://hospital.example/health/blood-pressure/");
    }

    @Test
    public void newsIsListedNewestFirstAndOpens() {
        assertListsAndOpens("1016", NewsList.class,
                "網路掛號服務上線 | 2024/06/03 | 端午節門診時間異動公告 | 2024/05/20 | 停車場整修期間請改用側門 | 2024/04/15",
                "https://hospital.example/news/clinic-hours/");
    }
}
