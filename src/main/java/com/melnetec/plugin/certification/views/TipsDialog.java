/*
 * Dialog that shows a tip with a title, content text, an optional image, a link and a clickable
 * phone number. init inflates the layout and wires three actions: the link opens WebAppActivity on
 * the supported-bank list, the phone number opens the dialer, and confirm dismisses the dialog.
 * The dialog cannot be canceled and swallows the search key. Public setters then adjust the text,
 * visibility and the confirm action.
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
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.ResourceHelper;

public class TipsDialog extends Dialog {

	private TextView mTitle;
	private TextView mContent;
	private ImageView mContentImg;
	private TextView mConfirm;
	private TextView mLink;
	private LinearLayout mTitleLayout;
	TextView mPhone;
	public TipsDialog(Context context) {
		super(context);
		init(context);
	}

	public TipsDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	/**
	 * Views are looked up by name through ResourceHelper, so any missing id makes the later calls
	 * on that view fail.
	 */
	protected void init(final Context context){
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(ResourceHelper.getLayoutId(context, "vp_tips_dialog"), null);
		setContentView(view);		
		mTitle = (TextView)view.findViewById(ResourceHelper.getViewId(context, "title_text"));
		mTitleLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(context, "title_layout"));
		mContent = (TextView) view.findViewById(ResourceHelper.getViewId(context, "content_text"));
		mPhone = (TextView) view.findViewById(ResourceHelper.getViewId(context, "phone_num"));
		mContentImg = (ImageView) findViewById(ResourceHelper.getViewId(context, "content_img"));
		mConfirm = (TextView) findViewById(ResourceHelper.getViewId(context, "confirm"));
		mLink = (TextView) findViewById(ResourceHelper.getViewId(context, "link_txt"));
		//打开支持银行列表页面
		mLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(context, WebAppActivity.class);
				// The page address is built from Constants.getBaseUrl() plus a fixed path, and the
				// title comes from a string resource.
				intent.putExtra("url", Constants.getBaseUrl() + "/certpay/bank/standardQueryBankList");
				intent.putExtra("title", ResourceHelper.getString(context, "vp_title_support_bank_list"));
				context.startActivity(intent);
			}
		});
		String ucGwapiServiceUcfPhone = "1";

		
		if ("1".equals(ucGwapiServiceUcfPhone)) {
			mPhone.setVisibility(View.VISIBLE);
		} else if ("2".equals(ucGwapiServiceUcfPhone)) {
			mPhone.setVisibility(View.GONE);
		}
		
		
		// The number is taken from the text set in the layout, and the span covers all of it.
		String phone = mPhone.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(phone);
        style.setSpan(new ClickableSpan() {
		    		    
    		    @Override
    		    public void onClick(View widget) {
    		    	// ACTION_DIAL opens the dialer with the number filled in; it does not place
    		    	// the call.
    		    	Uri uri=Uri.parse("tel:"+mPhone.getText().toString());
    		    	Intent intent=new Intent("android.intent.action.DIAL",uri);
    		    	context.startActivity(intent);
    		    }
    	}, 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		mPhone.setMovementMethod(LinkMovementMethod.getInstance());
		mPhone.setText(style);
		

		// setClickListener replaces this listener, so a caller's listener must dismiss the dialog
		// itself.
		view.findViewById(ResourceHelper.getViewId(context, "confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});	
		
		// The back key and touches outside the dialog do not close it.
		setCancelable(false);
		//屏蔽搜索键
		this.setOnKeyListener(new OnKeyListener() { 
			 @Override 
			 public boolean onKey(DialogInterface dialog, int keyCode, 
			 KeyEvent event) { 
			  // The first press of the search key is consumed; repeats and all other keys go on to
			  // the default handling.
			  if (keyCode == KeyEvent.KEYCODE_SEARCH &&        event.getRepeatCount() == 0) { 
			         return true; 
			  } else 
				  return false; 
			 } 
	   });
	}

	/**
	 * This is an overload taking String rather than Dialog.setTitle(CharSequence); it sets the
	 * layout's title view, not the window title.
	 */
	public void setTitle(String str){		
		mTitle.setText(str);
	}

	public void setTitleVisible(boolean flag){
		if(flag){
			mTitleLayout.setVisibility(View.VISIBLE);
		}else{
			mTitleLayout.setVisibility(View.GONE);
		}

		mTitleLayout.invalidate();
	}
	
	public void setLinkVisible(boolean flag){
		// The link and the phone number are shown one at a time.
		mLink.setVisibility(flag ? View.VISIBLE : View.GONE);
		mPhone.setVisibility(flag ? View.GONE : View.VISIBLE);
	}

	public void setPhoneLinkVersible(int visible){
		// Takes a View visibility constant such as VISIBLE or GONE.
		mPhone.setVisibility(visible);
	}

	public void setContent(String str){
		mContent.setText(str);
	}

	public void setImageView(int resId){
		// The resource is applied as the background, not as the image source.
		mContentImg.setBackgroundResource(resId);
		mContentImg.setVisibility(View.VISIBLE);
	}
	
	public void setClickListener(View.OnClickListener listener){
		mConfirm.setOnClickListener(listener);
	}

	public void setContentCenter(){
		mContent.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	public void setStyleText(String strPos){
		mPhone.setVisibility(View.GONE);
		// Reads the current content, so call it after setContent. With content "Pay to " and
		// strPos "6222", characters 7 to 11 are colored.
		String con = mContent.getText().toString()+strPos;
		SpannableStringBuilder style = new SpannableStringBuilder(con);
        // EXCLUSIVE_INCLUSIVE lets text added later at the end take the same color.
        style.setSpan(new ForegroundColorSpan(Color.rgb(253,109, 81)), mContent.getText().length(), con.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mContent.setText(style);
	}

	@Override
	public void show() {
		super.show();
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
