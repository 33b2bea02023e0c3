/*
 * A dialog that lets the user pick two counts, a registration count and an advance-reminder count,
 * using up and down buttons. It hands both counts back through OnSelectNoDialogListener when OK is
 * pressed. The constructor seeds the shared pickup array, binds the two pairs of text views and
 * buttons, and sends every up button to plus1 and every down button to minus1. Those handlers
 * change pickup in place, keep the reminder count no larger than the registration count, and
 * refresh both displays after each change.
 */
package com.dradetor.mobile.hospital.ArmedForceGSSD.Remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

public class SelectNoDialog extends Dialog implements View.OnClickListener {

	public static interface OnSelectNoDialogListener {
		/**
		 * Receives the final registration and reminder counts, in that order, and is called only
		 * when OK is pressed.
		 */
		void backValue(int registerno,int remindno);
	}

	Button okButton;
	Button cancalButton;
	/**
	 * Both arrays are indexed like pickup, with 0 for registration and 1 for reminder; each pair
	 * shows the same value and every handler updates both views together.
	 */
	TextView[] text2;
	TextView[] title2;
	private OnSelectNoDialogListener onSelectNoDialogListener;
	
	//儲存掛號數與提前提醒數
	int[] pickup={1,1};
	
	//加1按鈕
	private View.OnClickListener plus1 = new View.OnClickListener(){
		public void onClick(View v){
			// The tag tells which pair the button belongs to. It must be set and must parse as an
			// int, or this line throws.
			int tag = Integer.valueOf(v.getTag().toString());
			if(tag == 21){//預約數加1
				pickup[0]++;
				text2[0].setText(String.valueOf(pickup[0]));
				title2[0].setText(String.valueOf(pickup[0]));
				if(pickup[0] < pickup[1]){//如果預約數<提醒數，則提醒數=預約數
					pickup[1] = pickup[0];
					text2[1].setText(String.valueOf(pickup[1]));
					title2[1].setText(String.valueOf(pickup[1]));
				}
			}
			else{//提前提醒數加1
				pickup[1]++;
				text2[1].setText(String.valueOf(pickup[1]));
				title2[1].setText(String.valueOf(pickup[1]));
				// For example, with registration 3 and reminder 3, pressing reminder up gives
				// reminder 4 and lifts registration to 4.
				if(pickup[1] > pickup[0]){//如果提醒數>預約數，則預約數=提醒數
					pickup[0] = pickup[1];
					text2[0].setText(String.valueOf(pickup[0]));
					title2[0].setText(String.valueOf(pickup[0]));
				}
			}
		}
	};
	//減1按鈕
	private View.OnClickListener minus1 = new View.OnClickListener(){
		public void onClick(View v){
			int tag = Integer.valueOf(v.getTag().toString());
			if(tag == 41){//預約數減1
				pickup[0]--;
				// Both counts bottom out at 1, so pressing down at registration 1 leaves it at 1.
				if(pickup[0] < 1){//最少要留一人
					pickup[0] = 1;
				}
				text2[0].setText(String.valueOf(pickup[0]));
				title2[0].setText(String.valueOf(pickup[0]));
				// For example, with registration 3 and reminder 3, pressing registration down
				// gives 2 and pulls the reminder down to 2.
				if(pickup[0] < pickup[1]){//如果預約數<提醒數，則提醒數=預約數
					pickup[1] = pickup[0];
					text2[1].setText(String.valueOf(pickup[1]));
					title2[1].setText(String.valueOf(pickup[1]));
				}
			}
			else{//提前提醒數減1
				// Lowering the reminder can never put it above registration, so only the floor of
				// 1 is checked.
				pickup[1]--;
				if(pickup[1] < 1){
					pickup[1] = 1;
				}
				text2[1].setText(String.valueOf(pickup[1]));
				title2[1].setText(String.valueOf(pickup[1]));
			}
		}
	};
	
	public void initNunber(int registerno,int remindno){
	}

	public SelectNoDialog(Context context,OnSelectNoDialogListener listener,int registerno,int remindno) {
		super(context);
		//讀入上次設定值
		if((registerno+remindno)>0){
			// A positive sum keeps the previous values as given; (0,0) falls back to 1 and 1.
			pickup[0]=registerno;
			pickup[1]=remindno;
		}
		else{
			pickup[0]=1;
			pickup[1]=1;
		}
		
		this.onSelectNoDialogListener = listener;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selectno);
		int[] registNoIDs={R.id.selectRegistNO,R.id.selectRemindNO};
		int[] titleNoIDs={R.id.titleRegistNo,R.id.titleRemindNO};
		int[] UpIDs={R.id.registNoUP,R.id.remindNoUP};
		int[] DownIDs={R.id.registNoDown,R.id.remindNoDown};
		text2 =new TextView[2];
		title2 =new TextView[2];
		
		// Index i pairs the i-th entries of all four ID arrays, so the registration views are
		// bound first and the reminder views second.
		for(int i=0; i <2;i++){
			text2[i] = findViewById(registNoIDs[i]);
			text2[i].setTextColor(Color.BLACK);
			text2[i].setGravity(Gravity.CENTER);
			text2[i].setTextSize(21);
			text2[i].setText(String.valueOf(pickup[i]));
			
			title2[i] = findViewById(titleNoIDs[i]);
			title2[i].setTextColor(Color.WHITE);
			title2[i].setTextSize(16);
			title2[i].setText(String.valueOf(pickup[i]));
			title2[i].setGravity(Gravity.CENTER);
			
			Button upbtn=findViewById(UpIDs[i]);
			upbtn.setOnClickListener(plus1);
			Button downbtn=findViewById(DownIDs[i]);
			downbtn.setOnClickListener(minus1);
		}

		okButton = findViewById(R.id.selectdoctorOK);
		okButton.setOnClickListener(this);

		cancalButton = findViewById(R.id.selectdoctorCancal);
		cancalButton.setOnClickListener(this);
	}

	/*
	 * This method implemented from OnClickListener
	 */
	public void onClick(View v) {
		if (v == okButton){
			// The listener must be non-null by the time OK is pressed; cancel dismisses without
			// calling it.
			this.onSelectNoDialogListener.backValue(pickup[0],pickup[1]);
		    this.dismiss();
		}
		if (v == cancalButton)
			this.dismiss();

	}
}
