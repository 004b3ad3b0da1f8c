/*
 * A title bar that inflates a layout with a title text, a left arrow, a right button and a title
 * area. It exposes setters for their text, listeners, visibility and enabled state. Only the
 * two-argument constructor inflates the layout and looks up the child views; the one-argument
 * constructor stores only the context. changeTitle picks an entry from titles by index, shows it
 * through setTitle, and closes the popup if it is showing.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.utils.ResourceHelper;

public class UcfTitleView extends RelativeLayout {

	private TextView mText;
	private View mLeftBtn;
	private Button mRightBtn;
	Context context;
	LinearLayout titleLayout;
	PopupWindow popupWindow;
	String title;
	String[] titles;

	public UcfTitleView(Context context) {
		super(context);
		this.context = context;
	}

	public UcfTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceHelper.getLayoutId(context,
				"vp_title_view"), null);
		this.context = context;
		addView(view);
		mText = ((TextView) view.findViewById(ResourceHelper.getViewId(
				context, "title_text")));
		mLeftBtn = view
				.findViewById(ResourceHelper.getViewId(context, "arrow"));
		mRightBtn = ((Button) view.findViewById(ResourceHelper.getViewId(
				context, "right_button")));
		titleLayout = (LinearLayout) view.findViewById(ResourceHelper
				.getViewId(context, "title_layout"));
	}

	/**
	 * Stores the string in the title field as well as showing it.
	 */
	public void setTitle(String title) {
		this.mText.setText(title);
		this.title = title;
		invalidate();
	}

	public void setLeftClickListener(OnClickListener l) {
		this.mLeftBtn.setOnClickListener(l);
	}

	public void setRightClickListener(OnClickListener l) {
		this.mRightBtn.setOnClickListener(l);
	}

	/**
	 * Hidden buttons use INVISIBLE, so they keep their space and the title does not shift.
	 */
	public void setLeftButtonVisible(boolean visible) {
		this.mLeftBtn
				.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightButtonVisible(boolean visible) {
		this.mRightBtn.setVisibility(visible ? View.VISIBLE
				: View.INVISIBLE);
	}

	public void setRightButtonText(String vaule) {
		this.mRightBtn.setText(vaule);
	}

	public void setRightButtonEnable(boolean enable) {
		this.mRightBtn.setEnabled(enable);
	}

	/**
	 * index must lie within titles. After setting the title, a showing popup is dismissed and its
	 * reference cleared.
	 */
	public void changeTitle(int index) {
		setTitle(titles[index]);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
