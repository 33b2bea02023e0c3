/*
 * Shows one clinic type's sessions as a row of date buttons above a list, then takes the user
 * through a booking request. onCreate picks the date-keyed map for the "type" extra.
 * showDateSelectItem builds one button per sorted date key and selects the first. showItemDetail
 * fills nowShowListItemByType, which MyCustomAdapter and baseOnItemClickListener both index by
 * list position. A tap on an open slot stores targetBookingItem, asks for confirmation, queries a
 * registration number through BookingTool, and on success opens OnLineBookingSetupDataInput with
 * both items as JSON, while the lifecycle methods use share's gotoNextPage flag to tell a page
 * change from leaving the app.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceGSSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.ArmedForceGSSD.R;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class OnLineClinicHourList
        extends CommonFunctionCallBackActivity {

    private ListView base;
    /**
     * Date keys of nowShowClinicList in sorted order; a position here equals a date button's tag
     * minus 1000 and is what nowSelect holds.
     */
    private ArrayList<String> allKeyArray;

    /**
     * Date key to that day's sessions for the chosen clinic type; the first item of each list
     * supplies its button's date labels.
     */
    private java.util.Map<String, List<BookingItem>> nowShowClinicList;

    /**
     * Rows shown in the list: the day's sessions plus a header entry (time 41 to 43) before the
     * first session of each period; the adapter adds one memo footer after them.
     */
    private List<BookingItem> nowShowListItemByType;
    /**
     * Index into allKeyArray of the highlighted date button.
     */
    private int nowSelect;

    private String memoString = "";

    /**
     * Set when an open slot is tapped and read later by checkBooking and gotoDataInputPage.
     */
    private BookingItem targetBookingItem;
    /**
     * Set only when the registration query succeeds with message id "0"; gotoDataInputPage
     * serializes it.
     */
    private RegNoItem targetRegNoItem;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.onlinebookinglist );

        // Cleared on entry so that onPause closes share unless a later step (back, home, next
        // page) sets it first.
        share.setGotoNextPage( false );

        nowShowListItemByType = new ArrayList<>();
        allKeyArray = new ArrayList<>();

        Intent intent = getIntent();

        String type = intent.getStringExtra( "type" );

        // If the type has no entry this is null, and showDateSelectItem then fails on keySet.
        nowShowClinicList = share.getClinicHourList.getBookingItemByDateByDept().get( type );

        // HTML memo for the list footer; when it is empty the footer uses share's "timetable" memo
        // instead.
        memoString = intent.getStringExtra( "Cinfo" );

        base = findViewById( R.id.base );
        base.setOnItemClickListener( baseOnItemClickListener );
        showDateSelectItem();
    }

    @Override
    protected void onResume() {
        share.cf.nslog( "on resume" );

        super.onResume();

        // Restarts share when an earlier leave marked it as not continuing.
        if ( ! share.isContinue() ) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog( "8XMVZVRD74VMN897YD54" );
    }

    @Override
    protected void onPause() {
        super.onPause();

        share.cf.nslog( "pause" );

        // A pause that is not a move to another page of this flow closes share.
        if ( ! share.isGotoNextPage() ) {
            share.close();
        }
    }

    public void returnToMenu( View view ) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage( true );
        finish();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back and Home both end this page as a normal page change, so onPause keeps share open.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                share.setGotoNextPage( true );
                backToMenu();
                // Replacing the code with KEYCODE_0 keeps the superclass from handling the key as
                // back or home again.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // When the user leaves the app rather than changing pages, share stops continuing, its
        // handle is removed, and the caller gets closeAndReset before this page finishes.
        if ( ! share.isGotoNextPage() ) {

            share.setContinue( false );
            share.removeHandle();

            setResult(CommandPool.closeAndReset);

            finish();

            share.cf.nslog( "onUserLeaveHint" );
        }
    }

    private void showDateSelectItem() {
        RelativeLayout.LayoutParams p;

        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT );
        p1.gravity = Gravity.CENTER;
        p1.setMargins( 0, 0, 10, 0 );

        FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams( 4,
                FrameLayout.LayoutParams.WRAP_CONTENT );
        spacerParams.gravity = Gravity.CENTER;

        // The unselected date image's width sets the width of each date column and of its labels,
        // so the text fits the button image.
        BitmapDrawable bmp = ( BitmapDrawable ) getResources().getDrawable( R.mipmap.timetable02 );

        int bmpWidth = bmp.getIntrinsicWidth();

        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams( bmpWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        dateParams.topMargin = 2;
        dateParams.bottomMargin = 2;
        dateParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams( bmpWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        labelParams.gravity = Gravity.CENTER;

        p = new RelativeLayout.LayoutParams( bmpWidth, ViewGroup.LayoutParams.WRAP_CONTENT );
        // The rule value -1 is RelativeLayout.TRUE, centring the label column over the image
        // button in the same RelativeLayout.
        p.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );

        LinearLayout functionLayout = findViewById( R.id.functionLayout );

        // Sorting the keys fixes the left-to-right button order; tags and nowSelect refer to
        // positions in this sorted list.
        allKeyArray = new ArrayList<>( nowShowClinicList.keySet() );
        Collections.sort( allKeyArray );

        // Tags start at 1000 so the date at index i has tag 1000 + i; the third date, for example,
        // carries tag 1002 and is found again with findViewWithTag.
        int index = 1000;
        boolean first = true;

        for (String key : allKeyArray) {
            // Only the day's first session is read, for its year, month, day and weekday name.
            BookingItem item = nowShowClinicList.get( key ).get( 0 );

            RelativeLayout rl = new RelativeLayout( this );
            rl.setLayoutParams( p1 );
            functionLayout.addView( rl );

            ImageButton ib = new ImageButton( this );

            // The first date starts selected, with the highlighted image and nowSelect 0.
            if ( first ) {
                ib.setBackgroundResource( R.mipmap.timetable020001 );
                nowSelect = 0;
                first = false;
            } else {
                ib.setBackgroundResource( R.mipmap.timetable02 );
            }

            rl.addView( ib );

            ib.setTag( index );
            ib.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick( View v ) {
                    LinearLayout ll = findViewById( R.id.functionLayout );
                    // Restores the old button's image, derives the new index from the tapped tag
                    // (tag 1002 gives 2), highlights that button and reloads the list for it.
                    ImageButton prev = ll.findViewWithTag( nowSelect + 1000 );
                    prev.setBackgroundResource( R.mipmap.timetable02 );
                    nowSelect = Integer.parseInt( v.getTag().toString() ) - 1000;
                    ImageButton now = ll.findViewWithTag( nowSelect + 1000 );
                    now.setBackgroundResource( R.mipmap.timetable020001 );

                    showItemDetail( nowSelect );
                }
            } );

            final LinearLayout dateColumn = new LinearLayout( this );
            dateColumn.setLayoutParams( p );
            dateColumn.setOrientation( LinearLayout.VERTICAL );

            rl.setPadding( 0, 4, 4, 0 );
            rl.addView( dateColumn );

            TextView tv = new TextView( this );
            tv.setLayoutParams( labelParams );
            tv.setText( String.format( Locale.TAIWAN, "%d年", item.getYear() ) );
            tv.setTextColor( Color.WHITE );
            tv.setGravity( Gravity.CENTER );
            tv.setTextSize( 14.0f );
            dateColumn.addView( tv );

            TextView tv1 = new TextView( this );
            tv1.setLayoutParams( dateParams );
            tv1.setText( String.format( Locale.TAIWAN, "%d月%d日", item.getMonth(), item.getDay() ) );
            tv1.setGravity( Gravity.CENTER );
            tv1.setTextColor( Color.WHITE );
            tv1.setTextSize( 14.0f );
            dateColumn.addView( tv1 );

            TextView tv2 = new TextView( this );
            tv2.setLayoutParams( labelParams );
            tv2.setText( item.getWeekDayName() );
            tv2.setTextColor( 0xFFFFFFFF );
            tv2.setTextSize( 14.0f );
            tv2.setGravity( Gravity.CENTER );
            dateColumn.addView( tv2 );

            // A 4-pixel spacer follows each date cell in functionLayout.
            FrameLayout spacer = new FrameLayout( this );
            spacer.setLayoutParams( spacerParams );

            functionLayout.addView( spacer );
            index++;
        }

        // Loads the list for the first date, which the loop selected.
        showItemDetail( nowSelect );
    }

    private void showItemDetail( int index ) {
        String key = allKeyArray.get( index );
        List<BookingItem> listItem = nowShowClinicList.get( key );

        nowShowListItemByType.clear();

        // getTime is used as an index here, so session times must be 0, 1 or 2; 999 marks a period
        // with no sessions. The first pass records each period's first list position, e.g. times
        // [0,0,2] give {0,999,2}.
        int[] timeFirstItem = { 999, 999, 999 };

        int realIndex = 0;
        for (BookingItem item : listItem) {
            if ( realIndex < timeFirstItem[ item.getTime() ] ) {
                timeFirstItem[ item.getTime() ] = realIndex;
            }
            realIndex++;
        }

        // type is the next period still waiting for a header. The while loop skips periods with no
        // sessions, and a header with time 41 + type goes in when i reaches that period's first
        // position. For [0,0,2] the rows become [41,s0,s1,43,s2]. Headers land in the right places
        // only when the sessions are ordered by period.
        int type = 0;
        for (int i = 0; i < listItem.size(); i++) {
            BookingItem item = listItem.get( i );

            if ( type < 3 ) {
                while ( ( timeFirstItem[ type ] == 999 ) ) {
                    type++;
                    if ( 3 == type ) break;
                }

                if ( ( type < 3 ) && ( timeFirstItem[ type ] == i ) ) {
                    BookingItem nowShowItem = new BookingItem();
                    nowShowItem.setTime( 41 + type );
                    nowShowListItemByType.add( nowShowItem );
                    type++;
                }
            }
            nowShowListItemByType.add( item );
        }

        if ( nowShowListItemByType.size() > 0 ) {
            // The array has one more slot than there are rows, so the last position is the memo
            // footer; its strings are never read, since getView looks up nowShowListItemByType.
            // With no rows the previous adapter stays in place.
            base.setAdapter( new MyCustomAdapter( this, R.layout.onlineclinichourlistitem1, new String[ nowShowListItemByType.size() + 1 ] ) );
        }
    }

    private final android.widget.AdapterView.OnItemClickListener baseOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
            // The memo footer and the slot headers (time above 40) are no clinic slots to book.
            if ( position == nowShowListItemByType.size() || nowShowListItemByType.get( position ).getTime() > 40 ) {
                return;
            }
            final BookingItem bookingItem = nowShowListItemByType.get( position );

            // When canBooking returns true the tap is refused with a same-day booking alert; full
            // slots fall through and the tap does nothing.
            if ( AboutTimeClass.canBooking( bookingItem.getYear(), bookingItem.getMonth(), bookingItem.getDay(), bookingItem.getTime() ) ) {
                CommonFunction.showAlertDialog( context, "日期錯誤", "不接受當日門診掛號，請重新選擇" );
            } else if ( ! bookingItem.isFull() ) {
                // 這部分是給有號點選用的
                targetBookingItem = bookingItem;
                askForBooking( bookingItem );
            }
        }
    };


    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter( Context context, int resource, String[] objects ) {
            super( context, resource, objects );
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            LayoutInflater myInflater = getLayoutInflater();
            // The footer sets its memo width to the timetable0401 image width. It renders
            // memoString as HTML, with compact mode on API 24 and later and the older overload
            // below it.
            if ( position == nowShowListItemByType.size() ) {
                View oneCell = myInflater.inflate( R.layout.onlineclinichourlistitem, parent, false );
                BitmapDrawable bmp = ( BitmapDrawable ) oneCell.getResources().getDrawable( R.mipmap.timetable0401 );
                TextView labelTxtView = oneCell.findViewById( R.id.memo );
                labelTxtView.setWidth( bmp.getIntrinsicWidth() );
                labelTxtView.setVisibility( View.VISIBLE );

                if ( memoString.length() != 0 ) {
                    if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                        labelTxtView.setText( Html.fromHtml( memoString, Html.FROM_HTML_MODE_COMPACT ) );
                    } else {
                        labelTxtView.setText( Html.fromHtml( memoString ) );
                    }
                } else {
                    labelTxtView.setText( share.getMemoList.getMemo( "timetable" ) );
                }
                return oneCell;
            } else {
                BookingItem item = nowShowListItemByType.get( position );

                if ( item.getTime() > 40 ) {
                    View oneCell = myInflater.inflate( R.layout.onlineclinichourlistitem1, parent, false );
                    ImageView time = oneCell.findViewById( R.id.weekday );
                    // Header times 41 to 43 map to mipmap names timetable0401 to timetable0403;
                    // getIdentifier returns 0 for a missing name, and the image is then left
                    // unset.
                    String strName = String.format( Locale.getDefault(), "timetable04%02d", item.getTime() - 40 ) ;
                    int id = getResources().getIdentifier( strName, "mipmap", getPackageName() );

                    if ( id > 0 ) {
                        time.setImageResource( id );
                    }
                    return oneCell;
                } else {
                    // A session row shows the doctor name, then the department and the session
                    // memo on two lines.
                    View oneCell = myInflater.inflate( R.layout.onlineclinichourlistitem2, parent, false );
                    TextView dName = oneCell.findViewById( R.id.docName );
                    dName.setText( item.getDocName() );
                    TextView labelTxtView = oneCell.findViewById( R.id.memo );
                    labelTxtView.setText( String.format( "%s%n%s", item.getDeptName(), item.getMemo() ) );
                    return oneCell;
                }
            }
        }
    }

    private void askForBooking( final BookingItem item ) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder( context );
        dlg.setTitle( "掛號確認" );
        dlg.setMessage( item.toAskBookingString() );
        // Confirming runs checkBooking, which reads the targetBookingItem stored just before this
        // dialog opened.
        dlg.setPositiveButton( "確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                checkBooking();
            }
        } );
        dlg.setNegativeButton( "取消", null );
        dlg.show();
    }

    /**********
     * 查詢該門診的掛號資訊
     *
     */
    private void checkBooking() {
        // The cover stays until the callback ends; hideCover runs after each branch, including
        // network failure.
        showCover( "讀取中", "等待該門診掛號資訊" );
        final ScheduleItem myScheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo( myScheduleItem,
                new BookingTool.BookingToolCallback() {
                    @Override
                    public void queryRegNoResult( boolean isSuccess, RegNoItem regNoItem ) {
                        if ( isSuccess ) {
                            // Message id "0" means a number was issued; any other id shows the
                            // server's cmsg text.
                            if ( regNoItem.getMsgId().equals( "0" ) ) {
                                targetRegNoItem = regNoItem;
                                // The hospital is looked up by the schedule's hospital code so
                                // that its name appears in the confirmation message with the
                                // issued number.
                                HospitalInfoItem hospitalItem = share.hospitalInfoItemByCode.get( myScheduleItem.getsHcode() );
                                confirmBooking( myScheduleItem.getBookingMsg( hospitalItem.gethCname(), regNoItem.getdNo() ) );
                            } else {
                                CommonFunction.showAlertDialog( context, "", regNoItem.getCmsg() );
                            }
                        } else {
                            CommonFunction.showAlertDialog( context, "", "發生不明錯誤，可能是網路問題，請稍後在試。" );
                        }

                        hideCover();
                    }
                } );
    }

    private void confirmBooking( String msg ) {
        AlertDialog.Builder dlg = new AlertDialog.Builder( context );
        dlg.setTitle( "掛號回覆" );

        dlg.setMessage( msg );
        // Only "確定掛號" moves on; "放棄掛號" just closes the dialog, leaving targetRegNoItem set until
        // the next successful query.
        dlg.setNeutralButton( "確定掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                gotoDataInputPage();
            }
        } );
        dlg.setNegativeButton( "放棄掛號",
                null );

        dlg.show();
    }

    private void gotoDataInputPage() {
        Intent intent = new Intent();
        Gson gson = new Gson();
        intent.setClass( context, OnLineBookingSetupDataInput.class );
        intent.putExtra( "booking item", gson.toJson( targetBookingItem ) );
        intent.putExtra( "reg no item", gson.toJson( targetRegNoItem ) );
        // Set before startActivity so the onPause that follows keeps share open; this page is not
        // finished, so returning from the data input page lands back here.
        share.setGotoNextPage( true );
        startActivity( intent );
    }
}
