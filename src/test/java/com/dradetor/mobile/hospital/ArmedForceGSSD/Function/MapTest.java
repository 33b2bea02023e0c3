/*
 * Opens the map screen from menu 1014 and checks that its map fragment holds exactly one marker.
 * The marker must carry the hospital's name as its title and the address and phone line as its
 * snippet.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.dradetor.mobile.AppDriver;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void theMapMarksTheHospital() {
        AppDriver driver = AppDriver.launchToMenu(false).tap("1014");
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) driver.activity())
                .getSupportFragmentManager().findFragmentById(R.id.map);
        List<GoogleMap> maps = new ArrayList<>();
        // getMapAsync delivers the map through a callback, so the map is collected into a list and
        // read once settle has let the callback run. maps.get(0) fails if it never ran.
        fragment.getMapAsync(maps::add);
        driver.settle();
        List<MarkerOptions> markers = maps.get(0).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("範例醫院", markers.get(0).getTitle());
        assertEquals("000範例市範例區範例路1號 電話:00-000-0000", markers.get(0).getSnippet());
    }
}
