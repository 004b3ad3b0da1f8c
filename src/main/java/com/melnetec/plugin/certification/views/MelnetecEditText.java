package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that hides the keyboard on Done or Enter and shows an error text color until the next
 * edit.
 */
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



	int textColor;

	private Paint mPaint;
	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
                this.setOnEditorActionListener(new MelnetecEditText$1(this));


		// Captured once, after super has applied XML attributes, as the color clearError restores.
		textColor = getCurrentTextColor();
		this.addTextChangedListener(new MelnetecEditText$2(this));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws its own bottom line only when no background is set: black 3 px when focused, gray
		// 1 px otherwise.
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


	/**
	 * Fixed opaque ARGB color; reverted by the next text change.
	 */
	public void onError() {
		setTextColor(0xffdd0000);
	}

	public void clearError() {
		setTextColor(textColor);
	}
}
