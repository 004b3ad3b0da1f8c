/*
 * TextView that animates a number by counting up to it. startDisplay shows 60% of the value and
 * posts a message. The handler then raises the shown number over 29 steps about 33 ms apart, and
 * finally shows the exact formatted value.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class ScrollingTextView extends TextView{
	private static final long PERIOD_SECOND = 1000l;

	/**
	 * 共跳动的次数
	 */
	private static final int CHANGE_TIMES = 30;
	
	/**
	 * 起始值
	 */
	float startNum;
	
	int currentTime = 0;
	
	String originText;


	public ScrollingTextView(Context context) {
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
     * 开始动画
     */
	public void startDisplay(double fre) {
	    // The final text uses the default locale's number format, but the parse below uses
	    // Locale.US so that "%.2f" always has a '.' that parseFloat accepts; if parsing fails, the
	    // count starts from 0.
	    originText = String.format("%.2f", fre);
	    currentTime = 0;
	    
	    float changePartNum = 0.0F;
		try {
			changePartNum = Float.parseFloat(String.format(Locale.US, "%.2f", fre));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.startNum = changePartNum * 0.6F;
		
		this.setText(String.format("%.2f", this.startNum));		
		this.invalidate();
		
		myHandler.sendEmptyMessage(0);
    }
		
	
    private Handler myHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {	    	    	
			if (currentTime < CHANGE_TIMES-1) {
		    	// Grows linearly toward startNum × 5/3, which is the original value. For 100: the
		    	// count starts at 60.00, the first step shows 61.33, the 29th shows about 98.67,
		    	// and then the text becomes "100.00".
		    	float currentNum = startNum + startNum * 2.0F / 3 * (currentTime + 1) / CHANGE_TIMES;
				setText(String.format("%.2f", currentNum));
				invalidate();
				
				currentTime++;
				
				// 1000 / 30 in long arithmetic gives a 33 ms step.
				sendMessageDelayed(Message.obtain(this, 0), PERIOD_SECOND / CHANGE_TIMES);
			} else {
				setText(originText);
				invalidate();
			}
	    }
    };
}
