/*
 * Shows a full-screen PIN dialog over an activity and unlocks it when the PIN field's text equals
 * the code stored under "appLockCode" in MainActivity.prefs. Digits come from the on-screen keypad
 * in portrait or from the keyboard in landscape, and every change to the field is checked at once.
 * When finishApp is false, the same dialog sets the code: Done is shown and writes the field's
 * text through MainActivity.editor. inputtedCode buffers keypad input, and appUnlocked records a
 * match, which the dismiss listener reads to decide whether to finish the activity.
 */
package com.altetec.booksafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppLocker {

    /**
     * Only appLockCodeChecker sets this, on a match, and nothing resets it, so once an instance
     * has unlocked, later dialogs from that instance never finish the activity.
     */
    boolean appUnlocked = false;
    /**
     * Keypad buffer: digit keys append to it, backspace trims it and clear empties it, each then
     * copying it into the PIN field; keyboard typing does not update it.
     */
    String inputtedCode = "";
    /**
     * Static and replaced on every call, so it refers to the most recently shown dialog.
     */
    public static Dialog appLockDialog;

    /**
     * When finishApp is true, activity must be an Activity, because the dismiss listener casts it
     * before calling finish.
     */
    public void showAppLockDialog(Context activity, boolean finishApp) {

        appLockDialog = new Dialog(activity, R.style.AlertDialog);
        appLockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside touch dismisses the dialog, which runs the dismiss listener and, in
        // lock mode without a match, finishes the activity.
        appLockDialog.setCancelable(true);
        appLockDialog.setCanceledOnTouchOutside(true);
        appLockDialog.setContentView(R.layout.activity_app_lock);
        // These full-screen attributes are applied only after show at the end, once the dialog's
        // window exists.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(appLockDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        // Runs on every dismiss: a matching code, Done, back or an outside touch.
        appLockDialog.setOnDismissListener(dialog -> {

            if (!appUnlocked && finishApp) {

                ((Activity) activity).finish();
            }
        });
        EditText textViewPin = appLockDialog.findViewById(R.id.activity_app_lock_pin_textView);
        textViewPin.setTransformationMethod(new AppLockerAsteriskTransformation());

        textViewPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every change, including setText from the keypad, so each key press is
                // checked; it reads the field rather than inputtedCode, so keyboard input counts
                // too.
                appLockCodeChecker(appLockDialog, textViewPin.getText().toString());

                // Moves the cursor to the end after keypad input; for keyboard-only typing
                // inputtedCode stays empty, so this is skipped.
                if (!inputtedCode.isEmpty()) {

                    textViewPin.setSelection(textViewPin.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // NUMBER BUTTON CLICK LISTENERS

        // 0
        TextView textView0 = appLockDialog.findViewById(R.id.activity_app_lock_key0);
        // Each digit key appends its own label text; for example, buffer "12" plus key 3 becomes
        // "123", which setText then passes to the checker.
        textView0.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView0.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 1
        TextView textView1 = appLockDialog.findViewById(R.id.activity_app_lock_key1);
        textView1.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView1.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 2
        TextView textView2 = appLockDialog.findViewById(R.id.activity_app_lock_key2);
        textView2.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView2.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 3
        TextView textView3 = appLockDialog.findViewById(R.id.activity_app_lock_key3);
        textView3.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView3.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 4
        TextView textView4 = appLockDialog.findViewById(R.id.activity_app_lock_key4);
        textView4.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView4.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 5
        TextView textView5 = appLockDialog.findViewById(R.id.activity_app_lock_key5);
        textView5.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView5.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 6
        TextView textView6 = appLockDialog.findViewById(R.id.activity_app_lock_key6);
        textView6.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView6.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 7
        TextView textView7 = appLockDialog.findViewById(R.id.activity_app_lock_key7);
        textView7.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView7.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 8
        TextView textView8 = appLockDialog.findViewById(R.id.activity_app_lock_key8);
        textView8.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView8.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // 9
        TextView textView9 = appLockDialog.findViewById(R.id.activity_app_lock_key9);
        textView9.setOnClickListener(v -> {

            inputtedCode = inputtedCode + textView9.getText().toString();
            textViewPin.setText(inputtedCode);
        });

        // BACKSPACE BUTTON CLICK LISTENER
        ImageButton backspace = appLockDialog.findViewById(R.id.activity_app_lock_key_backspace);
        backspace.setOnClickListener(v -> {

            // On an empty buffer backspace does nothing; otherwise "123" becomes "12".
            if (!inputtedCode.isEmpty()) {

                inputtedCode = inputtedCode.substring(0, inputtedCode.length() - 1);
                textViewPin.setText(inputtedCode);
            }
        });

        // CLEAR BUTTON CLICK LISTENER
        ImageButton clear = appLockDialog.findViewById(R.id.activity_app_lock_key_clear);
        clear.setOnClickListener(v -> {

            inputtedCode = "";
            textViewPin.setText(inputtedCode);
        });

        // DONE BUTTON CLICK LISTENER
        ImageButton done = appLockDialog.findViewById(R.id.activity_app_lock_done_imageButton);
        // Done saves a non-empty PIN field as the new code, typed on the keypad or, in landscape,
        // on the keyboard. An empty field keeps the old code, and the dialog closes either way.
        done.setOnClickListener(v -> {

            if (!textViewPin.getText().toString().isEmpty()) {

                // Written through MainActivity.editor, while appLockCodeChecker reads
                // MainActivity.prefs.
                MainActivity.editor.putString("appLockCode", textViewPin.getText().toString());
                MainActivity.editor.apply();
            }
            appLockDialog.dismiss();
        });
        // Done appears only in set mode; in lock mode the dialog closes only on a match or a
        // cancel.
        if (!finishApp) {

            done.setVisibility(View.VISIBLE);
        } else {

            done.setVisibility(View.GONE);
        }

        // In landscape, hide the on-screen keypad and focus the PIN field instead
        int orientation = activity.getResources().getConfiguration().orientation;

        // Orientations other than portrait and landscape match neither branch, so the layout's
        // default visibility and focus stay.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            LinearLayout linearLayout = appLockDialog.findViewById(R.id.activity_app_lock_linearLayout);
            linearLayout.setVisibility(View.VISIBLE);

            textViewPin.clearFocus();
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout linearLayout = appLockDialog.findViewById(R.id.activity_app_lock_linearLayout);
            linearLayout.setVisibility(View.GONE);

            textViewPin.requestFocus();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            }, 100);
        }

        RelativeLayout relativeLayout = appLockDialog.findViewById(R.id.activity_app_lock_relativeLayout);

        // Appwide tint effects
        Tools tools = new Tools();
        tools.setWallpaperDialogTint(activity, relativeLayout, appLockDialog);
        tools.setWallpaperWithStatusBarTint(activity, appLockDialog.findViewById(R.id.toolbar), appLockDialog);

        appLockDialog.show();
        // Set after show so that the MATCH_PARENT size applies to the shown window.
        appLockDialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns nothing; on a match it sets appUnlocked and dismisses the dialog. With stored
     * "1234", "123" does nothing and "1234" unlocks.
     */
    public void appLockCodeChecker(Dialog dialog, String password) {

        String lockCode = MainActivity.prefs.getString("appLockCode", "");

        // An empty input never matches, so while no code is stored the default "" cannot unlock
        // the dialog, and only Done or a cancel closes it.
        if (password.equals(lockCode) && !password.isEmpty()) {

            // Close the app lock dialog
            appUnlocked = true;
            // The dismiss listener then sees appUnlocked true and leaves the activity running.
            dialog.dismiss();
        }
    }
}
