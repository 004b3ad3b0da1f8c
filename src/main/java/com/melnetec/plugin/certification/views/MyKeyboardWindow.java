/*
 * On-screen keypad with ten digits, a multi-purpose X key and a delete key, which feeds key events
 * into the EditText attached with setInputEditText. init inflates the layout by resource name
 * through ResourceHelper, collects the buttons and gives them one shared click listener. That
 * listener tells keys apart by comparing view ids resolved again by name. What the X key does
 * depends on mXMode: type a capital X, move focus to the next EditText, or send an editor-action
 * Enter. setInputEditText derives the mode from the field's IME options, and setXMode sets it
 * directly.
 */
package com.melnetec.plugin.certification.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melnetec.plugin.certification.utils.ResourceHelper;

public class MyKeyboardWindow extends LinearLayout {
    /**
     * Modes for the X key, held in mXMode. setXMode turns any other value into X_MODE_NONE.
     */
    public static final int X_MODE_NONE = 0; // 无
    public static final int X_MODE_CHARACTER = 1; // 字母
    public static final int X_MODE_NEXT = 2; // 下一项
    public static final int X_MODE_DONE = 3; // 完成
    View          wholeView;
    /**
     * Target of all key events. It is null until setInputEditText succeeds, and clicks do nothing
     * while it is null.
     */
    EditText      mInputEditText;
    /**
     * Application context, used for every ResourceHelper id lookup.
     */
    Context       mContext;

    /**
     * Starts as DONE until setInputEditText or setXMode changes it.
     */
    int           mXMode = X_MODE_DONE;

    private Button mKey1, mKey2, mKey3, mKey4, mKey5, mKey6, mKey7, mKey8,
                                                            mKey9, mKeyX, mKey0;
    private ImageButton mKeyD;

    /**
     * 构造方法
     * @param context
     * @param attrs
     */
    public MyKeyboardWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造方法
     * @param context
     */
    public MyKeyboardWindow(Context context) {
        super(context);
        init(context);
    }

    /**
     * 设置虚拟键盘窗口
     * @param wholeView
     */
    public void setView(View wholeView) {
        this.wholeView = wholeView;
    }

    /**
     * 初始化button按键
     * @param context
     */
    private void init(Context context) {
        // Inflation uses the context that was passed in, while resource lookups use the
        // application context.
        mContext = context.getApplicationContext();

        // With attachToRoot true, the layout is added to this LinearLayout and the returned view
        // is this keypad itself.
        View view = LayoutInflater.from(context)
                .inflate(ResourceHelper.getLayoutId(mContext, "vp_keyboard"),
                        this, true);

        // Each lookup must resolve to a Button, or an ImageButton for delete. A missing id gives a
        // null that fails when its listener is set below.
        mKey1 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_1"));
        mKey2 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_2"));
        mKey3 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_3"));
        mKey4 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_4"));
        mKey5 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_5"));
        mKey6 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_6"));
        mKey7 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_7"));
        mKey8 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_8"));
        mKey9 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_9"));
        mKeyX = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_x"));
        mKey0 = (Button) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_0"));
        mKeyD = (ImageButton) view.findViewById(ResourceHelper.getViewId(mContext,
                "vp_keyboard_d"));

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInputEditText == null) {
                    return;
                }

                // Ids are resolved by name again on every click, not cached.
                if (v.getId() == ResourceHelper.getViewId(mContext,
                        "vp_keyboard_x")) {
                    // X_MODE_NONE matches no case and falls to default, so the X key then does
                    // nothing.
                    switch (mXMode) {
                    case X_MODE_CHARACTER:
                        // KEYCODE_X is sent while shift is down, and carries the shift state
                        // itself so the field receives a capital X; the shift key-up follows.
                        mInputEditText.dispatchKeyEvent(new KeyEvent(
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
                        mInputEditText.dispatchKeyEvent(new KeyEvent(0, 0,
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 0, KeyEvent.META_SHIFT_ON));
                        mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_SHIFT_LEFT));
                        break;

                    case X_MODE_NEXT:
                        // Walks downward through focus search, skipping views that are not
                        // EditText. If none is found, focus stays where it was.
                        View cv = mInputEditText.focusSearch(View.FOCUS_DOWN);
                        while (cv != null && !(cv instanceof EditText)) {
                            cv = cv.focusSearch(View.FOCUS_DOWN);
                        }
                        if (cv != null) {
                            cv.requestFocus();
                        }
                        break;
                    case X_MODE_DONE:
                        // Sends only a key-down, with FLAG_EDITOR_ACTION, and no key-up. The
                        // missing break then lands on default, which just breaks.
                        mInputEditText
                                .dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0,
                                        KeyEvent.FLAG_EDITOR_ACTION));

