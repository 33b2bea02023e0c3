/*
 * Checks the two hospital call buttons on the main menu, with outgoing intents captured in
 * driver.outside. With the call permission granted, confirming each button places an ACTION_CALL
 * to its number, in order. With the permission denied, the user is told so and no intent leaves
 * the app.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.dradetor.mobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallTheHospitalTest {
    @Test
    public void aConfirmedCallDialsTheMemosNumbers() throws Exception {
        AppDriver driver = AppDriver.launchToMenu(false).allow();
        // Cleared so only the intents from the taps below are counted.
        driver.outside.clear();
        driver.tap("1011");
        assertTrue(driver.texts(), driver.texts().contains("是否要撥打電話到岡山醫院掛號電話?"));
        // 是的 confirms the first call. 1012 and its own confirmation then make the second call.
        driver.tap("是的").tap("1012").tap("是的");
        assertEquals(2, driver.outside.size());
        assertEquals(Intent.ACTION_CALL, driver.outside.get(0).getAction());
        assertEquals("tel:070000000", driver.outside.get(0).getDataString());
        assertEquals("tel:070000001", driver.outside.get(1).getDataString());
    }

    @Test
    public void withoutThePermissionNoCallIsMadeAndTheUserIsTold() {
        AppDriver driver = AppDriver.launchToMenu(false);
        // The permission is denied after launch, so the refusal comes from the check made when the
        // button is pressed.
        shadowOf(driver.app).denyPermissions(Manifest.permission.CALL_PHONE);
        driver.outside.clear();
        driver.tap("1012");
        assertTrue(driver.texts(), driver.texts().contains("權限不足"));
        driver.tap("確定");
        assertTrue(driver.outside.isEmpty());
    }
}
