/*
 * A ClearableEditText for user names whose getData returns the entered text with every space
 * character removed. Only the three-argument constructor calls init, which adds a text watcher
 * whose callbacks do nothing.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class UserNameEditText extends ClearableEditText {

	public UserNameEditText(Context context) {
		super(context);

	}
	
	public UserNameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserNameEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		init();
	}
	
	private int focus ;
	private boolean setted;
	public int changeStart;
	
	private void init() {
		this.addTextChangedListener(new NoOpTextWatcher(this));
	}

	/**
	 * replaceAll takes a regex. A single space matches only U+0020, so tabs and other whitespace
	 * remain. For example, "ab c d" becomes "abcd".
	 */
	public String getData(){
		return getText().toString().replaceAll(" ", "");
	}

	static class NoOpTextWatcher implements TextWatcher {
		final UserNameEditText editText;

		NoOpTextWatcher(UserNameEditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}
}
