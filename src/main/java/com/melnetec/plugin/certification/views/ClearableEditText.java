/*
 * Keeps the compound drawables in step with the text. The logo always sits on the left, and the
 * clear icon sits on the right only while the length is above zero. updateDrawables runs after
 * init, after each logo change and on every text change.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.melnetec.plugin.certification.utils.ResourceHelper;

/**
 * EditText with a logo on the left and, while it holds text, a clear button on the right that
 * empties it.
 */
public class ClearableEditText extends EditText {

    private Drawable mLogo;
    private Drawable mClear;

    public ClearableEditText(final Context context) {
        super(context);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mClear = getResources().getDrawable(ResourceHelper.getDrawableId(getContext(), "vp_edit_clear"));
        updateDrawables();
    }

    public void setLogoDrawable(int resId) {
        // Replaces the logo and redraws at once, keeping the clear icon's current state.
        mLogo = getResources().getDrawable(resId);
        updateDrawables();
    }

    private void updateDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(mLogo, null, length() > 0 ? mClear : null, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called by the TextView constructor too, before init has run.
        if (mClear != null) {
            updateDrawables();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked, in a strip as wide as the clear icon inside the right
        // padding. With width 600, padding 20 and a 40-pixel icon, x ≥ 540 clears the field.
        // Returning true keeps the release from the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
