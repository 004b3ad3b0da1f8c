/*
 * Checks the plug-in's input widgets in a bare Robolectric Activity: digit-grouping fields and
 * what their getData returns, the clearable name field, and MelnetecEditText's error colour and
 * Done handling. It also covers the MyKeyboardWindow and NumKeyBoard key pads, the six-digit code
 * fields, GridPasswordView, and the amount animation and full-height list. Keys are found by
 * resource name through ResourceHelper.getViewId and then clicked, so those ids must keep their
 * names. Soft keyboard state is read through ime(), and idle() or idleFor drain the main looper so
 * posted work and animations finish before each assertion.
 */
package com.melnetec.plugin.certification.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnetec.plugin.certification.R;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputControlsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Drains the main looper, so anything the views have posted to it has run before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Visibility of the soft keyboard is read from the shadow of the activity's
     * InputMethodManager, which records show and hide calls.
     */
    private ShadowInputMethodManager ime() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Test
    public void formattedFieldsGroupDigitsAndKeepTheCaret() {
        // Phone digits are grouped 3, then 4, then 4 with single spaces, and getData returns the
        // digits without the spaces.
        PhoneEditText phone = new PhoneEditText(activity);
        phone.setText("1381234");
        assertEquals("138 1234", phone.getText().toString());
        // Inserting 9 at index 3 makes the digits 13891234, regrouped as 138 9123 4. The caret
        // must land at 5, just after the 9 once the space before it is counted, not at the raw
        // index 4.
        phone.setSelection(3);
        phone.getText().insert(3, "9");
        assertEquals("138 9123 4", phone.getText().toString());
        assertEquals(5, phone.getSelectionStart());
        assertEquals("13891234", phone.getData());

        NumberEditText card = new NumberEditText(activity);
        // Card digits are grouped in fours with a shorter last group, so 19 digits show as
        // 4+4+4+4+3.
        card.setText("6222021234567890123");
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        assertEquals("6222021234567890123", card.getData());

        IDCardEditText id = new IDCardEditText(activity, null);
        // All 17 digits are kept, the lowercase letter is dropped, and X is accepted as the 18th
        // character.
        id.setText("11010119900307123");
        id.append("a");
        assertEquals("11010119900307123", id.getData());
        id.append("X");
        assertEquals("11010119900307123X", id.getData());
    }

    @Test
    public void clearableFieldShowsItsLogoAndClearButton() {
        UserNameEditText name = new UserNameEditText(activity);
        // The logo goes in the left compound drawable (index 0). The right one (index 2) is the
        // clear button and stays absent while the field is empty.
        name.setLogoDrawable(ResourceHelper.getDrawableId(activity, "vp_name_icon"));
        assertNotNull(name.getCompoundDrawables()[0]);
        assertNull(name.getCompoundDrawables()[2]);
        // getData drops the inner space, and the now non-empty text brings up the clear button.
        name.setText("张 三");
        assertEquals("张三", name.getData());
        assertNotNull(name.getCompoundDrawables()[2]);
        // Laid out 400 px wide, an ACTION_UP at x 395 falls at the right edge where the clear
        // button sits. It must empty the field and remove the button while keeping the logo.
        name.layout(0, 0, 400, 60);
        long now = SystemClock.uptimeMillis();
        name.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 30, 0));
        assertEquals("", name.getText().toString());
        assertNull(name.getCompoundDrawables()[2]);
        assertNotNull(name.getCompoundDrawables()[0]);
    }

    @Test
    public void melnetecEditTextHidesTheKeyboardOnDoneAndShowsErrors() {
        MelnetecEditText edit = new MelnetecEditText(activity);
        // The field becomes the content view, so it is attached to the activity when the soft
        // keyboard is shown for it below.
        activity.setContentView(edit);
        int normal = edit.getCurrentTextColor();
        // onError turns the text opaque red (0xffdd0000), and any later text change restores the
        // colour read before the error.
        edit.onError();
        assertEquals(0xffdd0000, edit.getCurrentTextColor());
        edit.setText("1");
        assertEquals(normal, edit.getCurrentTextColor());

        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
        assertTrue(ime().isSoftInputVisible());
        // The Done editor action must hide the soft keyboard that was just shown.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(ime().isSoftInputVisible());
    }

    @Test
    public void keyboardWindowTypesIntoItsField() throws Exception {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        MelnetecEditText first = new MelnetecEditText(activity);
        EditText second = new EditText(activity);
        MyKeyboardWindow keyboard = new MyKeyboardWindow(activity);
        root.addView(first);
        root.addView(second);
        root.addView(keyboard);
        // The keyboard shares the window with both fields, and idle() lets layout settle before
        // the input field is set and focused.
        activity.setContentView(root);
        idle();
        keyboard.setInputEditText(first);
        first.requestFocus();

        // Keys 1, 0 and 9 type 109, d deletes the 9, and x in the default mode adds nothing,
        // leaving 10.
        for (String key : new String[]{"1", "0", "9", "d", "x"}) {
            keyboard.findViewById(ResourceHelper.getViewId(activity, "vp_keyboard_" + key)).performClick();
        }
        assertEquals("10", first.getText().toString());

        // In character mode the x key types an uppercase X.
        keyboard.setXMode(MyKeyboardWindow.X_MODE_CHARACTER);
        keyboard.findViewById(ResourceHelper.getViewId(activity, "vp_keyboard_x")).performClick();
        assertEquals("10X", first.getText().toString());

        // In next mode the x key moves focus from first to the following field.
        keyboard.setXMode(MyKeyboardWindow.X_MODE_NEXT);
        keyboard.findViewById(ResourceHelper.getViewId(activity, "vp_keyboard_x")).performClick();
        assertTrue(second.isFocused());

        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(first, 0);
        // In done mode the x key hides the soft keyboard shown just before.
        keyboard.setXMode(MyKeyboardWindow.X_MODE_DONE);
        keyboard.findViewById(ResourceHelper.getViewId(activity, "vp_keyboard_x")).performClick();
        assertFalse(ime().isSoftInputVisible());

        // Clicking the keyboard's head layout hides the whole keyboard view.
        keyboard.findViewById(ResourceHelper.getViewId(activity, "keyboard_head_layout")).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void gridPasswordViewTakesDigitsAndDeletesFromTheKeyboard() {
        GridPasswordView code = new GridPasswordView(activity);
        MyKeyboardWindow keyboard = new MyKeyboardWindow(activity);
        // The keyboard is never attached to a window; key clicks alone drive the grid.
        code.setKeyboard(keyboard);
        StringBuilder changes = new StringBuilder();
        code.setOnPasswordChangedListener(psw -> changes.append(psw).append(','));
        // Six digits fill the grid, the 7 is ignored, and d removes the last digit, so the
        // password ends as 12345.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "d"}) {
            keyboard.findViewById(ResourceHelper.getViewId(activity, "vp_keyboard_" + key)).performClick();
        }
        assertEquals("12345", code.getPassWord());
        // The listener gets the whole password after each accepted change: six additions and one
        // deletion make seven calls, and the ignored 7 makes none.
        assertEquals("1,12,123,1234,12345,123456,12345,", changes.toString());
        code.clearPassword();
        assertEquals("", code.getPassWord());
    }

    @Test
    public void sixDigitFieldsKeepTheDigitsTyped() {
        // One field is built in code and one from attributes with a "*" password transformation,
        // and both must behave the same. The second is stored as the first type, so it is a
        // subclass of it.
        SixPasswdDialogEditText fromCode = new SixPasswdDialogEditText(activity);
        SixPasswdFullScreenEditText fromLayout = new SixPasswdFullScreenEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.passwordTransformation, "*").build());
        for (SixPasswdDialogEditText field : new SixPasswdDialogEditText[]{fromCode, fromLayout}) {
            int[] changes = {0};
            field.setOnPasswdInputListener(() -> changes[0]++);
            // Seven digits are appended, but only the first six are kept in the input text. The
            // visible text stays empty, and the listener fires once per kept digit.
            for (int i = 0; i < 7; i++) {
                field.append(String.valueOf(i));
            }
            assertEquals("012345", field.getInputText());
            assertEquals("", field.getText().toString());
            assertEquals(6, changes[0]);
            // A delete key press removes the last kept digit and counts as one more change.
            field.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            assertEquals("01234", field.getInputText());
            assertEquals(7, changes[0]);
        }
    }

    @Test
    public void numKeyBoardAppendsUpToItsLimitAndDeletes() {
        // Each pass builds a fresh field and board, first without the X key and then with it.
        for (boolean needX : new boolean[]{false, true}) {
            EditText edit = new EditText(activity);
            NumKeyBoard board = new NumKeyBoard(activity, 600, 400, needX, edit);
            View one = board.getContentView().findViewById(ResourceHelper.getViewId(activity, "n_num_0"));
            // Thirty presses of the 0 key stop at the board's limit: 6 characters without X and 23
            // with it.
            for (int i = 0; i < 30; i++) {
                one.performClick();
            }
            idle();
            assertEquals(needX ? 23 : 6, edit.length());
            View del = board.getContentView().findViewById(ResourceHelper.getViewId(activity, "actionDel"));
            del.performClick();
            idle();
            assertEquals(needX ? 22 : 5, edit.length());
            // A long press on delete clears the field. The X key then yields X when the X key is
            // enabled, and an empty field when it is not.
            del.performLongClick();
            board.getContentView().findViewById(ResourceHelper.getViewId(activity, "n_char_X")).performClick();
            idle();
            assertEquals(needX ? "X" : "", edit.getText().toString());
        }
    }

    @Test
    public void scrollingTextEndsOnTheAmountAndListShowsAllRows() {
        ScrollingTextView amount = new ScrollingTextView(activity);
        // The text starts at 740.70, which is 0.6 × 1234.5. After two seconds of idling it settles
        // on the target, shown with two decimals.
        amount.startDisplay(1234.5);
        assertEquals("740.70", amount.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1234.50", amount.getText().toString());

        NoScrollListView list = new NoScrollListView(activity, null);
        String[] rows = new String[30];
        java.util.Arrays.fill(rows, "中国工商银行");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Although the height spec is AT_MOST 100 px, the list must measure tall enough for all 30
        // rows, each row measured at the same 400 px width.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(list.getMeasuredHeight() >= 30 * row.getMeasuredHeight());
    }
}
