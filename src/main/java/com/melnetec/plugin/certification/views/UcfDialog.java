/*
 * A non-cancelable dialog with a title, message text, an optional image and confirm/cancel
 * buttons, built from a layout whose views are looked up by name through ResourceHelper. init must
 * run before any setter, because every setter writes into the views it finds. With buttonVisible
 * true, the cancel button and its divider are hidden, confirm just dismisses, and the search key
 * is swallowed. setStyleText appends a colored, clickable run to the message that either opens the
 * dialer or starts WebAppActivity with a title and URL.
 */
package com.melnetec.plugin.certification.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.activity.WebAppActivity;
import com.melnetec.plugin.certification.utils.ResourceHelper;

public class UcfDialog extends Dialog {

	private TextView mTitle;
	private LinearLayout mTitleLayout;
	private TextView mContent;
	private ImageView mTitleImg;
	private ImageView mContentImg;
	private TextView mCancelBtn;
	private TextView mConfirmBtn;
	Context mContext;

	public UcfDialog(Context context,boolean buttonVisible,String title,String content,View.OnClickListener positiveOnClickListener,
                     View.OnClickListener negativeOnClickListener) {
		super(context);
		init(context, buttonVisible);		
		setTitleText(title);
		setContent(content);
		// These run after init, so they replace the DismissOnClick listener that init sets on
		// confirm when buttonVisible is true.
		mConfirmBtn.setOnClickListener(positiveOnClickListener);
		mCancelBtn.setOnClickListener(negativeOnClickListener);
	}
	
	public UcfDialog(Context context, int defStyle, boolean buttonVisible) {
		super(context, defStyle);
		init(context, buttonVisible);
	}
	
	protected void init(Context context, boolean buttonVisible) {
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(ResourceHelper.getLayoutId(mContext,"vp_ucf_dialog"), null);  
	    setContentView(mView);
	    
	    mTitle = (TextView)mView.findViewById(ResourceHelper.getViewId(mContext,"title_text"));
	    mTitleLayout = (LinearLayout)mView.findViewById(ResourceHelper.getViewId(mContext,"title_layout"));
	    mContent = (TextView)mView.findViewById(ResourceHelper.getViewId(mContext,"content_text"));
	    mTitleImg = (ImageView)mView.findViewById(ResourceHelper.getViewId(mContext,"title_icon"));
		// Looked up on the dialog rather than on mView. This works because setContentView has
		// already attached mView to the window.
		mContentImg = (ImageView) findViewById(ResourceHelper.getViewId(mContext,"content_img"));
	    mConfirmBtn = (TextView)mView.findViewById(ResourceHelper.getViewId(mContext,"confirm"));
	    mCancelBtn = (TextView)mView.findViewById(ResourceHelper.getViewId(mContext,"cancel"));
	    
	    // the flag hides the cancel button and makes confirm simply close the dialog
	    if(buttonVisible) {
	    	mView.findViewById(ResourceHelper.getViewId(mContext,"button_divider")).setVisibility(View.GONE);
			mView.findViewById(ResourceHelper.getViewId(mContext,"cancel")).setVisibility(View.GONE);
			mConfirmBtn.setOnClickListener(new DismissOnClick(this));
	    }
	    // Same flag as above: the search key is swallowed only in the single-button form.
	    if(buttonVisible){
	    	setOnKeyListener(new SearchKeyConsumer(this));
	    }
		// The back key does not close the dialog, so a button listener or a direct dismiss() call
		// has to close it.
		setCancelable(false);
	}
	
	public void setTitleText(String title){
		mTitle.setText(title);
	}
	
	public void setTitleIcon(int resId){
		mTitleImg.setImageResource(resId);
	}
	
	public void setTitleIconVisible(boolean visible){
		// GONE removes the icon's space from the layout, unlike INVISIBLE.
		mTitleImg.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTitleVisible(boolean visible){
		mTitleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTitleLayout.invalidate();
	}
	
    public void setContent(String content){
		mContent.setText(content);
	}

	public void setImageView(int resId) {
		// The resource is applied as the view's background, not its image source, and the view is
		// then made visible.
		mContentImg.setBackgroundResource(resId);
		mContentImg.setVisibility(View.VISIBLE) ;
	}

	public void setContentLeft(){
		mContent.setGravity(Gravity.LEFT);
	}
	
	public void setConfirmBtn(String text,
                              View.OnClickListener positiveOnClickListener) {
		mConfirmBtn.setText(text);
		mConfirmBtn.setOnClickListener(positiveOnClickListener);
	}
	
	public void setCancelBtn(String text,
			                 View.OnClickListener negativeOnClickListener) {
		mCancelBtn.setText(text);
		mCancelBtn.setOnClickListener(negativeOnClickListener);
	}

	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	//设置点击文本属性
	public void setStyleText(String text,boolean dial,final String url,final String title){
		// The appended run starts at the current message length. For example, message "Call " (5
		// chars) plus text "help" gives "Call help", and the spans cover 5..9, which is only the
		// added part.
		String beginText = mContent.getText().toString() + text;
	
		SpannableStringBuilder ssb = new SpannableStringBuilder(beginText);//ssb为最终结果  
		ForegroundColorSpan mUrlSpan = new ForegroundColorSpan(Color.rgb(0xff, 0x72, 0x43));
		// With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the span's end also takes the
		// color and the click handling.
		ssb.setSpan(mUrlSpan, mContent.getText().length(), beginText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		/** 
		 * 实现文本字符串可点击 
		 * */  
		ssb.setSpan(new StyleTextSpan(this, dial, text, title, url), mContent.getText().length(), beginText.length(),  
		  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		// LinkMovementMethod routes taps to the ClickableSpan. Without it the run would be colored
		// but not clickable.
		mContent.setMovementMethod(LinkMovementMethod.getInstance());  
		mContent.setText(ssb); 
	}

	static class DismissOnClick implements View.OnClickListener {
		final UcfDialog dialog;

		DismissOnClick(UcfDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	static class SearchKeyConsumer implements DialogInterface.OnKeyListener {
		final UcfDialog dialog;

		SearchKeyConsumer(UcfDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
			// Consumes only the first SEARCH press (repeat count 0). Repeats and all other keys
			// return false and get default handling.
			if (i == KeyEvent.KEYCODE_SEARCH && 0 == keyEvent.getRepeatCount())//屏蔽search键
			{
				return true;
			}
			return false;
		}
	}

	static class StyleTextSpan
	extends ClickableSpan
	{
		final boolean dial;
		final String phone;
		final String title;
		final String url;
		final UcfDialog dialog;

		StyleTextSpan(UcfDialog ucfDialog, boolean dial, String phone, String title, String url) {
			this.dialog = ucfDialog;
			this.dial = dial;
			this.phone = phone;
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View view) {
			// In dial mode the appended text itself becomes the number in a tel: URI for the
			// dialer. url and title are not used.
			if (this.dial) {
				Uri uri = Uri.parse("tel:" + this.phone);
				Intent intent = new Intent("android.intent.action.DIAL", uri);
				this.dialog.mContext.startActivity(intent);
				return;
			}
			// Otherwise WebAppActivity is started from the dialog's context, with the title and
			// url passed as extras.
			Intent intent = new Intent(this.dialog.mContext, WebAppActivity.class);
			intent.putExtra("title", this.title);
			intent.putExtra("url", this.url);
			this.dialog.mContext.startActivity(intent);
		}
	}
}
