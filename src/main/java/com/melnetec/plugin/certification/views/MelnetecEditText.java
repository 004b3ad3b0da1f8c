/*
 * An EditText that draws its own bottom rule when it has no background, and shows an error state
 * by turning its text red. The rule is thick and black while focused, and thin and gray otherwise.
 * Each constructor runs init, which saves the starting text color so clearError can restore it.
 * init also hides the soft keyboard on the Done action or the Enter key, and clears the error on
 * every text change.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class MelnetecEditText extends EditText {

	public MelnetecEditText(Context context) {
		super(context);
		init(context);
	}
	
	public MelnetecEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MelnetecEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}



	/**
	 * Captured once in init. clearError always restores this value, so a color set later with
	 * setTextColor is replaced by the next edit.
	 */
	int textColor;

	private Paint mPaint;
	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		this.setOnEditorActionListener(new HideKeyboardOnDone(this));


		textColor = getCurrentTextColor();
		this.addTextChangedListener(new ClearErrorOnEdit(this));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rule is drawn only when no background drawable is set. It sits at y = height - 1, so
		// it falls on the last pixel row inside the view.
		if(getBackground() == null){
			if(isFocused()){
				mPaint.setColor(Color.BLACK);
				mPaint.setStrokeWidth(3);
				canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
			}else {
				mPaint.setColor(Color.GRAY);
				mPaint.setStrokeWidth(1);
				canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
			}
		}
		
	}


	public void onError() {
		// Opaque red (alpha 0xff). Any edit calls clearError through ClearErrorOnEdit, so the red
		// lasts only until the user types.
		setTextColor(0xffdd0000);
	}

	public void clearError() {
		setTextColor(textColor);
	}

	static class HideKeyboardOnDone implements TextView.OnEditorActionListener {
		final MelnetecEditText editText;

		HideKeyboardOnDone(MelnetecEditText editText) {
			this.editText = editText;
		}

		@Override
		public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
			// A hardware Enter key is treated as the Done action, so both paths hide the keyboard.
			if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				i = EditorInfo.IME_ACTION_DONE;
			}
			if (i == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager)
						editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	}

	static class ClearErrorOnEdit implements TextWatcher {
		final MelnetecEditText editText;

		ClearErrorOnEdit(MelnetecEditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			this.editText.clearError();
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}
}
