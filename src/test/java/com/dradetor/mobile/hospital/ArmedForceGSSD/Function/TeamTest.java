/*
 * Drives the doctor team from menu 1008: a department list, then Team with that department's
 * doctors, photos downloaded into files/doctor in the background and drawn into rows, and detail
 * buttons that open one memo at a time. Because photos arrive on another thread, each wait settles
 * up to 40 times until the jpg exists, then settles once more so the bitmap reaches the view.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The doctor team (menu 1008). */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @Test
    public void departmentsThenTheirDoctorsWithPhotosAndOneDetailAtATime() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1008");
        // contains checks the whole joined run, so the departments must appear in the memo's
        // order.
        assertTrue("the memo's departments in its order", driver.texts().contains("請選擇科別 | 關閉 | 家醫科 | 內科 | 外科 | 骨科 |"));

        driver.tap("2003");
        assertTrue(driver.describe(), driver.activity() instanceof Team);
        assertTrue(driver.texts(), driver.texts().startsWith("返回 | 主治醫師 | 鄭文彬 | 學歷 | 經歷 | 專長 | 主治醫師 | 許怡君 |"));

        File photo = new File(driver.app.getFilesDir(), "doctor/1007.jpg");
        for (int i = 0; i < 40 && !photo.isFile(); i++) {
            driver.settle();
        }
        driver.settle();
        assertTrue("photo fetched and kept", photo.isFile());
        View first = ((ListView) driver.activity().findViewById(R.id.base)).getChildAt(0);
        ImageView picture = first.findViewById(R.id.picture);
        // A row still showing the placeholder would report R.mipmap.lived00 as the resource it was
        // created from.
        assertNotEquals("the photo replaced the placeholder", R.mipmap.lived00, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // detail reads only the first row, so 331 to 333 switch which of its texts shows, and a
        // second press of 332 hides it, giving empty.
        assertEquals("醫學系畢業\n骨科專科醫師", detail(driver.tap("331")));
        assertEquals("本院骨科主治醫師\n運動醫學中心醫師", detail(driver.tap("332")));
        assertEquals("pressing the open detail again closes it", "", detail(driver.tap("332")));
        assertEquals("運動傷害、關節置換、骨折治療", detail(driver.tap("333")));
        driver.back();
        assertTrue(driver.texts(), driver.texts().contains("請選擇科別"));
    }

    @Test
    public void aPhotoThatArrivesAfterItsRowWasReusedLeavesTheRowsNewDoctor() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1008").tap("2003");
        ListView list = driver.activity().findViewById(R.id.base);
        TeamListAdapter adapter = (TeamListAdapter) list.getAdapter();
        File second = new File(driver.app.getFilesDir(), "doctor/" + adapter.getItem(1).getPictureID() + ".jpg");
        for (int i = 0; i < 40 && !second.isFile(); i++) {
            driver.settle();
        }
        driver.settle();
        File first = new File(driver.app.getFilesDir(), "doctor/" + adapter.getItem(0).getPictureID() + ".jpg");
        first.delete();
        View row = list.getChildAt(0);
        // Both calls bind the same row view: the first starts a new fetch of the deleted photo,
        // and the second rebinds the row to doctor two, whose file is already on disk.
        adapter.getView(0, row, list); // the first doctor's photo is fetched again
        adapter.getView(1, row, list); // meanwhile the row is scrolled to the second doctor
        for (int i = 0; i < 40 && !first.isFile(); i++) {
            driver.settle();
        }
        driver.settle();
        ImageView picture = row.findViewById(R.id.picture);
        // The late photo must not land on the reused row, whose bitmap still comes from doctor
        // two's file.
        assertEquals(second.getPath(), shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    private static String detail(AppDriver driver) {
        View row = ((ListView) driver.activity().findViewById(R.id.base)).getChildAt(0);
        TextView memo = row.findViewById(R.id.memo);
        return memo.getVisibility() == View.VISIBLE ? memo.getText().toString() : "";
    }
}
