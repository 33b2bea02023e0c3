/*
 * Checks three WebView screens the same way: the expected activity is shown, its WebView last
 * loaded the expected address, no dialog remains, and Back returns to MainMenu. The booking screen
 * has no menu button here, so it is started directly, with its address in an intent extra.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hospital service page (menu 1009), the fan page (1010) and the web booking page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static void assertShows(AppDriver driver, Class<?> screen, String url) {
        assertTrue(driver.describe(), screen.isInstance(driver.activity()));
        WebView page = driver.activity().findViewById(R.id.webView);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A dialog still open would mean the page load has not finished.
        assertNull("still loading", driver.dialog());
        assertTrue(driver.back().activity() instanceof MainMenu);
    }

    @Test
    public void theServicePageShowsInTheWebView() {
        assertShows(AppDriver.launchToMenu(false).tap("1009"), Information.class, "https://hospital.example/service/");
    }

    @Test
    public void theFanPageShowsInTheWebView() {
        assertShows(AppDriver.launchToMenu(false).tap("1010"), FansClub.class,
                "https://www.facebook.com/example.hospital.page/");
    }

    @Test
    public void theWebBookingPageShowsTheUrlItIsGiven() {
        AppDriver driver = AppDriver.launchToMenu(false);
        // The extra key, spaces included, is the one the booking screen reads its address from;
        // settle() then lets the started activity come up.
        Intent booking = new Intent(driver.activity(), WebBooking.class)
                .putExtra("Target Url String", "https://hospital.example/service/");
        driver.activity().startActivity(booking);
        assertShows(driver.settle(), WebBooking.class, "https://hospital.example/service/");
    }
}
