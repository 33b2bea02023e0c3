/*
 * Checks in one run that launching the app leaves a device token in the RemindPlst preferences,
 * that the server log shows a successful token registration POST, and that a single push gives
 * exactly one notification whose android.text extra is the push's first argument.
 */
package com.dradetor.mobile.library.SubFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradetor.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class FCMHelperTest {
    @Test
    public void theTokenIsRegisteredAndAPushIsNotified() throws Exception {
        AppDriver driver = AppDriver.launch();
        String token = driver.app.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        String log = new String(Files.readAllBytes(Paths.get("target/stubs/server.log")), "UTF-8");
        // The whole log is the assertion message, so a failure prints every request the server
        // saw.
        assertTrue(log, log.contains("POST push.example /APNSupporter/GetToken -> 200"));
        driver.push("門診異動", "內科下午停診");
        assertEquals(1, driver.notifications().size());
        // The first argument to push is expected as the notification text, not the second.
        assertEquals("門診異動", driver.notifications().get(0).extras.getString("android.text"));
    }
}
