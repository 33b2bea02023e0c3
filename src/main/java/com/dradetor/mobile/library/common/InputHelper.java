/*
 * Shows modal dialogs in which the user types a value, and on confirm copies that value into the
 * view that opened the dialog and reports it to the hosting context. The report goes through
 * CommonFunctionCallBack, with the view's tag parsed as an integer id. The short overloads fill in
 * a DigitsKeyListener with no sign and no decimal point. They default to TYPE_CLASS_TEXT and a
 * length of 10 where not given, then delegate to the full methods. The check-code variant also
 * shows a caller-supplied bitmap and applies no length filter.
 */
package com.dradetor.mobile.library.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceGSSD.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InputHelper {
    /**
     * Receives every confirmed value, from both dialog types; it is the same object as context,
     * only cast.
     */
    private CommonFunctionCallBack parentFunction;
    private Context context;

    public InputHelper(Context context) {
        this.context = context;
        // The cast throws ClassCastException here if the context does not implement
        // CommonFunctionCallBack, so a wrong host fails at construction rather than on the first
        // confirm.
        parentFunction = ((CommonFunctionCallBack) context);
    }

    /**
     * 過濾非法字符
     */
    public static boolean stringFilter(String str) throws PatternSyntaxException {
        // With no quantifier, the anchored class matches exactly one ASCII letter or digit. "a"
        // returns true, while "ab" and "" return false. The pattern is compiled again on every
        // call.
        String regEx = "^[a-zA-Z0-9]$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public void inputDataDialog(final View view, String hint) {
        // A 10 limit means an 11th typed or pasted character is rejected by the LengthFilter in
        // the full method.
        inputDataDialog(view, hint, new DigitsKeyListener(false, false), InputType.TYPE_CLASS_TEXT, 10);
    }

    public void inputDataDialog(final View view, String hint, int type) {
        inputDataDialog(view, hint, new DigitsKeyListener(false, false), type, 10);
    }

    public void inputDataDialog(final View view, String hint, int type, int maxLength) {
        inputDataDialog(view, hint, new DigitsKeyListener(false, false), type, maxLength);
    }


    /**
     * Routes to the check-code dialog, which sets no maximum length.
     */
    public void inputCheckCodeDialog(final View view, String hint, int type, Bitmap bm) {
        inputCheckCodeDialog(view, hint, new DigitsKeyListener(false, false), type, bm);
    }

    /**
     * Builds, wires and shows the dialog, then returns at once; the typed value reaches the caller
     * later through parentFunction.callBackFunction.
     */
    public void inputDataDialog(final View v, String hint, DigitsKeyListener dkl,int type, int maxLenth) {

        LayoutInflater li = LayoutInflater.from(context);
        // Inflating with a null parent is acceptable here because the builder, not a parent
        // layout, hosts the view.
        View dialogView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder.setView(dialogView);

        final TextView viewer = dialogView
                .findViewById(R.id.textView1);
        final EditText userInput = dialogView
                .findViewById(R.id.editTextDialogUserInput);

        viewer.setText(hint);

        // The supplied key listener is attached to the hint label; the EditText gets only the
        // filter and input type below.
        viewer.setKeyListener(dkl);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth)});
        // setRawInputType picks the keyboard type without replacing the field's key listener or
        // transformation.
        userInput.setRawInputType(type);
        DigitsKeyListener myDigitsKeyListener = new DigitsKeyListener(false, true);
        // Not cancelable, so back presses and outside taps do nothing; only the buttons close it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A Button is also a TextView, so both branches run for a Button
                                // and set the same text twice.
                                if (v instanceof Button) {
                                    ((Button) v).setText(userInput
                                            .getText().toString());
                                }
                                if (v instanceof TextView) {
                                    ((TextView) v).setText(userInput
                                            .getText().toString());
                                }
                                // The view's tag must be non-null and its string an integer. For
                                // example, tag "3" sends id 3, while a missing or non-numeric tag
                                // throws inside the click handler after the view's text has
                                // already changed.
                                parentFunction.callBackFunction(
                                        Integer.parseInt(v.getTag().toString()),
                                        userInput.getText().toString());

                            }
                        })

                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Created before the focus listener is attached so the listener can reach this dialog's
        // window.
        final AlertDialog alertDialog = alertDialogBuilder.create();

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard visible while the field has focus.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertDialog.show();
    }


    /**
     * Same flow as inputDataDialog, with an image view for the bitmap and no length filter.
     */
    public void inputCheckCodeDialog(final View v, String hint,
                                  DigitsKeyListener keyListener, int type, Bitmap bm) {

        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.checkcodeinputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder.setView(dialogView);

        final TextView viewer = dialogView
                .findViewById(R.id.textView1);
        final EditText userInput = dialogView
                .findViewById(R.id.editTextDialogUserInput);
        ImageView img = dialogView
                .findViewById(R.id.checkCodeImg);
        // The bitmap is shown as given; a null bitmap leaves the image empty.
        img.setImageBitmap(bm);
        viewer.setText(hint);

        viewer.setKeyListener(keyListener);

        // Only the input type is set here, so entry length is unbounded.
        userInput.setRawInputType(type);
        DigitsKeyListener myDigitsKeyListener = new DigitsKeyListener(false, true);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (v instanceof Button) {
                                    ((Button) v).setText(userInput
                                            .getText().toString());
                                }
                                if (v instanceof TextView) {
                                    ((TextView) v).setText(userInput
                                            .getText().toString());
                                }
                                // Same tag rule as the data dialog: the tag must parse as an
                                // integer or the confirm handler throws.
                                parentFunction.callBackFunction(
                                        Integer.parseInt(v.getTag().toString()),
                                        userInput.getText().toString());

                            }
                        })

                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        alertDialog.show();
    }
}
