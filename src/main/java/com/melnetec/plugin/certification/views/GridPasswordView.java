/*
 * Lays out a zero-width input field followed by N equal-weight cells. N defaults to 6 unless the
 * passwordLength attribute is set. On every change, afterTextChanged mirrors the field's text into
 * the cells and then notifies the listener. getPassWord, setPassword and clearPassword all act on
 * that one field, so the field's text is the only stored state. Visibility and the transformation
 * character affect only how the cells render.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.utils.ResourceHelper;

/**
 * Code or password entry shown as one cell per character. The characters are typed into a hidden
 * ImeDelBugFixedEditText, by the system keyboard or by the MyKeyboardWindow given to setKeyboard.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    public interface OnPasswordChangedListener {
        void onChanged(String psw);
    }

    private final ImeDelBugFixedEditText mInputView;
    private final TextView[] mCells;
    private String mTransformation = "\u25cf";
    private boolean mVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read only when both attrs and the styleable array exist; built in code,
        // the view gets 6 cells and the default transformation.
        int length = 6;
        int[] styleable = ResourceHelper.getStyleableIntArray(context, "gridPasswordView");
        if (attrs != null && styleable != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, styleable);
            length = a.getInt(ResourceHelper.getStyleableId(context, "gridPasswordView_passwordLength"), length);
            String transformation = a.getString(ResourceHelper.getStyleableId(context, "gridPasswordView_passwordTransformation"));
            if (transformation != null) {
                mTransformation = transformation;
            }
            a.recycle();
        }

        mInputView = new ImeDelBugFixedEditText(context);
        // Caps the text at the cell count; the filter also applies to setText, so
        // setPassword("12345678") on 6 cells keeps "123456".
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        mInputView.setInputType(PasswordType.NUMBER.inputType);
        // Focus does not raise the system keyboard; input comes from setKeyboard or a key
        // listener.
        mInputView.setShowSoftInputOnFocus(false);
        mInputView.setDelKeyEventListener(new OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                // Removes the last character regardless of the cursor position, and does nothing
                // on empty text.
                Editable text = mInputView.getText();
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            }
        });
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cells are refreshed before the listener runs, so the listener sees a
                // consistent display.
                showCells();
                if (mListener != null) {
                    mListener.onChanged(s.toString());
                }
            }
        });
        mInputView.setVisibility(INVISIBLE);
        addView(mInputView, new LayoutParams(0, LayoutParams.MATCH_PARENT));

        mCells = new TextView[length];
        for (int i = 0; i < length; i++) {
            mCells[i] = new TextView(context);
            mCells[i].setGravity(Gravity.CENTER);
            mCells[i].setTextColor(Color.BLACK);
            mCells[i].setTextSize(20);
            mCells[i].setBackgroundColor(0xffe5e5e5);
            // Weight 1 with zero width gives every cell an equal share of the row, with 2-pixel
            // margins on each side.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(2, 0, 2, 0);
            addView(mCells[i], lp);
        }
    }

    private void showCells() {
        String text = getPassWord();
        for (int i = 0; i < mCells.length; i++) {
            // With text "12" on 6 cells, the hidden state gives the transformation in cells 0 and
            // 1 and empty cells after that. The visible state gives "1" and "2" in those cells.
            mCells[i].setText(i >= text.length() ? "" : mVisible ? text.substring(i, i + 1) : mTransformation);
        }
    }

    /** The keyboard types into this view's input field. */
    public void setKeyboard(MyKeyboardWindow keyboard) {
        keyboard.setInputEditText(mInputView);
    }

    @Override
    public void clearPassword() {
        mInputView.setText("");
    }

    @Override
    public void setPassword(String text) {
        // setText fires the watcher, updating cells and listener; the cursor is then moved to the
        // end.
        mInputView.setText(text);
        mInputView.setSelection(mInputView.length());
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mVisible = visible;
        showCells();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mVisible);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // Only the hidden field's input type changes; the constructor starts it as NUMBER.
        mInputView.setInputType(passwordType.inputType);
    }

    @Override
    public String getPassWord() {
        return mInputView.getText().toString();
    }
}
