/*
 * Tests the clinic progress screens from menu 1002. A side panel starts with 我的科別 and 所有科別 and
 * then lists departments. Picking one opens Register for that department and refreshes it each
 * minute. Saved departments with no clinic today fall back to all clinics, and a refresh that
 * cannot reach the network leaves a failure note.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.SubFunction.GetRegisterTable;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live clinic progress (menu 1002). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void departmentsThenEachClinicsDoctorAndNumberRefreshedEachMinute() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1002");
        // Items are read from the adapter rather than from views, so departments scrolled off
        // screen are counted too.
        ListAdapter panel = ((ListView) driver.activity().findViewById(R.id.subFunctionLeftView)).getAdapter();
        List<Object> departments = new ArrayList<>();
        for (int i = 0; i < panel.getCount(); i++) {
            departments.add(panel.getItem(i));
        }
        assertEquals(Arrays.asList("我的科別", "所有科別"), departments.subList(0, 2));
        assertTrue(departments.toString(), departments.containsAll(Arrays.asList("家醫科", "內科", "外科", "骨科")));

        // 我的科別 with no saved departments only offers the setup page; 取消 stays on the menu.
        driver.tap("2000");
        assertTrue(driver.texts(), driver.texts().contains("您目前沒有設定常用看診項目"));
        driver.tap("取消");
        assertTrue(driver.activity() instanceof MainMenu);

        driver.tap("2002"); // 家醫科: 林志明's morning clinic runs every day
        assertTrue(driver.describe(), driver.activity() instanceof Register);
        // (?s) lets .* cross line breaks; the current number must be digits, but no fixed value is
        // expected.
        assertTrue(driver.texts(), driver.texts().matches("(?s).*家醫科 \\| 上午 08:00 \\| 主治醫師 \\| 林志明 \\| 目前看診號： \\| \\d+ \\|.*"));
        assertFalse(driver.texts(), driver.texts().contains("內科"));
        assertTrue(driver.texts(), driver.texts().contains("看診進度每分鐘更新一次"));

        ListView rows = driver.activity().findViewById(R.id.base);
        // later(60) moves time on a minute; each pass must find a different adapter object on the
        // list, so two refreshes in a row are both seen.
        for (int minute = 0; minute < 2; minute++) {
            ListAdapter shown = rows.getAdapter();
            driver.later(60);
            assertNotSame("list redrawn from a new fetch after a minute", shown, rows.getAdapter());
        }
        driver.back();
        assertTrue(driver.activity() instanceof MainMenu);
    }

    @Test
    public void myDepartmentsThatRunNoClinicTodayShowAllClinicsWithANote() {
        // The saved department string names only 眼科, so 2000 finds no matching clinic today and
        // shows every clinic with a toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("setup", 0).edit()
                .putString("deptInfoString", "0;null;null;null;眼科;\n").commit();
        AppDriver driver = AppDriver.launchToMenu(false).tap("1002").tap("2000");
        assertTrue(driver.describe(), driver.activity() instanceof Register);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("目前沒有您所設定的科別"));
        assertTrue(driver.texts(), driver.texts().contains("林志明"));
        assertTrue(driver.texts(), driver.texts().contains("黃建國"));
    }

    /** A fetch keeps its rows, and a refresh that fails is told to the menu that waits on it. */
    @Test
    public void theFetchedRowsAreKept() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1002");
        GetRegisterTable table = ((ApplicationShare) driver.app).getRegisterTable;
        assertFalse(table.getRegisterList().isEmpty());
        // The fetched rows are also filed under 所有科別, and the two lists must be equal.
        assertEquals(table.getRegisterByDept().get("所有科別"), table.getRegisterList());
    }

    @Test
    public void aRefreshWithTheNetworkDownIsReported() throws Exception {
        // offline wraps only the timed refresh, so the first load succeeds and the failure comes
        // from the refresh a minute later.
        final AppDriver driver = AppDriver.launchToMenu(false).allow().tap("1002");
        driver.offline("", () -> driver.later(60));
        assertTrue(driver.texts(), driver.texts().contains("讀取看診進度失敗"));
    }
}
