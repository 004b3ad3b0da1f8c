/*
 * A toast-like, non-cancelable dialog with an icon and a line of text that closes itself two
 * seconds after show() and then notifies an optional listener. show posts a delayed empty message
 * to the Handler. When the message arrives, the Handler dismisses the dialog and calls
 * mListener.onDismiss if a listener was given. Both constructors store the listener before init
 * inflates the layout and finds the icon and text views.
 */
package com.melnetec.plugin.certification.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.plugin.certification.utils.ResourceHelper;

public class UcfNotifyDialog extends Dialog {

	private ImageView mIcon;
	protected TextView mContent;
	
	/**
	 * Bound to the Looper of the thread that builds the dialog. Any message dismisses it, and a
	 * null listener is skipped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UcfNotifyDialog.this.dismiss();
			if(mListener != null) {
				mListener.onDismiss();
			}
		}
	};
	
	protected View mView;
	
	public UcfNotifyDialog(Context context, onDismissListener listener) {
		super(context, ResourceHelper.getStyleId(context, "vp_notify_dialog"));
		this.mListener = listener;
		init(context);
	}
	
	public UcfNotifyDialog(Context context, int theme, onDismissListener listener) {
		super(context, theme);
		this.mListener = listener;
		init(context);
	}
	
	public interface onDismissListener {
		public void onDismiss();
	}
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mView = inflater.inflate(ResourceHelper.getLayoutId(context, "vp_ucf_notify_dialog"), null);
		setContentView(mView);
		
		mContent = (TextView) mView.findViewById(ResourceHelper.getViewId(context, "content"));
		mIcon = (ImageView) mView.findViewById(ResourceHelper.getViewId(context, "icon"));
		
		setCancelable(false);
	}
	
	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}
    
    public void setText(String text) {
    	mContent.setText(text);
    }
    
    public void setIconVisible(boolean visible) {
    	mIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setTextVisible(boolean visible) {
    	mContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    onDismissListener mListener;
    
    @Override
	public void show() {
    	super.show();
    	// Each call posts another message after 2 * 1000 ms, so showing the dialog twice queues
    	// two dismissals.
    	mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
	}
}
