/*
 * Text field that regroups its content into blocks of four separated by spaces after every change,
 * keeping the cursor at the same place relative to the non-space characters. onTextChanged strips
 * the spaces and rebuilds the grouped string. If that differs from the current text, it sets the
 * setted flag and calls setText. The onTextChanged call caused by that setText then only clears
 * the flag. getData returns the text without spaces.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

public class NumberEditText extends ClearableEditText {

	/**
	 * True only between this class's own setText and the nested onTextChanged it triggers.
	 */
	private boolean setted = false;
	/**
	 * Cursor position just after the inserted text, measured in the text before regrouping.
	 */
	private int focus;
	public int changeStart;

	public NumberEditText(final Context context) {
		super(context);
	}

	public NumberEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		String data = getText().toString();

		// Only at RIGHT is empty text switched to LEFT and non-empty text to RIGHT.
		if (getGravity() == Gravity.RIGHT) {
			if (data == null || data.length() <= 0) {
				setGravity(Gravity.LEFT);
			} else {
				setGravity(Gravity.RIGHT);
			}
		}

		if (!setted) {
			changeStart = start;
			// The end of the changed range is taken as the cursor position.
			focus = changeStart + lengthAfter;

			final int len = data.length();
			if (len > 0) {
				String tem = "";
				int offest1 = 0;
				// offest1 counts the spaces in front of the cursor before regrouping.
				if (focus <= len) {
					tem = data.substring(0, focus);
					String tem1 = tem.replaceAll(" ", "");
					offest1 = tem.length() - tem1.length();
				}

				data = data.replaceAll(" ", "");
				// 每4位数字插入一个空格
				StringBuffer temp = new StringBuffer();
				int i = 0;
				// "123456789" becomes "1234 5678 9". Exactly eight digits give "1234 5678" with no
				// trailing space, because the loop stops once i+4 is not less than the length.
				for (i = 0; i + 4 < data.length(); i = i + 4) {
					temp.append(data.substring(i, i + 4));
					temp.append(" ");
				}
				temp.append(data.substring(i));
				String onceFormat = temp.toString();
				// When the text is already grouped, nothing is set, which also ends the chain of
				// changes.
				if (!onceFormat.equals(getText().toString())) {
					setted = true;
					setText(onceFormat);
					int offest2 = 0;
					if (focus <= onceFormat.length()) {
						tem = onceFormat.substring(0, focus);
						String tem1 = tem.replaceAll(" ", "");
						offest2 = tem.length() - tem1.length();
					} else {
						tem = onceFormat;
						String tem1 = tem.replaceAll(" ", "");
						offest2 = tem.length() - tem1.length();
					}
					// Shifts the cursor by the change in spaces before it. Typing 9 at the end of
					// "1234 5678" gives focus 10 and offest1 1. The new text "1234 5678 9" has 2
					// spaces in its first 10 characters, so the cursor goes to 11, the end.
					int index = focus + offest2 - offest1;
					setSelection(index);
				}
			}

		} else {
			setted = false;
		}
	}
	
	/**
	 * Removes every space, giving only the entered characters.
	 */
	public String getData(){
        String data = getText().toString().replaceAll(" ", "");
        return data;
    }
}
