/*
 * Tests the Setup screen from menu 1018: adding departments and users, deleting a user, setting a
 * password and clearing everything. It also checks how Setup hands back to MainMenu or to the
 * progress screen that opened it. The identity helper fills in ID and birth year, month and day
 * and presses 1011, where the form or the server may refuse the data with a note. Saved
 * departments then narrow the 我的科別 progress list.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceGSSD.Register.Register;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setup (menu 1018), and the progress by 我的科別 that uses it. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    private static AppDriver identity(AppDriver driver, String id, String year, String month, String day) {
        return driver.tap("1001").type(id).tap("確定").tap("1002").type(year).tap("確定")
                .tap("1003").type(month).tap("確定").tap("1004").type(day).tap("確定").tap("1011");
    }

    @Test
    public void usersDepartmentsAndPasswordAreSavedAndMyDepartmentsDriveTheProgress() {
        AppDriver driver = AppDriver.launchToMenu(true).tap("1018");
        assertTrue(driver.describe(), driver.activity() instanceof Setup);
        assertTrue(driver.texts(), driver.texts().contains("王◎明"));

        driver.tap("新增科別").item(0, 0); // 內科, first of the sorted departments
        driver.tap("新增科別").item(0, 0); // a second press adds nothing
        assertTrue(driver.texts(), driver.texts().contains("新增科別 | 內科 | 使用者"));

        // Month 13 is refused by the form; fixing it to 11 and pressing 1011 again adds the user
        // and returns to Setup.
        identity(driver.tap("新增使用者"), "B223456782", "64", "13", "3");
        assertTrue(driver.texts(), driver.texts().contains("您所輸入的月份為13,月份輸入不正確"));
        driver.tap("確定").tap("1003").type("11").tap("確定").tap("1011");
        assertTrue(driver.describe(), driver.activity() instanceof Setup);
        assertTrue(driver.texts(), driver.texts().contains("王◎明 | 林◎華 |"));

        // Deleting with item(1, 0) and 確定刪除 removes the first-saved user, so only the one just
        // added is left.
        driver.item(1, 0).tap("確定刪除");
        assertFalse(driver.texts(), driver.texts().contains("王◎明"));
        driver.tap("passwordBtm").type("pw12").tap("確定").tap("1011");
        assertTrue(driver.activity() instanceof MainMenu);

        driver.tap("1018");
        // On reopening, the saved password shows only as xxxx.
        assertTrue(driver.texts(), driver.texts().contains("新增科別 | 內科 | 使用者（點選可刪除） | 新增使用者 | 林◎華 | 驗證密碼 | xxxx |"));
        driver.tap("passwordBtm");
        // Once a password exists, passwordBtm opens a notice instead of an editor.
        assertTrue("a set password is not edited", driver.texts().contains("如您忘記密碼必須透過"));
        driver.tap("確定").back().tap("1002").tap("2000");
        assertTrue(driver.describe(), driver.activity() instanceof Register);
        // The saved 內科 makes 2000 list only that department's clinics.
        assertTrue(driver.texts(), driver.texts().contains("內科 | 上午 08:00 | 科主任 | 黃建國"));
        assertFalse(driver.texts(), driver.texts().contains("家醫科"));
    }

    @Test
    public void theServerRefusesAWrongBirthDateAndUsersWithoutPasswordAreWarnedOf() {
        // Day 4 does not match the patient's record, so the server refuses the user and the list
        // still holds only the first user.
        AppDriver driver = identity(AppDriver.launchToMenu(true).tap("1018").tap("新增使用者"), "B223456782", "64", "11", "4");
        assertTrue(driver.texts(), driver.texts().contains("出生日期與病歷資料不符"));
        driver.tap("確定").back();
        // Cuts out the text between 新增使用者 and 驗證密碼 so the user list is compared exactly.
        assertEquals("王◎明 |", driver.texts().replaceAll(".*新增使用者 \\| (.*) 驗證密碼.*", "$1"));

        driver.tap("1011");
        // With no password set, leaving through 1011 warns; 我要設定驗證密碼 stays in Setup, and 我不設定 goes
        // on to the menu.
        assertTrue(driver.texts(), driver.texts().contains("設定密碼將減少被盜用掛號資訊的可能"));
        driver.tap("我要設定驗證密碼");
        assertTrue(driver.activity() instanceof Setup);
        driver.tap("1011").tap("我不設定");
        assertTrue(driver.activity() instanceof MainMenu);
    }

    @Test
    public void clearAllEmptiesEverythingAndResetsTheConsent() {
        AppDriver driver = AppDriver.launchToMenu(true).tap("1018").tap("新增科別").item(0, 1);
        driver.tap("passwordBtm").type("pw12").tap("確定").tap("重新設定").tap("確定清除");
        assertTrue(driver.texts(), driver.texts().contains("常用科別（點選可刪除） | 新增科別 | 使用者（點選可刪除） | 新增使用者 | 驗證密碼 | (點此設定) |"));
        ApplicationShare share = (ApplicationShare) driver.app;
        // Clearing sets the privacy preference back to "0", and the reloaded user is no longer
        // legal.
        assertEquals("0", driver.app.getSharedPreferences("common", 0).getString("privacy", null));
        assertFalse(share.cf.reloadUserInfo().isLegal());
        driver.tap("1011");
        assertTrue(driver.activity() instanceof MainMenu);
        // After leaving, the saved department string is empty rather than null.
        assertEquals("", share.getUserDeptString());
        assertTrue(driver.tap("1018").texts().contains("新增使用者 | 驗證密碼 | (點此設定) |"));
    }

    @Test
    public void openedFromTheProgressItIsToldOfTheDepartmentsAlsoWhenTheUserSetsNoPassword() {
        AppDriver driver = AppDriver.launchToMenu(true).tap("1002").tap("2000");
        assertTrue(driver.texts(), driver.texts().contains("您目前沒有設定常用看診項目"));
        driver.tap("確定").tap("新增科別").item(0, 0).tap("1011");
        Activity setup = driver.activity();
        driver.tap("我不設定");
        // Even when 我不設定 skips the password, Setup ends with result code 1001 for the progress
        // screen that started it.
        assertEquals(1001, shadowOf(setup).getResultCode());
    }

    @Test
    public void aDepartmentListThatFailsToLoadIsReported() throws Exception {
        final AppDriver driver = AppDriver.launchToMenu(false);
        // Only schedulesAPI fails, so the error note shows while Setup still opens.
        driver.offline("schedulesAPI", () -> driver.tap("1018"));
        assertTrue(driver.texts(), driver.texts().contains("發生不明錯誤，可能是網路問題"));
        assertTrue(driver.describe(), driver.activity() instanceof Setup);
    }
}
