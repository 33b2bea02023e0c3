/*
 * Shows one map screen. onCreate loads the layout and asks the map fragment for its map
 * asynchronously; onMapReady then places a single custom-icon marker and animates the camera to
 * it. The lifecycle methods coordinate with the shared application object through its gotoNextPage
 * and continue flags. Setting gotoNextPage to true before leaving on purpose keeps onPause from
 * stopping logging and closing the shared state, while leaving any other way makes onUserLeaveHint
 * finish with CommandPool.closeAndReset.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackMapActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity  implements OnMapReadyCallback {
    private GoogleMap mMap;
    private ApplicationShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);

        // Cleared on entry so that a later pause counts as leaving the app unless an in-app
        // navigation sets it again.
        share = (ApplicationShare)getApplication();
        share.setGotoNextPage(false);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs, so nothing may call addMarker before that
        // callback.
        mapFragment.getMapAsync(this);
    }

    // 繼承方法
    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // When an earlier screen cleared the continue flag, the shared state is restarted before
        // this screen is used again.
        if(!share.isContinue())
        {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_API_KEY");
    }


    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Logging is stopped and the shared state closed only when the pause was not caused by
        // backToMenu or the back/home keys.
        if(!share.isGotoNextPage())
        {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View view)
    {
        backToMenu();
    }

    private void backToMenu()
    {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME )
        {
            share.setGotoNextPage(true);
            backToMenu();
            // Replacing the code makes the superclass handle the press as an ordinary key rather
            // than as back or home, since backToMenu has already finished the screen.
            keyCode= KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(!share.isGotoNextPage())
        {
            share.setContinue(false);
            share.removeHandle();
            setResult(CommandPool.closeAndReset);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker and camera calls below depend on this assignment happening first.
        mMap = googleMap;

        // 添加Marker
        LatLng dpmc = new LatLng(22.7893326, 120.2850726);
        addMarker(dpmc, "範例醫院", "000範例市範例區範例路1號 電話:00-000-0000");

        // CameraUpdate： 設定攝影機位置

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dpmc, 15));
    }

    /**
     * Each call adds one more marker with the bundled map icon, and its title and snippet appear
     * in the marker's info window when it is tapped.
     */
    private void addMarker(LatLng point, String text, String snippet) {
        // 自訂Marker圖案
        BitmapDescriptor icon =
                BitmapDescriptorFactory.fromResource(R.mipmap.map);

        MarkerOptions options = new MarkerOptions();
        options.position(point)
                .title(text)
                .snippet(snippet)
                .icon(icon);
        mMap.addMarker(options);

    }

}
