/*
 * Shows a numeric PIN pad in a PopupWindow whose ten digit keys carry a random permutation of 0–9;
 * each key's label and the digit it appends come from the same shuffled list. All state is static
 * and shared, so only one pad can be live at a time. show inflates a view, binds the keys and
 * opens the popup. The confirm button or Back dismisses it and drops both the popup and the digit
 * order, so the next show builds both anew. Input is capped at six digits and mirrored into both
 * the caller's TextView and the pad's own hint view.
 */
package cn.albeza.android.yfbplugin.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 简单的安全键盘,用于显示数字键盘时的随机数字键盘展示
 */
public class SecureKeyboard {
    /**
     * Cleared on each show by bindKeys, so digits never carry over between openings.
     */
    static StringBuffer input = new StringBuffer();
    static TextView inputDisplay, passwordHintView;
    static Context context;
    static Button confirmButton, deleteButton, key0Button, key1Button,
            key2Button, key3Button, key4Button, key5Button, key6Button,
            key7Button, key8Button, key9Button;
    /**
     * Null means no permutation has been chosen yet. It is reused across show calls until the pad
     * is closed by the confirm button or Back.
     */
    static List<Integer> digitOrder = null;

    static PopupWindow keyboardWindow;

    static View keyboardView;

    /**
     * Keeps the system soft keyboard hidden for the Activity's window while this pad is in use.
     * The context must be an Activity or the cast fails.
     */
    public static void adjustInputMode(Context mcontext) {
        ((Activity) mcontext).getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void show(Context context, TextView display, String title) {
        SecureKeyboard.context = context;
        SecureKeyboard.inputDisplay = display;

        // The layout_type string resource picks the layout: "ds" uses ds_keyboard, while "phone"
        // and any other value use the default keyboard layout.
        String layout_type = SecureKeyboard.context.getResources().getString(R.string.layout_type);
        if ( layout_type.equals("ds") ) {
            keyboardView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.ds_keyboard, null);
        }
        else if ( layout_type.equals("phone") ) {
            keyboardView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.keyboard, null);
        }
        else {
            keyboardView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.keyboard, null);
        }
        keyboardView.setFocusable(true);
        keyboardView.setFocusableInTouchMode(true);

        // The popup is built only when none exists. The confirm button and Back both null it, so
        // after a close the next show gets a popup wrapping the freshly inflated view.
        if (keyboardWindow == null) {
            keyboardWindow = new PopupWindow(keyboardView,
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
                    true);

        }
        // 密码显示
        passwordHintView = (TextView) keyboardView
                .findViewById(R.id.keyboard_txt_showpass);

        confirmButton = (Button) keyboardView.findViewById(R.id.id_keypad_done);
        deleteButton = (Button) keyboardView.findViewById(R.id.id_keypad_del);


        key0Button = (Button) keyboardView.findViewById(R.id.id_keypad_0);
        key1Button = (Button) keyboardView.findViewById(R.id.id_keypad_1);
        key2Button = (Button) keyboardView.findViewById(R.id.id_keypad_2);
        key3Button = (Button) keyboardView.findViewById(R.id.id_keypad_3);
        key4Button = (Button) keyboardView.findViewById(R.id.id_keypad_4);
        key5Button = (Button) keyboardView.findViewById(R.id.id_keypad_5);
        key6Button = (Button) keyboardView.findViewById(R.id.id_keypad_6);
        key7Button = (Button) keyboardView.findViewById(R.id.id_keypad_7);
        key8Button = (Button) keyboardView.findViewById(R.id.id_keypad_8);
        key9Button = (Button) keyboardView.findViewById(R.id.id_keypad_9);
        bindKeys();

        adjustInputMode(context);
        // show the keypad, only when it is not displayed
        if (!isKeyboardShowing()) {
            passwordHintView.setHint(context.getResources().getString(R.string.safe_key_hint, context.getResources().getString(R.string.app_name_zh)));
            keyboardWindow.setAnimationStyle(R.style.PopupAnimation);
            keyboardWindow.update();
            // The popup is anchored to the home_head_title view, so the calling Activity's layout
            // must contain that id. Gravity.BOTTOM with zero offsets places the pad at the bottom
            // of that window.
            keyboardWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.home_head_title),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Only valid while keyboardWindow exists, that is after show and before the confirm button or
     * Back clears it.
     */
    public static boolean isKeyboardShowing() {
        return keyboardWindow.isShowing();
    }

    /**
     * Draws without replacement: each step picks a random index into the remaining digits, moves
     * that digit to the result and removes it, so after ten steps every digit 0–9 appears exactly
     * once. For example, if the first draw picks index 3, the result starts with 3 and the pool
     * shrinks to nine.
     */
    public static List<Integer> shuffledDigits() {
        List<Integer> digits = new ArrayList<Integer>();
        for (int i = 0; i <= 9; i++) {
            digits.add(i);
        }
        List<Integer> shuffled = new ArrayList<Integer>();
        Random random = new Random();
        while (shuffled.size() < 10) {
            int i = random.nextInt(digits.size());
            shuffled.add(digits.get(i));
            // remove(int) removes by index, not by value, because i is a primitive int.
            digits.remove(i);
        }
        return shuffled;
    }

    private static void appendDigit(String digit) {
        // Digits beyond the sixth are ignored silently; with "123456" typed, a seventh press
        // leaves the text unchanged.
        if (input.length() < 6) {
            input.append(digit);
            inputDisplay.setText(input);
            passwordHintView.setText(input);
            keyboardWindow.update();
        }
    }

    private static void bindKeys() {
        input.delete(0, input.length());
        inputDisplay.setText(input);
        if (digitOrder == null) {
            digitOrder = SecureKeyboard.shuffledDigits();
        }
        // Key N shows digitOrder.get(N), and the matching listener below appends that same entry,
        // so the label pressed is the digit typed. For example, if digitOrder starts [7, 2, …],
        // the key0 button reads 7 and appends 7.
        key0Button.setText("" + String.valueOf(digitOrder.get(0)));
        key1Button.setText("" + String.valueOf(digitOrder.get(1)));
        key2Button.setText("" + String.valueOf(digitOrder.get(2)));
        key3Button.setText("" + String.valueOf(digitOrder.get(3)));
        key4Button.setText("" + String.valueOf(digitOrder.get(4)));
        key5Button.setText("" + String.valueOf(digitOrder.get(5)));
        key6Button.setText("" + String.valueOf(digitOrder.get(6)));
        key7Button.setText("" + String.valueOf(digitOrder.get(7)));
        key8Button.setText("" + String.valueOf(digitOrder.get(8)));
        key9Button.setText("" + String.valueOf(digitOrder.get(9)));

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardWindow != null) {

                    // Clearing the permutation makes the next show draw a new random layout. The
                    // typed digits stay in input and in the caller's TextView until the next
                    // bindKeys.
                    keyboardWindow.dismiss();
                    keyboardWindow = null;
                    digitOrder.clear();
                    digitOrder = null;

                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last digit; with nothing typed, the press does nothing.
                int length = input.length();
                if (length > 0) {
                    input.delete(length - 1, length);
                    inputDisplay.setText(input);
                    passwordHintView.setText(input);
                }
            }
        });

        key0Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(0)));
            }

        });

        key1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(1)));
            }
        });

        key2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(2)));
            }
        });

        key3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(3)));
            }
        });

        key4Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(4)));
            }
        });

        key5Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(5)));
            }
        });

        key6Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(6)));
            }
        });

        key7Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(7)));
            }
        });

        key8Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(8)));
            }
        });

        key9Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit("" + String.valueOf(digitOrder.get(9)));
            }
        });
        keyboardView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                Logger.getInstance().log("pv.setOnKeyListener be used");
                if (keyCode == KeyEvent.KEYCODE_BACK && keyboardWindow != null) {
                    keyboardWindow.dismiss();
                    keyboardWindow = null;
                    digitOrder.clear();
                    digitOrder = null;

                }
                // Returning false leaves the event unconsumed. The keyboardWindow null check stops
                // a later Back event, such as the key-up, from dismissing again.
                return false;
            }

        });

    }

}