                    default:
                        break;
                    }
                } else {
                    // An unmatched id keeps KEYCODE_UNKNOWN.
                    int keyCode = KeyEvent.KEYCODE_UNKNOWN;
                    // Maps the clicked id to a digit key code, with the first matching name
                    // winning.
                    if (v.getId() == ResourceHelper.getViewId(mContext,
                            "vp_keyboard_1")) {
                        keyCode = KeyEvent.KEYCODE_1;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                            "vp_keyboard_2")) {
                        keyCode = KeyEvent.KEYCODE_2;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_3")) {
                        keyCode = KeyEvent.KEYCODE_3;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_4")) {
                        keyCode = KeyEvent.KEYCODE_4;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_5")) {
                        keyCode = KeyEvent.KEYCODE_5;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_6")) {
                        keyCode = KeyEvent.KEYCODE_6;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_7")) {
                        keyCode = KeyEvent.KEYCODE_7;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_8")) {
                        keyCode = KeyEvent.KEYCODE_8;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_9")) {
                        keyCode = KeyEvent.KEYCODE_9;
                    } else if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_0")) {
                        keyCode = KeyEvent.KEYCODE_0;
                    }

                    // Delete goes through the field's own listener when the field is an
                    // ImeDelBugFixedEditText. Otherwise a DEL down/up pair is dispatched.
                    if (v.getId() == ResourceHelper.getViewId(mContext,
                                    "vp_keyboard_d")) {
                        if (mInputEditText instanceof ImeDelBugFixedEditText) {
                            ((ImeDelBugFixedEditText) mInputEditText).delete();
                        } else {
                            mInputEditText.dispatchKeyEvent(new KeyEvent(
                                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                    KeyEvent.KEYCODE_DEL));
                        }

                    } else {
                        // A digit is sent as a key-down followed by a key-up on the same code.
                        mInputEditText.dispatchKeyEvent(new KeyEvent(
                                KeyEvent.ACTION_DOWN, keyCode));
                        mInputEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                keyCode));
                    }

                }
            }

        };

        // All twelve keys share the one listener above.
        mKey1.setOnClickListener(listener);
        mKey2.setOnClickListener(listener);
        mKey3.setOnClickListener(listener);
        mKey4.setOnClickListener(listener);
        mKey5.setOnClickListener(listener);
        mKey6.setOnClickListener(listener);
        mKey7.setOnClickListener(listener);
        mKey8.setOnClickListener(listener);
        mKey9.setOnClickListener(listener);
        mKeyX.setOnClickListener(listener);
        mKey0.setOnClickListener(listener);
        mKeyD.setOnClickListener(listener);

        // Tapping the header strip hides the keypad and then the system keyboard.
        view.findViewById(
                ResourceHelper.getViewId(mContext, "keyboard_head_layout"))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keypad is hidden immediately. The worker thread only posts back to
                        // the UI thread, where KeyboardUtil.hideSystemKeyBoard is called with the
                        // field. The cast requires the field's context to be an Activity.
                        setVisibility(View.GONE);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mInputEditText != null) {
                                    ((Activity) mInputEditText.getContext())
                                            .runOnUiThread(new Runnable() {
                                                public void run() {
                                                    KeyboardUtil
                                                            .hideSystemKeyBoard(mInputEditText
                                                                    .getContext(),
                                                                    mInputEditText);
                                                }
                                            });
                                }
                            }
                        });
                        thread.start();
                    }
                });

    }

    /**
     * 设置软键盘需要输入的控件
     * @param editText
     */
    public void setInputEditText(EditText editText) {
        // A null argument is ignored and the previous target is kept.
        if (editText == null) {
            return;
        }

        this.mInputEditText = editText;
        // getImeOptions returns the whole options value, so only an exact NONE, NEXT or DONE
        // matches. For example, DONE combined with an extra flag falls to default, which leaves
        // mXMode and the key text as they were.
        int imeMode = this.mInputEditText.getImeOptions();
        final CharSequence label = this.mInputEditText.getImeActionLabel();
        // A non-empty action label wins over the default text for every mode. The defaults below
        // apply only when there is no label.
        if (!TextUtils.isEmpty(label)) {
            mKeyX.setText(label);
        }

        switch (imeMode) {
        case EditorInfo.IME_ACTION_NONE:
            mXMode = X_MODE_NONE;
            if (TextUtils.isEmpty(label)) {
                mKeyX.setText("");
            }

            // All three matched modes use the same bottom drawable.
            mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "vp_key_btn_bottom"));
            break;
        case EditorInfo.IME_ACTION_NEXT:
            mXMode = X_MODE_NEXT;
            if (TextUtils.isEmpty(label)) {
                mKeyX.setText("下一项");
            }
            mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "vp_key_btn_bottom"));
            break;
        case EditorInfo.IME_ACTION_DONE:
            mXMode = X_MODE_DONE;
            if (TextUtils.isEmpty(label)) {
                mKeyX.setText("完成");
            }
            mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "vp_key_btn_bottom"));
            break;
        default:
            break;
        }
    }

    /**
     * 设置键盘显示的键位名称
     * @param mode 键盘名称模式
     */
    public void setXMode(int mode) {
        mXMode = mode;
        // The bottom drawable is set first. NONE and unknown modes then replace it with a
        // different one.
        mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                "vp_key_btn_bottom"));
        switch (mode) {
        case X_MODE_NONE:
            mKeyX.setText("");
            mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "vp_keyitem_bottom"));
            break;
        // Only setXMode can select the capital-X mode, because setInputEditText never maps to it.
        case X_MODE_CHARACTER:
            mKeyX.setText("字母X");
            break;
        case X_MODE_NEXT:
            mKeyX.setText("下一项");
            break;
        case X_MODE_DONE:
            mKeyX.setText("完成");
            break;
        // An unknown mode becomes NONE, but the key keeps its previous text.
        default:
            mXMode = X_MODE_NONE;
            mKeyX.setBackgroundResource(ResourceHelper.getDrawableId(mContext,
                    "vp_keyitem_bottom"));
            break;
        }
    }

    /**
     * 对不是EditText的View隐藏键盘花，为这些View设置点击事件
     * @param views {@link View}
     */
    public void setHideKeyboardView(View[] views) {
        // Each view gets a new click listener that hides the keypad, replacing any listener it had
        // before.
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                }
            });
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideKeyboard() {
        // Hides only this view. Unlike the header tap, it does not touch the system keyboard.
        setVisibility(GONE);
    }
}
