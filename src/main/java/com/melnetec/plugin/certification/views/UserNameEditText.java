package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * getData returns the text with every space removed, e.g. "ab cd" becomes "abcd".
 */
public class UserNameEditText extends ClearableEditText {

	public UserNameEditText(Context context) {
		super(context);

	}
	
	public UserNameEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserNameEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		// Only this constructor registers the watcher.
		init();
	}
	
	private int focus ;
	private boolean setted;
	public int changeStart;
	
	private void init() {
		this.addTextChangedListener(new UserNameEditText$1(this));
	}

	public String getData(){
		return getText().toString().replaceAll(" ", "");
	}

}
